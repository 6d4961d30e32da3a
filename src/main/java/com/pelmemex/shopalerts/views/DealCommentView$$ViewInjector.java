/*
 * Binds a DealCommentView to the views of its layout. inject looks up each required view by id in
 * source, casts it to the field's type and stores it on target. It also installs click listeners
 * that forward to the target's expand, upvote and reply methods, and reset clears the fields
 * again. inject must run once the layout exists in source, since every lookup is required. The
 * listeners close over target, so they call the view that was injected.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;

public class DealCommentView$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final DealCommentView target, Object source) {
        View view;
        // The description string names the binding in the error ButterKnife raises when the id is
        // absent, so a layout lacking any of these ids fails here at inject rather than later.
        view = finder.findRequiredView(source, R.id.name_text_view, "field 'nameTextView'");
        target.nameTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_text_view, "field 'commentTextView'");
        target.commentTextView = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_image_view, "field 'commentImageView'");
        target.commentImageView = (AspectRatioImageView) view;
        view = finder.findRequiredView(source, R.id.reply_text_view, "field 'replyTextView'");
        target.replyTextView = (TextView) view;
        // Both this button and the whole deal_comment_layout, bound further down, route clicks to
        // expand, so tapping either opens the same screen.
        view = finder.findRequiredView(source, R.id.more_replies_button, "field 'moreRepliesButton' and method 'expand'");
        target.moreRepliesButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View clickedView
                    ) {
                        target.expand(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.upvote_button, "field 'upvoteButton' and method 'upvote'");
        target.upvoteButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View clickedView
                    ) {
                        // The clicked view is cast to Button because upvote and reply take a
                        // Button; it is the same view just stored in upvoteButton.
                        target.upvote(
                                (Button) clickedView
                        );
                    }
                });
        view = finder.findRequiredView(source, R.id.reply_button, "field 'replyButton' and method 'reply'");
        target.replyButton = (Button) view;
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View clickedView
                    ) {
                        target.reply(
                                (Button) clickedView
                        );
                    }
                });
        // deal_comment_layout gets only a listener and no field, so reset has nothing to clear for
        // it.
        view = finder.findRequiredView(source, R.id.deal_comment_layout, "method 'expand'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View clickedView
                    ) {
                        target.expand(clickedView);
                    }
                });
    }

    /**
     * Only the fields are nulled; the click listeners stay on the views and still hold target.
     */
    public static void reset(DealCommentView target) {
        target.nameTextView = null;
        target.commentTextView = null;
        target.commentImageView = null;
        target.replyTextView = null;
        target.moreRepliesButton = null;
        target.upvoteButton = null;
        target.replyButton = null;
    }
}
