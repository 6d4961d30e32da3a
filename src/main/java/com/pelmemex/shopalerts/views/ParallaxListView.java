package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose header scrolls at half the speed of the rows, so the rows slide over it.
 */
public class ParallaxListView extends ListView {

    private View parallaxedHeaderView;

    public ParallaxListView(Context context) {
        super(context);
    }

    public void addParallaxedHeaderView(View view) {
        parallaxedHeaderView = view;
        addHeaderView(view);
    }

    /**
     * The list calls this on every scroll of its items, whatever scroll listener is set.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parallaxedHeaderView != null && getFirstVisiblePosition() == 0 && getChildCount() > 0) {
            // The header row's top goes negative as the list scrolls up. Half of it, for example
            // top -200 giving +100, moves the header at half speed. Once the header row leaves the
            // screen, the last translation stays.
            parallaxedHeaderView.setTranslationY(-getChildAt(0).getTop() / 2f);
        }
    }
}
