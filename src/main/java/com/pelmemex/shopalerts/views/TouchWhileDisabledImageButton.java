package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/*
    This ImageButton supports the ability to send touch events to an attached OnTouchListener
    when the button is disabled. This is useful for special cases where behavior of a disabled
    button   should not interfere is OnTouchListener events.
 */
public class TouchWhileDisabledImageButton extends ImageButton {

    private OnTouchListener touchListener;

    public TouchWhileDisabledImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchWhileDisabledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchWhileDisabledImageButton(Context context) {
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
