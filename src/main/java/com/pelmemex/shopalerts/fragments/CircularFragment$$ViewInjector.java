/*
 * Binds the six views CircularFragment needs from a source into the fragment's public fields
 * through the ButterKnife finder, and routes clicks on the save-page button to
 * savePageButtonClicked. inject must run once the layout holding these ids exists; reset drops all
 * six references.
 */
package com.pelmemex.shopalerts.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.CommentView;

public class CircularFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CircularFragment target, Object source) {
    View view;
    // findRequiredView fails with the given description when the id is absent, so every listed
    // view must exist in the layout.
    view = finder.findRequiredView(source, R.id.circular_view_pager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.circular_scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.circular_toolbar_layout, "field 'toolbarLayout'");
    target.toolbarLayout = view;
    view = finder.findRequiredView(source, R.id.circular_expiry_textview, "field 'expiryTextView'");
    target.expiryTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.circular_save_page_button, "field 'savePageButton' and method 'savePageButtonClicked'");
    target.savePageButton = (Button) view;
    // The cast to Button holds because this listener is set only on the save-page button.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View clickedView
        ) {
          target.savePageButtonClicked((Button) clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.circular_commentview, "field 'commentView'");
    target.commentView = (CommentView) view;
  }

  /**
   * Clears the references so the fragment holds no views once they are released; after this every
   * bound field is null.
   */
  public static void reset(CircularFragment target) {
    target.viewPager = null;
    target.scrollView = null;
    target.toolbarLayout = null;
    target.expiryTextView = null;
    target.savePageButton = null;
    target.commentView = null;
  }
}
