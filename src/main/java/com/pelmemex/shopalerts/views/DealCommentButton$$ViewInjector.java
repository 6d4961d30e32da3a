/*
 * Binds and unbinds DealCommentButton's button field: inject finds the required view
 * deal_comment_button in source and casts it to Button, and reset clears the field.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealCommentButton$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DealCommentButton target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deal_comment_button, "field 'addCommentButton'");
    target.addCommentButton = (Button) view;
  }

  public static void reset(DealCommentButton target) {
    target.addCommentButton = null;
  }
}
