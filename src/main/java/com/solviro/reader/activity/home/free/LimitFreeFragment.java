/*
 * Sets up a home list fragment that loads its shelves from the relative URL "/xianmian/template"
 * and shows them in a single shelf layout; onCreate also keeps a layout inflater in a public
 * field.
 */
package com.solviro.reader.activity.home.free;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.solviro.reader.activity.home.BaseHomeListFragment;
import com.solviro.reader.activity.home.views.ShelfViewCreator;

import java.util.ArrayList;

public class LimitFreeFragment  extends BaseHomeListFragment {
    public LayoutInflater inflater;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater(savedInstanceState);

    }

    @Override
    public String getRelUrl() {
        return "/xianmian/template";
    }

    @Override
    public void initShelfType() {
        // The list is rebuilt on each call, so after this method it holds exactly one layout type,
        // Layout_11.
        shelfTypeList = new ArrayList<>();
        shelfTypeList.add(ShelfViewCreator.EnumShelfLayoutType.Layout_11);
    }
}
