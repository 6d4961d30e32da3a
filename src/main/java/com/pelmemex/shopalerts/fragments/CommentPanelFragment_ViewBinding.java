/*
 * Binds the title's count label and caret image from the source view into CommentPanelFragment's
 * fields; a missing view fails at lookup. unbind nulls both fields and throws
 * IllegalStateException if bindings were already cleared.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;

public class CommentPanelFragment_ViewBinding implements Unbinder {
  private CommentPanelFragment target;

  public CommentPanelFragment_ViewBinding(CommentPanelFragment target, View source) {
    this.target = target;

    target.mtvTipsAndQuestions = Utils.findRequiredViewAsType(source, R.id.tvTipsAndQuestions, "field 'mtvTipsAndQuestions'", TextView.class);
    target.mivCaret = Utils.findRequiredViewAsType(source, R.id.ivCaret, "field 'mivCaret'", ImageView.class);
  }

  @Override
  public void unbind() {
    CommentPanelFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mtvTipsAndQuestions = null;
    target.mivCaret = null;
  }
}
