package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the ratio of the size given to setSize, so it
 * reserves the image's shape before the bitmap has loaded.
 */
public class AspectRatioImageView extends ImageView {

    private int sizeWidth;
    private int sizeHeight;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the ratio of width to height matters; until it is set the view measures like an
     * ImageView.
     */
    public void setSize(int width, int height) {
        sizeWidth = width;
        sizeHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero or negative size leaves the ImageView's own measurement in place.
        if (sizeWidth > 0 && sizeHeight > 0) {
            // An unbounded width falls back to what ImageView measured. Otherwise the spec's size
            // is used in both EXACTLY and AT_MOST mode.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getMeasuredWidth() : MeasureSpec.getSize(widthMeasureSpec);
            // Long arithmetic keeps width * sizeHeight from overflowing int. For example, width
            // 1080 with size 400x300 gives a height of 810. The height spec is ignored.
            setMeasuredDimension(width, (int) ((long) width * sizeHeight / sizeWidth));
        }
    }
}
