/*
 * Wires DealCommentView's fields and click handlers to its views. The constructor finds four text
 * and image views, three buttons that also take clicks, and the comment layout, which takes clicks
 * but has no field. The more-replies button and the layout both call expand, while upvote and
 * reply each go to their own method. unbind nulls the fields, removes every listener it installed,
 * then drops the target.
 */
package com.pelmemex.shopalerts.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class DealCommentView_ViewBinding implements Unbinder {
    /**
     * Held until unbind; every click listener below also captures target.
     */
    private DealCommentView target;

    // Views with click listeners, kept so the listeners can be cleared on unbind
    private View viewDealCommentLayout;
    private View viewMoreRepliesButton;
    private View viewReplyButton;
    private View viewUpvoteButton;

    /**
     * Views are looked up in source, which must contain all eight ids.
     */
    public DealCommentView_ViewBinding(final DealCommentView target, View source) {
        this.target = target;

        target.nameTextView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
        target.commentTextView = Utils.findRequiredViewAsType(source, R.id.comment_text_view, "field 'commentTextView'", TextView.class);
        target.commentImageView = Utils.findRequiredViewAsType(source, R.id.comment_image_view, "field 'commentImageView'", SimpleDraweeView.class);
        target.replyTextView = Utils.findRequiredViewAsType(source, R.id.reply_text_view, "field 'replyTextView'", TextView.class);
        View view;
        // The view is found once and then cast, so the same reference serves the field, the
        // listener and the copy unbind uses later.
        view = Utils.findRequiredView(source, R.id.more_replies_button, "field 'moreRepliesButton' and method 'expand'");
        target.moreRepliesButton = Utils.castView(view, R.id.more_replies_button, "field 'moreRepliesButton'", Button.class);
        viewMoreRepliesButton = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap calls expand once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.expand(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.upvote_button, "field 'upvoteButton' and method 'upvote'");
        target.upvoteButton = Utils.castView(view, R.id.upvote_button, "field 'upvoteButton'", Button.class);
        viewUpvoteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // castParam casts the clicked view to the type upvote takes, and fails with the
                // method and parameter named if it does not match.
                target.upvote(Utils.castParam(v, "doClick", 0, "upvote", 0));
            }
        });
        view = Utils.findRequiredView(source, R.id.reply_button, "field 'replyButton' and method 'reply'");
        target.replyButton = Utils.castView(view, R.id.reply_button, "field 'replyButton'", Button.class);
        viewReplyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reply(Utils.castParam(v, "doClick", 0, "reply", 0));
            }
        });
        // The layout gets only a click handler, so tapping anywhere on the comment expands it just
        // like the more-replies button.
        view = Utils.findRequiredView(source, R.id.deal_comment_layout, "method 'expand'");
        viewDealCommentLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.expand(v);
            }
        });
    }

    @Override
    public void unbind() {
        DealCommentView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.nameTextView = null;
        target.commentTextView = null;
        target.commentImageView = null;
        target.replyTextView = null;
        target.moreRepliesButton = null;
        target.upvoteButton = null;
        target.replyButton = null;

        // Listeners are removed before the references are dropped, so the views stop holding the
        // target through their listeners and later clicks do nothing.
        viewMoreRepliesButton.setOnClickListener(null);
        viewMoreRepliesButton = null;
        viewUpvoteButton.setOnClickListener(null);
        viewUpvoteButton = null;
        viewReplyButton.setOnClickListener(null);
        viewReplyButton = null;
        viewDealCommentLayout.setOnClickListener(null);
        viewDealCommentLayout = null;

        this.target = null;
    }
}
