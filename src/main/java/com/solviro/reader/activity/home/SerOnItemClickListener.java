package com.solviro.reader.activity.home;

import android.widget.AdapterView;

import java.io.Serializable;

/**
 * Item click of the home shelves' grids and lists.
 */
public interface SerOnItemClickListener extends AdapterView.OnItemClickListener, Serializable {
}
