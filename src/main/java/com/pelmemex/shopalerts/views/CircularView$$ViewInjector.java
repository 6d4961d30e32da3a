/*
 * Binds five fields of a CircularView to views found by id in the given source and connects the
 * save and share buttons to the view's click methods. reset sets those fields back to null.
 */
package com.pelmemex.shopalerts.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class CircularView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CircularView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The description string names the field or
    // method that needed the view.
    view = finder.findRequiredView(source, R.id.circular_view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.circular_toolbar_layout, "field 'toolbar'");
    target.toolbar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.circular_page_text_view, "field 'pageTextView'");
    target.pageTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.expiry_text_view, "field 'expiryTextView'");
    target.expiryTextView = (TextView) view;
    // The save button is both stored in a field and given a click listener that passes the clicked
    // button to onSaveClicked.
    view = finder.findRequiredView(source, R.id.save_button, "field 'savePageButton' and method 'onSaveClicked'");
    target.savePageButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onSaveClicked((Button) clickedView);
        }
      });
    // The share button is not stored in any field. It only gets a click listener that calls
    // onShareClicked.
    view = finder.findRequiredView(source, R.id.share_button, "method 'onShareClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onShareClicked((Button) clickedView);
        }
      });
  }

  /**
   * Only the fields are cleared. Click listeners already set on the views stay in place.
   */
  public static void reset(CircularView target) {
    target.viewPager = null;
    target.toolbar = null;
    target.pageTextView = null;
    target.expiryTextView = null;
    target.savePageButton = null;
  }
}
