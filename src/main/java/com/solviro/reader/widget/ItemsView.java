/*
 * Collects clickable child views after inflation and gives each one an index: direct children that
 * are Buttons, TextViews or LinearLayouts, plus the direct children of any child tagged "group".
 * That index is passed to the IItemsViewListener on click and to the IItemAdapter in reloadView.
 * Example: children [TextView A, LinearLayout tagged "group" holding Buttons B and C, ImageView D]
 * give A 0, B 1 and C 2, and D is skipped.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ItemsView extends LinearLayout implements View.OnClickListener{
    
    protected List<View> viewList = new ArrayList<>();
    
    private IItemsViewListener listener;
    
    private IItemAdapter adapter;
    
    public ItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ItemsView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            // A matching view is taken as an item only if not tagged "group"; group views are
            // expanded one level instead.
            if (isMyView(view) && !isGroup(view)) {
                viewList.add(view);
                view.setOnClickListener(this);
            } else{
                if (view instanceof ViewGroup && isGroup(view)) {
                    for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                        View childView = ((ViewGroup) view).getChildAt(j);
                        // Children of a group are added as they are, even if they are themselves
                        // tagged "group".
                        if (isMyView(childView)) {
                            viewList.add(childView);
                            childView.setOnClickListener(this);
                        }
                    }
                }
            }
        }
    }
    
    public boolean isGroup(View view) {
        // Any tag whose toString is exactly "group" marks a group.
        return view.getTag() != null && "group".equals(view.getTag().toString());
    }
    
    public boolean isMyView(View view) {
        return view instanceof Button || view instanceof LinearLayout || view instanceof TextView;
    }
    
    public interface IItemAdapter{
        public void viewAt(View view, int tag);
    }
    
    public interface IItemsViewListener{
        public void clickItem(int tag, View view);
    }
    

    @Override
    public void onClick(View v) {
        if (listener != null) {
            for (int i = 0; i < viewList.size(); i++) {
                View view = viewList.get(i);
                // The clicked view is found by identity, and its list position becomes the tag;
                // without a listener clicks do nothing.
                if (v == view) {
                    listener.clickItem(i, view);
                }
            }
        }
    }
    
    public void reloadView() {
        if (adapter != null) {
            // The adapter is asked to fill each item in list order with its index; without an
            // adapter nothing happens.
            for (int i = 0; i < viewList.size(); i++) {
                View view = viewList.get(i);
                adapter.viewAt(view, i);
            }
        }
    }

    public IItemsViewListener getListener() {
        return listener;
    }

    public void setListener(IItemsViewListener listener) {
        this.listener = listener;
    }

    public IItemAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(IItemAdapter adapter) {
        this.adapter = adapter;
    }

}
