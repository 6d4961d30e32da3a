/*
 * Shows a deal's comments as a panel that can be collapsed, with a clickable title, the comment
 * list and a footer comment button. The arguments carry the comments, the deal and the starting
 * collapsed state; a saved collapsed value overrides the argument when the view is rebuilt.
 * onCreate sets a listener that refreshes the count label on add and delete, and adds the
 * no-comment row after a delete empties the list; then it subscribes. A title click only posts a
 * CommentPanelClickEvent with the deal id. toggleCollapsed flips the flag and turns the caret by
 * 180 degrees.
 */
package com.pelmemex.shopalerts.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.events.CommentPanelClickEvent;
import com.pelmemex.shopalerts.events.EventDispatcher;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.DealCommentButton;
import com.pelmemex.shopalerts.views.DealCommentView.DealCommentModel;
import com.pelmemex.shopalerts.views.SectionFragmentBase.SectionType;

import java.util.ArrayList;

public class CommentPanelFragment extends CommentBaseFragment {
    private static String COMMENTS_ARG = "arg_comments";
    private static String DEAL_ARG = "arg_deal";
    private static String COLLAPSED_ARG = "arg_collapsed";
    /**
     * The saved-state key is kept apart from the argument key, so the restored value can override
     * the argument.
     */
    private static String COLLAPSED_KEY = "key_collapsed";

    private static int ANIMATION_DURATION = 400;

    public static String TAG = "CommentDialog";

    protected SAPI.Deal deal;
    protected boolean collapsed;
    /**
     * Degrees the caret has turned since the view was built; reset to 0 there because the arrow
     * image already matches the state.
     */
    protected int caretRotation = 0;

    @BindView(R.id.tvTipsAndQuestions)
    TextView mtvTipsAndQuestions;
    @BindView(R.id.ivCaret)
    ImageView mivCaret;


    public static CommentPanelFragment newInstance(ArrayList<SAPI.Comment> comments, SAPI.Deal deal, boolean collapsed) {

        CommentPanelFragment commentPanelFragment = new CommentPanelFragment();
        Bundle args = new Bundle();

        args.putSerializable(COMMENTS_ARG, comments);
        args.putSerializable(DEAL_ARG, deal);
        args.putBoolean(COLLAPSED_ARG, collapsed);

        commentPanelFragment.setArguments(args);

        return commentPanelFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored boxed; onCreateView reads it back with getBoolean.
        outState.putSerializable(COLLAPSED_KEY, collapsed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        comments = (ArrayList<SAPI.Comment>) getArguments().getSerializable(COMMENTS_ARG);
        deal = (SAPI.Deal) getArguments().getSerializable(DEAL_ARG);
        collapsed = getArguments().getBoolean(COLLAPSED_ARG);

        setCommentListener(new CommentListener() {
            @Override
            public void onCommentAdded(SAPI.Comment comment) {

                updateTipsLabel();
            }

            @Override
            public void onCommentDeleted(SAPI.Comment comment) {
                updateTipsLabel();
                // After a delete empties the list, the no-comment row is added.
                showEmptyView();
            }
        });
        subscribeToComments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved value wins; if the key is absent, the argument's value stays.
            collapsed = savedInstanceState.getBoolean(COLLAPSED_KEY, collapsed);
        }
        View commentsView = super.createContentView(inflater, null, false);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_comment, container, false);

        // Setup title view
        RelativeLayout titleView = (RelativeLayout) inflater.inflate(R.layout.comment_dialog_title_template, layout, false);
        titleView.setClickable(true);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click does not toggle the panel here; it only posts the event with the deal
                // id.
                EventDispatcher.getInstance().post(new CommentPanelClickEvent(deal.dealId));

            }
        });
        layout.addView(titleView);

        // Binding happens after the title is added, so views from both the panel layout and the
        // title template can be found.
        ButterKnife.bind(this, layout);
        if (collapsed) {
            // Up arrow when collapsed, down arrow when expanded.
            mivCaret.setImageResource(R.drawable.ic_up_arrow);
        }
        else {
            mivCaret.setImageResource(R.drawable.ic_down_arrow);
        }
        caretRotation = 0;

        // Must come after binding, since it writes to the bound label.
        updateTipsLabel();


        // Zero height with weight 2 lets the comment list take the space left by the title and
        // footer.
        layout.addView(commentsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.0f));

        addComments();

        FrameLayout footerView = new FrameLayout(getActivity());

        DealCommentButton commentButton = new DealCommentButton(getActivity());
        commentButton.setDeal(deal);
        footerView.addView(commentButton);

        int footerViewHeight = (int) getResources().getDimension(R.dimen.deal_fragment_footer_view_height);
        layout.addView(footerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footerViewHeight));


        return layout;
    }

    public void toggleCollapsed() {
        collapsed = !collapsed;
        // Rotation goes from the current angle to 180 degrees more: 0 to 180 on the first toggle,
        // 180 to 360 on the next.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(mivCaret, "rotation", caretRotation, caretRotation + 180);
        // Updated at once, so a quick second toggle starts from the target angle, not from a
        // midway one.
        caretRotation += 180;
        rotation.setDuration(ANIMATION_DURATION);
        rotation.start();
    }

    private void addComments() {
        if (comments != null) {
            for (SAPI.Comment comment : comments) {
                DealCommentModel commentModel = new DealCommentModel(deal.dealId, comment);
                addItem(commentModel, SectionType.COMMENT);
            }
        }
        // Runs after the comments are added, so the empty row appears only when there are none.
        showEmptyView();
    }

    private void showEmptyView() {
        if (comments == null || comments.isEmpty())
            addItem(null, SectionType.NO_COMMENT_VIEW);
    }

    private void updateTipsLabel() {
        int count = comments.size();
        String tipsAndQuestionsText;
        if (count > 0)
            tipsAndQuestionsText = "TIPS & QUESTIONS (" + count + ")";
        else
            tipsAndQuestionsText = "TIPS & QUESTIONS";


        mtvTipsAndQuestions.setText(tipsAndQuestionsText);

    }
}
