package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/*
    this Button supports the ability to send touch events to an attached OnTouchListener
    while the button is disabled. this supports special cases when behavior of a disabled button
    should not interfere OnTouchListener events.
 */
public class TouchWhileDisabledButton extends Button {

    private OnTouchListener touchListener;

    public TouchWhileDisabledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchWhileDisabledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchWhileDisabledButton(Context context) {
        super(context);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        this.touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // When disabled, the stored listener gets first refusal; consuming the event stops further
        // handling.
        if(!isEnabled() && touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }

        // Normal dispatch: when enabled the listener runs first, and a disabled view's
        // onTouchEvent still consumes clickable events.
        return super.dispatchTouchEvent(event);
    }
}
