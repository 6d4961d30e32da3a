/*
 * Draws one circle per page of a ViewPager and fills the one for the current page. setViewPager
 * must be called before the view is drawn, because onDraw reads the pager and its adapter. The
 * view redraws each time the pager selects a page.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pelmemex.shopalerts.helpers.Utils;

/**
 * A row of circles under a ViewPager, one per page, with the current page's circle filled.
 */
public class CirclePageIndicator extends View {

    private ViewPager viewPager;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(Utils.dpToPx(1));
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Needs a pager that has an adapter; with 0 pages nothing is drawn.
        int count = viewPager.getAdapter().getCount();
        float radius = Utils.dpToPx(4);
        float spacing = radius * 4;
        // The row of circles is centred. For example, with a radius of 8 px the spacing is 32 px,
        // and 3 pages on a 200 px width give x = (200 - 64) / 2 = 68, so the centres fall at 68,
        // 100 and 132.
        float x = (getWidth() - spacing * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            // One paint is shared by all circles, so its style is set again for each one.
            paint.setStyle(i == viewPager.getCurrentItem() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * spacing, getHeight() / 2f, radius, paint);
        }
    }
}
