/*
 * Draws a row of small filled circles along the bottom edge of the view, starting at the left edge
 * and repeating at a fixed step until the width is used up, in the light gray text color.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.helpers.Utils;

public class DottedLineView extends View {
    private Paint linePaint = new Paint();

    public DottedLineView(Context context) {
        super(context);
    }

    public DottedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DottedLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The radius is 1.1 dp cut down to whole pixels: if dpToPx(1) returns 3, the radius is
        // (int)3.3 = 3.
        int circleRadius = (int)(Utils.dpToPx(1) * 1.10);
        int gap = Utils.dpToPx(6);
        // Centres sit one radius above the bottom edge and one radius in from the left edge, so
        // the first dot touches both edges.
        int y = getHeight() - circleRadius;
        int x = circleRadius;

        linePaint.setColor(getResources().getColor(R.color.text_light_gray));

        // The gap is the step from one centre to the next; with radius 3, gap 18 and width 40,
        // dots are drawn at x = 3, 21 and 39, and the loop stops at 57.
        while (x < getWidth()) {
            canvas.drawCircle(x, y, circleRadius, linePaint);
            x += gap;
        }
    }
}
