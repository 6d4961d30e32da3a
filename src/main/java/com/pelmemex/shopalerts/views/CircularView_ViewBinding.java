/*
 * Connects CircularView's pager and control row to views by id, and nulls them again on unbind.
 */
package com.pelmemex.shopalerts.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CircularView_ViewBinding implements Unbinder {
    private CircularView target;

    /**
     * vpCircular must be a ViewPager and llCircularControls a LinearLayout, or binding fails with
     * an exception naming the field.
     */
    public CircularView_ViewBinding(CircularView target, View source) {
        this.target = target;

        target.vpCircular = Utils.findRequiredViewAsType(source, R.id.vpCircular, "field 'vpCircular'", ViewPager.class);
        target.llCircularControls = Utils.findRequiredViewAsType(source, R.id.llCircularControls, "field 'llCircularControls'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CircularView target = this.target;
        // Unbinding twice throws, because target is cleared at the end of the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.vpCircular = null;
        target.llCircularControls = null;

        this.target = null;
    }
}
