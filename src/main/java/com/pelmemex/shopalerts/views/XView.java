/*
 * Draws a white X across its whole area: two strokes running corner to corner, each as wide as
 * Utils.dpToPx(2) returns. It has no background or state of its own.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelmemex.shopalerts.helpers.Utils;

public class XView extends View {

    public XView(Context context) {
        super(context);
    }

    public XView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float x1 = 0f;
        float y1 = 0f;
        float x2 = getMeasuredWidth();
        float y2 = getMeasuredHeight();
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Utils.dpToPx(2));
        paint.setColor(Color.WHITE);

        // The first stroke runs from top-left to bottom-right, the second from top-right to
        // bottom-left.
        canvas.drawLine(x1, y1, x2, y2, paint);
        canvas.drawLine(x2, y1, x1, y2, paint);

    }

}
