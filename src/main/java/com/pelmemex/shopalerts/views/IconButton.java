/*
 * Button that places a left or right compound icon and its text together as one centred group,
 * instead of leaving the icon at the edge. The icon padding is read from the IconButton styleable
 * attributes, and the icon width and side are recorded whenever compound drawables are set.
 * onLayout then measures the text, derives padding values from the combined width and applies
 * them.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.pelmemex.shopalerts.R;

public class IconButton extends CustomFontButton {
    protected int iconWidth;
    protected int iconPadding;
    private enum IconAlignment {
        NONE,
        LEFT,
        RIGHT
    }
    /**
     * Set only in setCompoundDrawablesWithIntrinsicBounds; onLayout picks its padding from this
     * value.
     */
    protected IconAlignment iconAlignment;
    Rect textBounds = new Rect();

    public IconButton(Context context) {
        super(context);
    }

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @Override
    protected void initAttributes(AttributeSet attrs) {
        super.initAttributes(attrs);

        // Field initializers run only after the superclass constructor returns, so if this method
        // is reached during superclass construction textBounds is still null and must be created
        // here.
        if (textBounds == null) {
            textBounds = new Rect();
        }

        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.IconButton);
        // Defaults to 0 px when the attribute is absent.
        setIconPadding(attributeArray.getDimensionPixelSize(R.styleable.IconButton_iconPadding, 0));
        attributeArray.recycle();
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Paint textPaint = getPaint();
        String buttonText = getText().toString();
        textPaint.getTextBounds(buttonText, 0, buttonText.length(), textBounds);
        // Example: width 300, icon 24, padding 8 and text 100 give a total of 132 and sideWidth =
        // 150 - 66 = 84.
        int totalWidth = iconWidth + iconPadding + textBounds.width();
        int sideWidth = (int)((((double)getWidth()) / 2) - (((double)totalWidth) / 2));

        // With the numbers above this is -84 + 8 = -76, which offsets the 84 px side padding
        // applied below.
        setCompoundDrawablePadding(-sideWidth + iconPadding);

        switch (iconAlignment) {
            case LEFT:
                setPadding(sideWidth, 0, 0, 0);
                break;
            case RIGHT:
                setPadding(0, 0, sideWidth, 0);
                break;
            default:
                setPadding(0, 0, 0, 0);
                break;
        }
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        if (left != null) {
            iconWidth = left.getIntrinsicWidth();
            iconAlignment = IconAlignment.LEFT;
        } else if (right != null) {
            iconWidth = right.getIntrinsicWidth();
            iconAlignment = IconAlignment.RIGHT;
        } else {
            iconAlignment = IconAlignment.NONE;
        }

        requestLayout();
    }
}
