/*
 * Stores one selected index and marks only the item view at that index as selected, using the
 * viewList inherited from ItemsView.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A tab bar: its items (see ItemsView) are the tabs, and the chosen one is shown selected.
 */
public class TabView extends ItemsView {

    private int tabSelected;

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabSelected(int index) {
        // An index outside the list is still stored, and then every item is shown unselected.
        tabSelected = index;
        for (int i = 0; i < viewList.size(); i++) {
            viewList.get(i).setSelected(i == index);
        }
    }

    public int getTabSelected() {
        return tabSelected;
    }
}
