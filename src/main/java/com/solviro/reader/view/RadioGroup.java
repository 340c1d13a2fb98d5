/*
 * Makes RadioButtons anywhere in its subtree act as one group. After inflation it walks the tree
 * and gives each button an id and this class as its checked listener. onCheckedChanged then keeps
 * checkedId on the one checked button, unchecks the one before and tells the outside listener.
 * check goes through the same path by checking a button.
 */
package com.solviro.reader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit at any depth below it (in rows, for instance): checking one
 * unchecks the one checked before.
 */
public class RadioGroup extends LinearLayout implements CompoundButton.OnCheckedChangeListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    /**
     * NO_ID until a button is checked.
     */
    private int checkedId = View.NO_ID;

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the buttons present when inflation finishes are grouped; buttons added later are
        // not.
        watchButtons(this);
    }

    private void watchButtons(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                // the listener is told the checked id, so every button needs one
                if (child.getId() == View.NO_ID) {
                    child.setId(View.generateViewId());
                }
                if (((RadioButton) child).isChecked()) {
                    // When several buttons start checked, the last one walked becomes checkedId
                    // and the others stay checked.
                    checkedId = child.getId();
                }
                ((RadioButton) child).setOnCheckedChangeListener(this);
            } else if (child instanceof ViewGroup) {
                watchButtons((ViewGroup) child);
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void check(int id) {
        // An id that is not a RadioButton in this group does nothing. Checking a button that is
        // already checked fires no listener, so nothing changes.
        View button = findViewById(id);
        if (button instanceof RadioButton) {
            ((RadioButton) button).setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Unchecking the old button below calls back here with false, which returns at once.
        if (!isChecked) {
            return;
        }
        int previous = checkedId;
        checkedId = button.getId();
        // Checking the same id again leaves that button alone. On the first check, previous is
        // NO_ID and findViewById returns null for it.
        View old = previous == checkedId ? null : findViewById(previous);
        if (old instanceof RadioButton) {
            ((RadioButton) old).setChecked(false);
        }
        if (onCheckedChangeListener != null) {
            // Fired after the old button is unchecked, so the listener sees only one button
            // checked.
            onCheckedChangeListener.onCheckedChanged(this, checkedId);
        }
    }
}
