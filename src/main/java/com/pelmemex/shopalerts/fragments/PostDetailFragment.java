/*
 * Shows one post in a dialog with its photo or text, its comments as styled text and a field for
 * adding a comment. newInstance stores the post in the arguments, onCreate reads it back, and
 * onCreateView inflates the layout for the post's type, binds the views and fills them. The bound
 * views are shared by the text watcher, addComment and the request callbacks, and are nulled in
 * onDestroyView. Adding a comment first makes sure the shared user has a first name, through
 * CreateUserDialog if needed, then sends it in saveComment and appends it locally on success.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.CreateUserDialog;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Shown as a floating dialog: onCreateDialog shapes the dialog, onCreateView builds its content,
 * and onResume sizes its window.
 */
public class PostDetailFragment extends DialogFragment {

    private final static String ARG_POST = "POST";
    private final static String TAG = "PostDetailFragment";

    /**
     * Fraction of the visible frame used for each axis in onResume; a 1080 by 1920 frame gives a
     * 1004 by 1785 window after the int casts.
     */
    private final static double WINDOW_LAYOUT_PERCENTAGE = 0.93;

    /**
     * These fields are package-private so the injector in the same package can set them; inject
     * requires every id, so fragment_post_detail plus the inflated post layout must supply all of
     * them.
     */
    @InjectView(R.id.ivPostPhoto) ImageView ivPostPhoto;
    @InjectView(R.id.tvText) AutofitTextView tvPostText;

    @InjectView(R.id.tvComments) TextView tvComments;
    @InjectView(R.id.tvCommentLabel) TextView tvCommentLabel;
    @InjectView(R.id.etAddComment) EditText etAddComment;
    @InjectView(R.id.btnAddComment) ImageButton btnAddComment;

    @InjectView(R.id.scComments) ScrollView scComments;

    /**
     * Restored from the arguments in onCreate; null when newInstance got null, and then
     * onCreateView returns the bare layout without binding any views.
     */
    private SAPI.Post post;

    private OnPostDetailFragmentDismissListener dismissListener;

    /**
     * The post goes in as a Serializable argument so it survives the fragment being recreated; a
     * null post leaves the key out and the field stays null.
     */
    public static PostDetailFragment newInstance(SAPI.Post post) {
        PostDetailFragment f = new PostDetailFragment();
        Bundle bundle = new Bundle();
        if (post != null) {
            bundle.putSerializable(ARG_POST, post);
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(ARG_POST)) {
                post = (SAPI.Post) bundle.getSerializable(ARG_POST);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Removing the title has to happen before the dialog gets its content view, so it is done
        // on the new dialog rather than later.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A tap outside dismisses the dialog, which in turn runs onDismiss and the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_post_detail, container, false);

        LinearLayout postContentView = (LinearLayout) view.findViewById(R.id.llPostContent);
        // With no post or no type the views are never bound, so none of the code below, nor
        // addComment, may run on this view.
        if (post != null && post.postType != null) {
            if (post.postType == SAPI.PostType.PHOTO) {
                inflater.inflate(R.layout.post_detail_photo, postContentView);
            } else if (post.postType == SAPI.PostType.TEXT) {
                inflater.inflate(R.layout.post_detail_text, postContentView);
            } else {
                // Returning before ButterKnife.inject leaves every view field null, including the
                // comment controls.
                Log.wtf(TAG, "Unknown post type passed into post detail fragment");
                return view;
            }

            // Binding runs after the type-specific layout is inflated into llPostContent, so
            // tvText and ivPostPhoto from that layout can be found.
            ButterKnife.inject(this, view);
            if (post.text != null) {
                tvPostText.setTypeface(Fonts.AVENIR_LIGHT);
                // OR-ing adds subpixel rendering while keeping whatever paint flags the view
                // already has.
                tvPostText.setPaintFlags(tvPostText.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
                tvPostText.setText(post.text);
            }

            // An empty URL is treated like a missing one and no load is started.
            if (post.imgUrl != null && post.imgUrl.length() > 0) {
                ShopularPicasso.with(getActivity())
                        .load(post.imgUrl)
                        .into(ivPostPhoto);
            }

            tvCommentLabel.setTypeface(Fonts.AVENIR_LIGHT);
            tvCommentLabel.setPaintFlags(tvCommentLabel.getPaintFlags()|Paint.SUBPIXEL_TEXT_FLAG);
            tvCommentLabel.setText(R.string.comments_label);

            // false because this is the first fill; only a newly added comment needs the scroll to
            // the bottom.
            setComments(post.comments, false);

            // Starts disabled because the field is empty; each watcher callback reads the field
            // itself, so after afterTextChanged the button matches the final text.
            btnAddComment.setEnabled(false);
            etAddComment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    btnAddComment.setEnabled(!TextUtils.isEmpty(etAddComment.getText()));
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    btnAddComment.setEnabled(!TextUtils.isEmpty(etAddComment.getText()));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    btnAddComment.setEnabled(!TextUtils.isEmpty(etAddComment.getText()));
                }
            });
            // The keyboard's Done action sends the comment the same way as the button; the view
            // argument is null since addComment does not use it.
            etAddComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled=false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        addComment(null);
                        handled = true;
                    }
                    return handled;
                }
            });
        }
        return view;
    }

    /**
     * Builds one spannable with a line "Name: comment" per entry, the name in AVENIR_BLACK and the
     * rest in AVENIR_LIGHT; entries lacking a name or text are skipped, and a null list leaves the
     * shown text unchanged.
     */
    private void setComments(List<SAPI.PostComment> comments, boolean refreshLayout) {
        if (comments != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (SAPI.PostComment comment : comments) {
                if (comment.userFirstName != null && comment.comment != null) {
                    int start = ssb.length();
                    ssb.append(comment.userFirstName);
                    // For a name "Ann" added at offset 0 the bold span covers 0 to 3; the light
                    // span then starts at 3 and runs over ": ", the comment and the separator.
                    ssb.setSpan(new CustomTypefaceSpan("", Fonts.AVENIR_BLACK), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = ssb.length();
                    ssb.append(": ");
                    ssb.append(comment.comment);
                    ssb.append(System.getProperty("line.separator"));
                    ssb.setSpan(new CustomTypefaceSpan("", Fonts.AVENIR_LIGHT), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            tvComments.setText(ssb, TextView.BufferType.SPANNABLE);

            // refreshLayout is true only after a comment was added here, and the scroll is posted
            // so it runs after the new text is laid out and the full height is known.
            scComments.setVerticalScrollBarEnabled(true);
            if (refreshLayout) {
                tvComments.invalidate();
                tvComments.requestLayout();
                scComments.post(new Runnable() {
                    @Override
                    public void run() {
                        scComments.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    /**
     * Runs from the button and from the Done action; it does nothing on empty text, and it expects
     * SharedData's user to be set since its firstName is read.
     */
    @OnClick(R.id.btnAddComment)
    public void addComment(View view)
    {
        if (!TextUtils.isEmpty(etAddComment.getText())) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden before sending so the comment list is visible when it
            // updates.
            inputMethodManager.hideSoftInputFromWindow(etAddComment.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            // Both controls are disabled while the name prompt or request is pending, which
            // prevents a second send of the same text.
            etAddComment.setEnabled(false);
            btnAddComment.setEnabled(false);

            // A comment is shown with the user's first name, so a user without one is asked to
            // create it first; on failure the controls are re-enabled and nothing is sent.
            if (TextUtils.isEmpty(SharedData.getInstance().user.firstName)) {
                CreateUserDialog.show(getActivity(), new CreateUserDialog.Callback() {
                    @Override
                    public void onFailure() {
                        etAddComment.setEnabled(true);
                        btnAddComment.setEnabled(true);
                    }

                    @Override
                    public void onSuccess() {
                        saveComment();
                    }
                });
            } else {
                saveComment();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity's visible display frame is used as the base size, so the dialog scales with
        // the space the activity actually has.
        Rect displayRectangle = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        // The window layout is set in onResume because the dialog's window exists and is shown by
        // then; both sides use the same fraction.
        getDialog().getWindow().setLayout((int) (displayRectangle.width() * WINDOW_LAYOUT_PERCENTAGE),
                (int) (displayRectangle.height() * WINDOW_LAYOUT_PERCENTAGE));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; request callbacks that arrive later check etAddComment for null
        // before touching them.
        ButterKnife.reset(this);
    }

    /**
     * The text is checked again because the name prompt may have run in between; post.postId is
     * read here, so this only runs on a view built from a post.
     */
    private void saveComment() {
        if (etAddComment.getText().length() != 0) {
            // The text is captured before the request, so later edits to the field cannot change
            // what is added locally on success.
            final String text = etAddComment.getText().toString();
            // Sends user id, post id and comment text to add_post_comment; failure only re-enables
            // the controls so the same text can be sent again.
            new HttpClient().get("add_post_comment")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("post_id", post.postId)
                    .addParam("comment", text)
                    .execute(new HttpClient.SuccessCallback() {
                        // The dialog can be dismissed while the request runs; its views are then
                        // reset to null by onDestroyView and are left alone.
                        @Override
                        public void onFailure(HttpClient.Result result) {
                            if (etAddComment != null) {
                                etAddComment.setEnabled(true);
                                btnAddComment.setEnabled(true);
                            }
                        }

                        @Override
                        public void onSuccess(HttpClient.Result result) {
                            // The comment is added locally from the sent text instead of
                            // reloading the post. The send button stays disabled until the watcher
                            // sees new text.
                            if (post != null) {
                                SAPI.PostComment comment = new SAPI.PostComment();
                                comment.comment = text;
                                comment.userFirstName = SharedData.getInstance().user.firstName;
                                comment.liked = false;
                                comment.flagged = false;

                                if (post.comments == null) {
                                    post.comments = new ArrayList<SAPI.PostComment>();
                                }
                                post.comments.add(comment);
                                // If the view was destroyed meanwhile, the comment is still kept
                                // in post.comments but nothing is redrawn.
                                if (etAddComment != null) {
                                    setComments(post.comments, true);
                                    etAddComment.setEnabled(true);
                                    etAddComment.setText("");
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // No listener is set on a fragment that was recreated, e.g. on rotation.
        if (dismissListener != null) {
            dismissListener.onPostDetailFragmentDismissed();
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one, and null removes it.
     */
    public void setOnPostDetailFragmentDismissListener(OnPostDetailFragmentDismissListener l) {
        dismissListener = l;
    }

    /**
     * Notified from onDismiss, after the dialog's own dismissal handling has run.
     */
    public interface OnPostDetailFragmentDismissListener {
        public void onPostDetailFragmentDismissed();
    }
}
