/*
 * Shows one deal comment as a list row: the author's first name, optional text and image, up to
 * three replies inline, a button for the rest, and an upvote count. setItem or setComment stores
 * the comment, and update copies it into the bound views. Clicks on the row, the more-replies
 * button or the reply button open DealCommentActivity. The upvote button toggles the vote locally,
 * redraws, sends the change, and undoes it if the request fails. The stored comment object is
 * shared by all these paths, and upvote changes it in place.
 */
package com.pelmemex.shopalerts.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DealCommentActivity;
import com.pelmemex.shopalerts.fragments.DealFragment;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.List;

public class DealCommentView extends RelativeLayout implements ContentFragment.ContentView {

    @InjectView(R.id.comment_image_view) public AspectRatioImageView commentImageView;
    @InjectView(R.id.name_text_view) public TextView nameTextView;
    @InjectView(R.id.comment_text_view) public TextView commentTextView;
    @InjectView(R.id.more_replies_button) public Button moreRepliesButton;
    @InjectView(R.id.reply_text_view) public TextView replyTextView;
    @InjectView(R.id.upvote_button) public Button upvoteButton;
    @InjectView(R.id.reply_button) public Button replyButton;
    private SAPI.DealComment comment;
    /**
     * Caps the replies drawn inline; with more replies than this, moreRepliesButton appears and
     * counts the rest.
     */
    private static final int MAX_REPLIES_INLINE = 3;

    public DealCommentView(Context context) {
        super(context);

        // Inflation must come before ButterKnife.inject, because inject looks up the @InjectView
        // ids among the children just added to this view.
        inflate(context, R.layout.deal_comment, this);
        ButterKnife.inject(this, this);

        // 8dp of padding on the left, right and bottom, and none on top.
        setPadding(Utils.dpToPx(8), 0, Utils.dpToPx(8), Utils.dpToPx(8));
        replyButton.setOnTouchListener(Utils.simplePressedBackgroundOnTouchListener(replyButton));
    }

    @Override
    public void setItem(Object item) {
        // Any item that is not a DealCommentModel must be a SAPI.DealComment, or the cast below
        // throws ClassCastException.
        if (item instanceof DealCommentModel) {
            // A plain comment shows as a deal comment with its author and text only.
            SAPI.Comment plain = ((DealCommentModel) item).comment;
            SAPI.DealComment dealComment = new SAPI.DealComment();
            dealComment.user = plain.user;
            dealComment.text = plain.text;
            item = dealComment;
        }
        setComment((SAPI.DealComment) item);
    }

    public void setComment(SAPI.DealComment comment) {
        this.comment = comment;

        update();
    }

    private void update() {
        // When the comment, its user or the first name is missing, nothing is redrawn and the
        // views keep whatever a previous comment put in them.
        if (comment != null && comment.user != null && comment.user.firstName != null) {
            nameTextView.setText(comment.user.firstName);
            commentTextView.setVisibility(TextUtils.isEmpty(comment.text) ? View.GONE : View.VISIBLE);
            commentTextView.setText(comment.text);

            commentImageView.setVisibility(TextUtils.isEmpty(comment.imgUrl) ? View.GONE : View.VISIBLE);
            // An image URL without both dimensions leaves the image view visible but neither sized
            // nor loaded.
            if (!TextUtils.isEmpty(comment.imgUrl) && comment.imgWidth != null && comment.imgHeight != null) {
                commentImageView.setSize(comment.imgWidth.intValue(), comment.imgHeight.intValue());
                ShopularPicasso.with(getContext()).load(comment.imgUrl).into(commentImageView);
            }

            replyTextView.setText(getCommentReplySpan(comment.replies, MAX_REPLIES_INLINE), TextView.BufferType.SPANNABLE);
            replyTextView.setVisibility(comment.replies != null && comment.replies.size() != 0 ? View.VISIBLE :
                View.GONE);

            moreRepliesButton.setVisibility(comment.replies != null && comment.replies.size() > MAX_REPLIES_INLINE ?
                View.VISIBLE : View.GONE);

            // Example: 5 replies give 2, shown as View 2 more replies...; 4 give View 1 more
            // reply.... With three or fewer replies the count is zero or below, but the check
            // above hides the button.
            int moreRepliesCount = comment.replies != null ? comment.replies.size() - MAX_REPLIES_INLINE : 0;
            moreRepliesButton.setText("View " + moreRepliesCount + " more " + (moreRepliesCount == 1 ? "reply" : "replies") + "...");

            upvoteButton.setText(Utils.formattedCount(comment.upvotes));
            // The icon goes in the top slot and shows whether the current user has upvoted.
            upvoteButton.setCompoundDrawablesWithIntrinsicBounds(0,
                    comment.upvotedByUser ? R.drawable.ic_action_good_on : R.drawable.ic_action_good_off, 0, 0);
        }
    }

    /**
     * Builds one line per reply, made of the first name, a colon and the text, joined by newlines
     * and stopping after maxRepliesToShow entries; a negative limit shows every reply.
     */
    private SpannableStringBuilder getCommentReplySpan (List<SAPI.DealCommentReply> replies, int maxRepliesToShow){
        CustomSpannableStringBuilder replySpan = new CustomSpannableStringBuilder();
        for (int i = 0; replies != null && i < replies.size() && (maxRepliesToShow < 0 || i < maxRepliesToShow); i++) {
            SAPI.DealCommentReply reply = replies.get(i);

            // Replies lacking a user, first name or text are skipped but still use up one of the
            // first maxRepliesToShow slots. Example: with limit 3 and replies A hi, B with null
            // text, C ok, the result is A: hi, then C: ok on the next line.
            if(reply.user != null && reply.user.firstName != null && reply.text != null) {
                if (replySpan.length() > 0)
                    replySpan.append("\n");

                replySpan.append(reply.user.firstName, Fonts.AVENIR, Layout.Alignment.ALIGN_NORMAL);
                replySpan.append(": ");
                replySpan.append(reply.text, Fonts.AVENIR_LIGHT);
            }
        }

        return replySpan;
    }

    /**
     * Needs a non-null comment and a host context that is an Activity, or the log call or the cast
     * throws. The result comes back to that Activity under DealFragment.REQUEST_CODE_DEAL_COMMENT.
     */
    @OnClick({R.id.deal_comment_layout, R.id.more_replies_button})
    public void expand(View view) {
        Analytics.logActivityForDealPost(this.comment.dealCommentId, Analytics.DealPostActivityType.VIEW_DETAILS);
        Intent intent = new Intent(getContext(), DealCommentActivity.class);
        intent.putExtra("extra_deal_comment", comment);
        ((Activity) getContext()).startActivityForResult(intent, DealFragment.REQUEST_CODE_DEAL_COMMENT);
    }

    /**
     * Same launch as expand, but logged as REPLY_CLICK and with extra_show_keyboard set to true.
     */
    @OnClick(R.id.reply_button)
    public void reply(Button button) {
        Analytics.logActivityForDealPost(this.comment.dealCommentId, Analytics.DealPostActivityType.REPLY_CLICK);
        Intent intent = new Intent(getContext(), DealCommentActivity.class);
        intent.putExtra("extra_deal_comment", comment);
        intent.putExtra("extra_show_keyboard", true);
        ((Activity) getContext()).startActivityForResult(intent, DealFragment.REQUEST_CODE_DEAL_COMMENT);
    }

    @OnClick(R.id.upvote_button)
    public void upvote(Button button) {
        // The comment and its new state are captured so the failure callback reverses exactly
        // this toggle, even if the row was given another comment meanwhile.
        final SAPI.DealComment upvotedComment = comment;
        // Optimistic toggle: the count moves at once, and a missing count starts at zero. Example:
        // 4 upvotes, not upvoted, becomes upvoted with 5; a failed request then restores not
        // upvoted and 4.
        final boolean upvoted = !comment.upvotedByUser;
        comment.upvotedByUser = upvoted;
        if(comment.upvotes == null)
            comment.upvotes = 0l;
        comment.upvotes += comment.upvotedByUser? 1 : -1;

        update();

        // The endpoint depends on the new state: upvote_deal_comment when the vote was added,
        // undo_upvote_comment when it was removed. The success callback does nothing because the
        // local state already matches.
        new HttpClient().get(upvoted ? "upvote_deal_comment" : "undo_upvote_comment")
            .addParam("user_id", User.sharedUser().getUserId())
            .addParam("deal_comment_id", comment.dealCommentId)
            .execute(new HttpClient.SuccessCallback() {
                @Override
                public void onSuccess(HttpClient.Result result) {
                }

                @Override
                public void onFailure(HttpClient.Result result) {
                    // Roll back the optimistic upvote change
                    upvotedComment.upvotedByUser = !upvoted;
                    upvotedComment.upvotes += upvoted ? -1 : 1;
                    update();
                }
            });
    }

    /**
     * A plain comment of the deal with the given id; the row shows only the comment.
     */
    public static class DealCommentModel {
        /**
         * Read directly by the enclosing view's setItem, which copies only its user and text.
         */
        private SAPI.Comment comment;

        public DealCommentModel(Long dealId, SAPI.Comment comment) {
            this.comment = comment;
        }
    }
}
