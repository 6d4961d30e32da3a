/*
 * Shows one deal comment with its author, optional text and image, its replies and an upvote
 * count, and lets the user reply, toggle an upvote or flag the comment. The comment comes
 * serialized in the fragment arguments and is read in onCreateView; it is the shared state that
 * every action changes. Replying and upvoting redraw from it, and all three actions return it to
 * the host activity as the "extra_deal_comment" extra with RESULT_OK. HttpClient callbacks can
 * arrive after the view or activity is gone, which is why they check for null before touching
 * either.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.CreateUserDialog;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.ui.ThemedAlertDialogBuilder;
import com.pelmemex.shopalerts.views.AspectRatioImageView;

import java.util.ArrayList;
import java.util.List;

public class DealCommentFragment extends Fragment {

    private static final String ARG_SHOW_KEYBOARD = "arg_show_keyboard";
    private static final String ARG_DEAL_COMMENT = "arg_deal_comment";
    /**
     * Read from the arguments in onCreateView and replaced with an empty DealComment when that
     * argument is missing; update then returns early because the empty comment has no user.
     */
    private SAPI.DealComment comment;

    @InjectView(R.id.name_text_view)
    public TextView nameTextView;

    @InjectView(R.id.comment_text_view)
    public TextView commentTextView;

    @InjectView(R.id.comment_image_view)
    public AspectRatioImageView commentImageView;

    @InjectView(R.id.reply_text_view)
    public TextView replyTextView;

    @InjectView(R.id.upvote_button)
    public Button upvoteButton;

    @InjectView(R.id.deal_comment_scroll_view)
    public ScrollView scrollView;

    @InjectView(R.id.reply_edit_text)
    public EditText replyEditText;

    @InjectView(R.id.reply_button)
    public Button replyButton;

    /**
     * The comment and keyboard flag live in the arguments Bundle rather than in fields, so the
     * platform hands them back if it recreates the fragment; putSerializable needs the comment to
     * be Serializable.
     */
    public static DealCommentFragment newInstance(SAPI.DealComment comment, boolean showKeyboard) {
        DealCommentFragment f = new DealCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DEAL_COMMENT,comment);
        args.putBoolean(ARG_SHOW_KEYBOARD,showKeyboard);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the platform never invokes onCreateOptionsMenu, and the flag item
        // would not appear.
        setHasOptionsMenu(true);

        comment = (SAPI.DealComment)getArguments().getSerializable(ARG_DEAL_COMMENT);
        if(comment == null) {
            comment = new SAPI.DealComment();
        }
        final View view = inflater.inflate(R.layout.fragment_deal_comment, container, false);
        // This listener is registered before inject, but it reads scrollView only when a layout
        // pass runs, which happens after onCreateView returns and the field has been filled. A
        // root view taller than this fragment's view by more than 100 pixels is treated as the
        // keyboard being open, and the scroll repeats on every layout pass while that holds.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // keyboard shown: keep the reply box in view
                if(view.getRootView().getHeight() > view.getHeight() + 100) {
                    scrollView.smoothScrollTo(0,scrollView.getBottom());
                }
            }
        });

        // update must run after this call, because its guard returns early while any of the
        // injected views is still null.
        ButterKnife.inject(this, view);
        update();

        replyEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the reply button disabled whenever the box is empty; clearing the box
                // after a successful reply also passes through here and leaves it disabled.
                replyButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag defaults to false if it is absent. ADJUST_RESIZE shrinks the window around the
        // keyboard, which creates the height gap that the layout listener in onCreateView looks
        // for.
        if(getArguments().getBoolean(ARG_SHOW_KEYBOARD,false)) {
            replyEditText.requestFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                                                       WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added in code rather than from a menu resource, and its listener returns
        // true to mark the click as handled.
        MenuItem item = menu.add("Flag comment");
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                showFlagCommentDialog();

                return true;
            }
        });
    }

    private void showFlagCommentDialog() {
        final EditText editText = new EditText(getActivity());
        editText.setPaintFlags(editText.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
        editText.setTypeface(Fonts.AVENIR_LIGHT);
        editText.setHint("Enter a reason...");
        new ThemedAlertDialogBuilder(getActivity())
                .setTitle("Flag as inappropriate")
                .setView(editText)
                .setPositiveButton("Flag", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The reason is read from the dialog's text box when Flag is pressed and
                        // sent together with the user id and the comment id.
                        new HttpClient()
                                .get("flag_deal_comment")
                                .addParam("user_id", User.sharedUser().getUserId())
                                .addParam("deal_comment_id", comment.dealCommentId)
                                .addParam("text", editText.getText().toString())
                                .execute(new HttpClient.ResultCallback() {
                                    @Override
                                    public void onResult(HttpClient.Result result) {
                                        // This runs on any result, success or failure, so the
                                        // comment is marked flagged and the screen closes either
                                        // way, unless it is already gone.
                                        comment.flaggedByUser = true;
                                        if(getActivity() != null) {
                                            Intent intent = new Intent();
                                            intent.putExtra("extra_deal_comment", comment);
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().finish();
                                        }
                                    }
                                });
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Returns without drawing while the comment lacks a user or first name, or while any injected
     * view is still null. That makes it harmless to call before inject or after the fields have
     * been reset.
     */
    private void update() {
        if(comment == null||comment.user==null||comment.user.firstName==null||nameTextView==null||commentTextView==null||
            commentImageView==null||replyTextView==null||upvoteButton==null) {
            return;
        }
        nameTextView.setText(comment.user.firstName);
        // Text and image each switch to GONE when empty, so they take no space in the layout.
        commentTextView.setVisibility(TextUtils.isEmpty(comment.text) ? View.GONE : View.VISIBLE);
        commentTextView.setText(comment.text);
        commentImageView.setVisibility(TextUtils.isEmpty(comment.imgUrl) ? View.GONE : View.VISIBLE);

        // The image is loaded only when it has a URL and both stored dimensions, and setSize
        // receives those dimensions before loading starts.
        if(!TextUtils.isEmpty(comment.imgUrl)&&comment.imgWidth!=null&&comment.imgHeight!=null) {
            commentImageView.setSize(comment.imgWidth.intValue(), comment.imgHeight.intValue());
            ShopularPicasso
                    .with(getActivity())
                    .load(comment.imgUrl)
                    .into(commentImageView);
        }

        replyTextView.setText(getCommentReplySpan(comment.replies), TextView.BufferType.SPANNABLE);
        upvoteButton.setText(Utils.formattedCount(comment.upvotes));
        int drawableResId;
        if(comment.upvotedByUser) {  // upvoted = thumbs up filled in
            drawableResId = R.drawable.ic_action_good_on;
        } else {  // not upvoted = thumbs up outline
            drawableResId = R.drawable.ic_action_good_off;
        }
        upvoteButton.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
    }

    /**
     * Builds the replies as one styled block, one line per reply: the first name in the regular
     * font, then ": ", then the text in the light font. Replies missing a user, first name or text
     * are skipped, and the newline is added only before the second and later lines. For example,
     * two valid replies and one without text give "A: ok\nB: yes". A null list gives an empty
     * builder.
     */
    private SpannableStringBuilder getCommentReplySpan(List<SAPI.DealCommentReply> replies) {
        CustomSpannableStringBuilder result = new CustomSpannableStringBuilder();
        if(replies != null) {
            for(SAPI.DealCommentReply reply : replies) {
                if(reply.user == null||reply.user.firstName == null||reply.text == null) {
                    continue;
                }
                if(result.length() > 0) {
                    result.append("\n");
                }
                result.append(reply.user.firstName, Fonts.AVENIR);
                result.append(": ");
                result.append(reply.text, Fonts.AVENIR_LIGHT);
            }
        }
        return result;
    }

    @OnClick(R.id.reply_button)
    public void onReply(final View source) {
        if(TextUtils.isEmpty(replyEditText.getText().toString())) {
            return;
        }
        // The button is disabled before any request so that repeated taps cannot send the same
        // reply twice; only the failure paths turn it back on.
        replyButton.setEnabled(false);
        if(TextUtils.isEmpty(SharedData.getInstance().user.firstName)) {
            // user doesn't have name, bring up create user dialog and then pick up reply send if successful
            CreateUserDialog.show(getActivity(), new CreateUserDialog.Callback() {
                @Override
                public void onSuccess() {
                    // Calling onReply again repeats the empty-text check and the name check, so if
                    // the name is still empty the dialog simply opens again.
                    onReply(source);
                }

                @Override
                public void onFailure() {
                    replyButton.setEnabled(true);
                }
            });
            return;
        }
        // The reply text is read again at send time; on success only the server's JSON is used,
        // not the local text.
        new HttpClient()
                .get("add_deal_comment_reply")
                .addParam("user_id", User.sharedUser().getUserId())
                .addParam("deal_comment_id", comment.dealCommentId)
                .addParam("text", replyEditText.getText().toString())
                .execute(new HttpClient.SuccessCallback() {
                    @Override
                    public void onFailure(HttpClient.Result result) {
                        if(getActivity() != null) {
                            new ThemedAlertDialogBuilder(getActivity())
                                    .setTitle("Error")
                                    .setMessage("An error occurred while saving your reply")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                        if(replyButton != null) {
                            replyButton.setEnabled(true);
                        }
                    }

                    @Override
                    public void onSuccess(HttpClient.Result result) {
                        // The reply parsed from the response is appended locally, creating the
                        // list if it was null, and the whole reply span is rebuilt rather than
                        // reloading the comment.
                        SAPI.DealCommentReply reply = SAPI.DealCommentReply.fromJson(result.responseJson());
                        if(comment.replies == null) {
                            comment.replies = new ArrayList<>();
                        }
                        comment.replies.add(reply);
                        if(replyEditText != null) {
                            replyEditText.setText("");
                        }
                        if(replyTextView != null) {
                            replyTextView.setText(getCommentReplySpan(comment.replies), TextView.BufferType.SPANNABLE);
                        }
                        if(getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
                            // Unlike flagging, a successful reply sets the result but leaves the
                            // screen open for more replies.
                            Intent intent = new Intent();
                            intent.putExtra("extra_deal_comment", comment);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                    }
                });
    }

    /**
     * The toggle is applied optimistically. The flag flips, the count moves by one and the view
     * redraws before the request is sent. A null count starts at 0, so a first upvote shows 1. The
     * result is set immediately, so the host activity sees the new state even if the screen closes
     * before the server answers.
     */
    @OnClick(R.id.upvote_button)
    public void upvote(final Button button) {
        comment.upvotedByUser = !comment.upvotedByUser;
        if(comment.upvotes == null) {
            comment.upvotes = 0L;
        }
        comment.upvotes +=  comment.upvotedByUser? 1:-1;
        update();

        Intent intent = new Intent();
        intent.putExtra("extra_deal_comment", comment);
        getActivity().setResult(Activity.RESULT_OK, intent);

        // The direction is captured so a failure reverts this toggle only while the state is still
        // the one it set; a later tap has already undone it otherwise.
        final boolean upvotedNow = comment.upvotedByUser;
        new HttpClient()
                .get(upvotedNow? "upvote_deal_comment":"undo_upvote_comment")
                .addParam("user_id", User.sharedUser().getUserId())
                .addParam("deal_comment_id", comment.dealCommentId)
                .execute(new HttpClient.SuccessCallback() {
                    @Override
                    public void onSuccess(HttpClient.Result result) {
                        // no op
                    }

                    @Override
                    public void onFailure(HttpClient.Result result) {
                        // revert comment state
                        // Example: going from 5 to 6 on an upvote, a failure sets upvotedByUser
                        // back to false and the count back to 5.
                        if(comment.upvotedByUser == upvotedNow) {
                            comment.upvotedByUser = !upvotedNow;
                            comment.upvotes +=  upvotedNow? -1:1;
                        }
                        // The redraw and the result run even when the guard skipped the revert, so
                        // both show whatever state the comment holds now.
                        update();
                        if(getActivity() != null) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_deal_comment", comment);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                        }
                    }
                });
    }
}
