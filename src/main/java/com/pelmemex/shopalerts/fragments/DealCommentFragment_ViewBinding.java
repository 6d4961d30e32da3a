/*
 * Wires DealCommentFragment's fields and click handlers to views in the source layout. Six views
 * are looked up and cast into text, image, scroll and edit fields. The upvote and reply buttons
 * are looked up once each, so the same view fills the button field and gets a debouncing click
 * listener. Upvote clicks go to upvote with the view cast to Button; reply clicks go to onReply
 * with the plain view. The two button views are also kept here so unbind can remove their
 * listeners after nulling every field. A second unbind throws IllegalStateException.
 */
package com.pelmemex.shopalerts.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.pelmemex.shopalerts.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class DealCommentFragment_ViewBinding implements Unbinder {
    private DealCommentFragment target;

    /**
     * Kept only so unbind can detach the click listeners.
     */
    private View upvoteButtonView;
    private View replyButtonView;

    public DealCommentFragment_ViewBinding(final DealCommentFragment target, View source) {
        this.target = target;

        target.nameTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameTextView'", TextView.class);
        target.commentTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment_text_view, "field 'commentTextView'", TextView.class);
        target.commentImageView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.comment_image_view, "field 'commentImageView'", SimpleDraweeView.class);
        target.replyTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reply_text_view, "field 'replyTextView'", TextView.class);
        // A single lookup serves both the field and the click binding.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.upvote_button, "field 'upvoteButton' and method 'upvote'");
        target.upvoteButton = butterknife.internal.Utils.castView(view, R.id.upvote_button, "field 'upvoteButton'", Button.class);
        upvoteButtonView = view;
        // Butterknife's debouncing listener drops a rapid repeat click before passing the click
        // on.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // upvote takes a Button, so the clicked view is cast before the call.
                target.upvote(butterknife.internal.Utils.<Button>castParam(view, "doClick", 0, "upvote", 0));
            }
        });
        target.scrollView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.deal_comment_scroll_view, "field 'scrollView'", ScrollView.class);
        target.replyEditText = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.reply_edit_text, "field 'replyEditText'", EditText.class);
        view = butterknife.internal.Utils.findRequiredView(source, R.id.reply_button, "field 'replyButton' and method 'onReply'");
        target.replyButton = butterknife.internal.Utils.castView(view, R.id.reply_button, "field 'replyButton'", Button.class);
        replyButtonView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onReply(view);
            }
        });
    }

    @Override
    public void unbind() {
        DealCommentFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.nameTextView = null;
        target.commentTextView = null;
        target.commentImageView = null;
        target.replyTextView = null;
        target.upvoteButton = null;
        target.scrollView = null;
        target.replyEditText = null;
        target.replyButton = null;

        // Clearing the listeners stops the buttons from calling into the unbound fragment.
        upvoteButtonView.setOnClickListener(null);
        upvoteButtonView = null;
        replyButtonView.setOnClickListener(null);
        replyButtonView = null;
    }
}
