/*
 * Binds a DealFragment's views from a given source. It looks up the deal layout and the save
 * button into the target's fields, and routes clicks on the save and share buttons to the target's
 * save and share methods. reset clears both fields.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DealFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field or method
    // in that error.
    view = finder.findRequiredView(source, R.id.deal_layout, "field 'dealLayout'");
    target.dealLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.save_button, "field 'saveButton' and method 'save'");
    target.saveButton = (TextView) view;
    // The listener holds the final target, so a click after reset still calls save on the same
    // fragment instance.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView
        ) {
          target.save(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.share_button, "method 'share'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView
        ) {
          target.share(clickedView);
        }
      });
  }

  public static void reset(DealFragment target) {
    target.dealLayout = null;
    target.saveButton = null;
  }
}
