/*
 * Image view whose height is forced to match its measured width, so it is always square. For
 * example, a 300 px width gives 300 by 300, whatever height the parent offers.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class WidthDependentSquareImageView extends SimpleDraweeView {

    public WidthDependentSquareImageView(Context context) {
        super(context);
    }

    public WidthDependentSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WidthDependentSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Keeps the width the super measure chose and replaces only the height.
        setMeasuredDimension(width, width);
    }
}
