/*
 * Builds its one centred gray text child in code rather than from a layout, and sends every click
 * on the whole view to the listener given to setListener. Clicks that arrive before a listener is
 * set are ignored.
 */
package com.solviro.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solviro.reader.R;

/**
 * "Network error, tap to retry": a tap anywhere on it asks the listener to load again.
 */
public class ErrorView extends LinearLayout implements View.OnClickListener {

    public interface IErrorViewListener {
        void clickRefresh();
    }

    private IErrorViewListener listener;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.white);
        TextView text = new TextView(context);
        text.setText(R.string.network_error_retry);
        text.setTextColor(getResources().getColor(R.color.text_gray));
        addView(text);
        // The view listens to itself, so a tap on the text and a tap on the empty space around it
        // both reach onClick.
        setOnClickListener(this);
    }

    public void setListener(IErrorViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.clickRefresh();
        }
    }
}
