/*
 * Binds each annotated field of the comment fragment to its view in the given source, and routes
 * clicks on the upvote and reply buttons to the fragment's handlers; reset clears the same eight
 * fields again. Every lookup is required, so a layout lacking one of these ids fails during
 * inject, with the quoted field description naming what was missing.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.views.AspectRatioImageView;

public class DealCommentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DealCommentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_text_view, "field 'nameTextView'");
    target.nameTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_text_view, "field 'commentTextView'");
    target.commentTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_image_view, "field 'commentImageView'");
    target.commentImageView = (AspectRatioImageView) view;
    view = finder.findRequiredView(source, R.id.reply_text_view, "field 'replyTextView'");
    target.replyTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.upvote_button, "field 'upvoteButton' and method 'upvote'");
    target.upvoteButton = (Button) view;
    // The clicked view is cast to Button because upvote takes a Button, while onReply below
    // receives the plain View.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.upvote(
            (Button) clickedView
          );
        }
      });
    view = finder.findRequiredView(source, R.id.deal_comment_scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.reply_edit_text, "field 'replyEditText'");
    target.replyEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.reply_button, "field 'replyButton' and method 'onReply'");
    target.replyButton = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View clickedView
        ) {
          target.onReply(
            clickedView
          );
        }
      });
  }

  /**
   * After reset, the fragment's network callbacks that null-check replyButton, replyEditText or
   * replyTextView skip those views instead of touching a discarded layout.
   */
  public static void reset(DealCommentFragment target) {
    target.nameTextView = null;
    target.commentTextView = null;
    target.commentImageView = null;
    target.replyTextView = null;
    target.upvoteButton = null;
    target.scrollView = null;
    target.replyEditText = null;
    target.replyButton = null;
  }
}
