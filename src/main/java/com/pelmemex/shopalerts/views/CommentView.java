/*
 * Shows a deal's comments as one styled text block under a fixed header, with a compose row and
 * send button for posting a new one. setComments stores the caller's list and refresh renders it,
 * while setDealId supplies the id that saveComment sends. A tap on send runs saveComment, which
 * may first ask for a name through CreateUserDialog and then re-enter itself. It then swaps the
 * button for a spinner while the request runs. On success the new comment is appended to that same
 * list and everything is rendered again.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.IBinder;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.CreateUserDialog;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.List;

public class CommentView extends LinearLayout {

    /**
     * Holds every rendered comment as spans inside one TextView rather than one view per comment;
     * refresh replaces its whole text each time.
     */
    private TextView commentTextView;

    /**
     * Stays null until setDealId is called; the value is passed as-is as the deal_id parameter of
     * each post.
     */
    private Long dealId;

    private EditText composeEditText;
    private ImageButton composeButton;
    private ProgressBar composeProgressBar;

    /**
     * The list given to setComments, held without a copy, so when saveComment appends a posted
     * comment the caller's list grows too.
     */
    private List<SAPI.Comment> comments;

    public CommentView(Context context)
    {
        // Every constructor chains down to the three-argument one, which builds all child views.
        this(context, null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // comments header
        TextView header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("COMMENTS");
        header.setTypeface(Fonts.AVENIR_BLACK);
        header.setTextColor(Color.parseColor("#AAAAAA"));
        header.setBackgroundColor(Color.parseColor("#ECECEC"));
        // The header is fixed at 42 dp high across the full width.
        addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dpToPx(42)));

        // comments TextView
        commentTextView = new TextView(context);
        commentTextView.setBackgroundColor(Color.parseColor("#F6F6F6"));
        commentTextView.setPaintFlags(commentTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        commentTextView.setTextSize(14);
        commentTextView.setTextColor(Color.parseColor("#555555"));
        // 16 dp padding on each side and none above or below.
        commentTextView.setPadding(Utils.dpToPx(16), 0, Utils.dpToPx(16), 0);
        addView(commentTextView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // compose view
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setBackgroundColor(Color.parseColor("#AAAAAA"));
        // The one-pixel top padding lets this gray background show as a thin line above the white
        // children.
        layout.setPadding(0, 1, 0, 0);
        // With focusableInTouchMode below, the row itself can hold focus before its descendants,
        // so focus need not land in the EditText.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        layout.setFocusableInTouchMode(true);
        addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        composeEditText = new EditText(context);
        composeEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        composeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        composeEditText.setBackgroundColor(Color.WHITE);
        composeEditText.setTypeface(Fonts.AVENIR_LIGHT);
        composeEditText.setTextSize(16);
        composeEditText.setHint("Write a comment...");
        composeEditText.setPaintFlags(composeEditText.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        composeEditText.setTextColor(Color.parseColor("#555555"));
        // The field grows up to three lines; the send column is bottom-aligned, so the button
        // stays level with the last line.
        composeEditText.setMaxLines(3);
        composeEditText.setPadding(composeEditText.getPaddingLeft(), composeEditText.getPaddingTop() + Utils.dpToPx(4),
                composeEditText.getPaddingRight(), composeEditText.getPaddingBottom() + Utils.dpToPx(4));
        composeEditText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            // Keeps send enabled only while there is text. This also fires when saveComment clears
            // the field after a post, turning the button off again.
            public void afterTextChanged(Editable s) {
                composeButton.setEnabled(s.length() > 0);
            }
        });
        // Width 0 with weight 1 gives the EditText all the width left over after the send column.
        layout.addView(composeEditText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        LinearLayout composeBackground = new LinearLayout(context);
        composeBackground.setBackgroundColor(Color.WHITE);
        composeBackground.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        composeBackground.setPadding(0, Utils.dpToPx(4), 0, Utils.dpToPx(4));
        // MATCH_PARENT height stretches the white column to the row's height, giving its bottom
        // gravity room to act.
        layout.addView(composeBackground, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        composeButton = new ImageButton(context);
        // Starts disabled because the field starts empty.
        composeButton.setEnabled(false);
        composeButton.setBackgroundResource(R.drawable.send_button_states);
        composeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveComment();
            }
        });
        composeBackground.addView(composeButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // progress bar
        composeProgressBar = new ProgressBar(context);
        composeProgressBar.setVisibility(GONE);
        composeBackground.addView(composeProgressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void saveComment() {
        // With empty text the call returns having changed nothing.
        if (TextUtils.isEmpty(composeEditText.getText()) == false) {
            // Both controls stay locked until the dialog or request finishes, so a second tap
            // cannot start a second post.
            composeEditText.setEnabled(false);
            composeButton.setEnabled(false);

            // check if there is a user
            if (SharedData.getInstance().user == null) {
                // Creates an empty shared user when none exists, so the name check below can read
                // firstName.
                SharedData.getInstance().user = new SAPI.User();
            }
            // With no first name yet, the dialog collects one. Its onSuccess re-enters
            // saveComment, which repeats these checks and then posts; onFailure only unlocks the
            // controls.
            if (TextUtils.isEmpty(SharedData.getInstance().user.firstName)) {
                CreateUserDialog.show(getContext(), new CreateUserDialog.Callback() {
                    public void onSuccess() {
                        saveComment();
                    }

                    public void onFailure() {
                        composeEditText.setEnabled(true);
                        composeButton.setEnabled(true);
                    }
                });
                return;
            }

            // Sizes the spinner to the button's current pixel size, so swapping them leaves the
            // column the same size.
            composeProgressBar.getLayoutParams().width = composeButton.getWidth();
            composeProgressBar.getLayoutParams().height = composeButton.getHeight();
            composeButton.setVisibility(GONE);
            composeProgressBar.setVisibility(VISIBLE);

            // user_id comes from User.sharedUser(), while the display name set below comes from
            // SharedData's user; the text is sent untrimmed.
            new HttpClient().get("add_comment")
                    .addParam("user_id", User.sharedUser().getUserId())
                    .addParam("deal_id", dealId)
                    .addParam("text", composeEditText.getText().toString())
                    .execute(new HttpClient.SuccessCallback() {
                        // Returns the compose row to its idle state; both outcomes call it.
                        public void enableCommenting() {
                            composeEditText.setEnabled(true);
                            composeButton.setEnabled(true);
                            composeButton.setVisibility(VISIBLE);
                            composeProgressBar.setVisibility(GONE);
                        }

                        @Override
                        public void onFailure(HttpClient.Result result) {
                            // On failure the typed text stays in the field, so the user can tap
                            // send again.
                            enableCommenting();
                        }

                        @Override
                        public void onSuccess(HttpClient.Result result) {
                            enableCommenting();
                            // Builds the comment locally from what was sent rather than from the
                            // result.
                            SAPI.Comment comment = new SAPI.Comment();
                            // Read before the field is cleared below. Trimming means the shown
                            // text can differ from the sent one: "Nice " is sent, "Nice" is shown.
                            comment.text = composeEditText.getText().toString().trim();
                            comment.user = new SAPI.User();
                            // getUserId yields a string, which is parsed to a long for the model's
                            // userId.
                            comment.user.userId = Long.parseLong(User.sharedUser().getUserId());
                            comment.user.firstName = SharedData.getInstance().user.firstName;
                            // Clearing fires the TextWatcher, which disables the send button that
                            // enableCommenting just enabled.
                            composeEditText.setText("");

                            comments.add(comment);
                            refresh();
                        }
                    });
        }
    }

    /**
     * Keeps the list reference and renders it at once; a null list leaves whatever text is already
     * shown.
     */
    public void setComments(List<SAPI.Comment> comments) {
        this.comments = comments;
        refresh();
    }

    public void setDealId(Long dealId) {
        this.dealId = dealId;
    }

    /**
     * Rebuilds the whole text on every call; with comments null nothing changes. Entries lacking a
     * user, a first name or text are skipped.
     */
    private void refresh() {
        if (comments != null) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            for (SAPI.Comment comment : comments) {
                if (comment.user != null
                        && comment.user.firstName != null
                        && comment.text != null) {
                    // For firstName "Ann" and text "Hi" on an empty builder, the bold span covers
                    // 0 to 5 ("Ann: "), and the light span starts at 5 and covers "Hi" plus the
                    // line separator.
                    int start = ssb.length();
                    ssb.append(comment.user.firstName);
                    ssb.append(": ");
                    // EXCLUSIVE_EXCLUSIVE keeps later appends from widening this span, so the
                    // comment text gets only its own light span.
                    ssb.setSpan(new CustomTypefaceSpan("", Fonts.AVENIR_BLACK), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = ssb.length();
                    ssb.append(comment.text);
                    ssb.append(System.getProperty("line.separator"));
                    ssb.setSpan(new CustomTypefaceSpan("", Fonts.AVENIR_LIGHT), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            commentTextView.setText(ssb, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Callers asking this layout for its window token get the comment TextView's token instead.
     */
    @Override
    public IBinder getWindowToken() {
        return commentTextView.getWindowToken();
    }
}
