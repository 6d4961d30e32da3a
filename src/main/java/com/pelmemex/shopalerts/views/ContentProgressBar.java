/*
 * A row that shows a centered, indeterminate spinner with 20 dp above and below it; it carries no
 * data, so setItem ignores the item it is given.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelmemex.shopalerts.helpers.Utils;

public class ContentProgressBar extends LinearLayout implements ContentFragment.ContentView {

    public ContentProgressBar(final Context context) {

        super(context);
        setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, Utils.dpToPx(20), 0, Utils.dpToPx(20));
        addView(progressBar);
    }

    @Override
    public void setItem(Object item) {

        // nothing to do

    }
}
