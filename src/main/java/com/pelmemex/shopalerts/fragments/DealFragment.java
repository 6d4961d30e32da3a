/*
 * Shows a single deal as a scrolling list of items in a ContentFragment. onCreate reads the deal
 * from the arguments and restores any cached server response and pending redeem flag. onCreateView
 * adds the deal item, then either rebuilds the sections from the cached response or requests
 * "deal_data" behind a progress item. For non-circular deals it nests the list in a layout that
 * has save and share buttons. Scrolling toggles a compose icon in the options menu, and
 * onActivityResult merges comment edits and new comments into both the response and the list.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.PostDealCommentActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.ShareIntent;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.views.CircularView;
import com.pelmemex.shopalerts.views.ContentFragment;
import com.pelmemex.shopalerts.views.RedeemButton;

import java.util.ArrayList;
import java.util.HashMap;

public class DealFragment extends ContentFragment {

    /**
     * REQUEST_CODE_DEAL_COMMENT expects an edited comment back, and REQUEST_CODE_POST_COMMENT
     * expects a newly posted one. onActivityResult tells the two apart by these codes.
     */
    public static final int REQUEST_CODE_DEAL_COMMENT = 1;
    public static final int REQUEST_CODE_POST_COMMENT = 2;

    private static final String ARG_DEAL = "arg_deal";
    private static final String KEY_DEAL_RESPONSE = "key_deal_response";
    private static final String KEY_POST_REDEEM   = "key_post_redeem";

    @InjectView(R.id.deal_layout) public LinearLayout dealLayout;
    @InjectView(R.id.save_button) public TextView saveButton;

    /**
     * Kept in the instance state, so a recreated fragment rebuilds its sections without a second
     * network request.
     */
    private SAPI.DealDataResponse response;
    private SAPI.Deal deal;
    private CircularView.CircularItem circularItem;
    /**
     * showComposeIcon decides the menu contents in onCreateOptionsMenu. postRedeem is set by the
     * redeem button and consumed in onResume.
     */
    private boolean showComposeIcon = false, postRedeem = false;
    /**
     * Adapter position of the add-comment item. It stays -1 until a response has been applied,
     * which keeps the compose icon hidden.
     */
    private int composeItemIndex = -1;

    /**
     * The deal is passed through the arguments Bundle, which survives recreation. onCreate reads
     * it from there, so instances need to come from this factory.
     */
    public static DealFragment newInstance(SAPI.Deal deal) {
        DealFragment fragment = new DealFragment();
        Bundle b = new Bundle();
        b.putSerializable(ARG_DEAL, deal);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The deal always comes from the arguments. The response and redeem flag come from saved
        // state only when the fragment is being recreated.
        deal = (SAPI.Deal) getArguments().getSerializable(ARG_DEAL);
        if (savedInstanceState != null) {
            response   = (SAPI.DealDataResponse) savedInstanceState.getSerializable(KEY_DEAL_RESPONSE);
            postRedeem = savedInstanceState.getBoolean(KEY_POST_REDEEM);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A circular deal is wrapped in a CircularItem. It is kept in a field so the menu can
        // toggle its saved-pages view later.
        if (deal.isCircular) {
            circularItem = new CircularView.CircularItem(deal, false);
            add(circularItem, ViewType.CIRCULAR);
        } else {
            add(deal, ViewType.EXPANDED_DEAL);
        }

        if (response != null) {
            updateFromResponse();
        } else {
            // A plain Object serves as the progress placeholder. Its identity is what lets both
            // callbacks remove exactly that item.
            final Object progress = new Object();
            add(progress, ViewType.PROGRESS);

            new HttpClient().get("deal_data").
                             addParam("user_id", User.sharedUser().getUserId()).
                             addParam("deal_id", deal.dealId).execute(new HttpClient.SuccessCallback() {
                                                                          @Override
                                                                          public void onSuccess(HttpClient.Result result) {
                                                                              // On success the placeholder is removed before the
                                                                              // sections are appended. This matters because
                                                                              // composeItemIndex is read from the count after
                                                                              // those appends. On failure only the placeholder
                                                                              // goes, leaving just the deal item.
                                                                              remove(progress);
                                                                              response = SAPI.DealDataResponse.fromJson(result.responseJson());
                                                                              updateFromResponse();
                                                                          }
                                                                          @Override
                                                                          public void onFailure(HttpClient.Result result) {
                                                                              remove(progress);
                                                                          }
                                                                      });
        }

        // The parent builds its list view from the items added so far. listView is used right
        // after this.
        View superView = super.onCreateView(inflater, null);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean previousShowComposeIcon = showComposeIcon;
                // The icon shows only once the compose item has scrolled above the first visible
                // row. For example, with composeItemIndex 7, firstVisibleItem 8 shows it and 7
                // hides it. The menu is rebuilt only when the state actually flips.
                showComposeIcon = composeItemIndex >= 0 && firstVisibleItem > composeItemIndex;
                if (showComposeIcon != previousShowComposeIcon)
                    getActivity().invalidateOptionsMenu();
            }
        });

        // Non-circular deals inflate fragment_deal, and the inject call binds dealLayout and
        // saveButton. The list is inserted at index 0 with height 0 and weight 2, so it takes its
        // weighted share of the vertical space. Circular deals return the bare list, and
        // saveButton stays null.
        if (!deal.isCircular) {
            ButterKnife.inject(this, inflater.inflate(R.layout.fragment_deal, container, false));
            dealLayout.addView(superView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f));
            update();
            superView = dealLayout;
        }

        return superView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // After a redeem click, the next resume runs the deal's postRedeemAction once. The flag is
        // cleared either way so later resumes do not repeat it.
        if (postRedeem && deal.postRedeemAction != null)
            ActionDispatcher.from(getActivity()).run(deal.postRedeemAction);
        postRedeem = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(KEY_DEAL_RESPONSE, response);
        outState.putBoolean(KEY_POST_REDEEM, postRedeem);
    }

    private void updateFromResponse() {
        // The order of the adds sets the list order. For a non-circular deal with buttons, a title
        // and images, the positions are deal 0, buttons 1, redeem 2, description 3, header 4,
        // images 5, tips header 6 and compose 7, so composeItemIndex becomes 7.
        if (response != null && deal != null) {
            if (!deal.isCircular) {
                if (response.buttons != null && response.buttons.size() > 0) {
                    add(response.buttons, ViewType.BAR_BUTTONS);
                }
                add(new RedeemButton.RedeemButtonItem(deal, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click only records intent. The action itself runs in onResume.
                        postRedeem = true;
                    }
                }), ViewType.REDEEM_BUTTON);
            }

            if (!TextUtils.isEmpty(deal.title))
                add(deal.title, ViewType.DEAL_DESCRIPTION);

            if (response.productImages != null && response.productImages.size() > 0) {
                add("What's on Sale", ViewType.TITLE);
                add(response.productImages, ViewType.PRODUCT_IMAGES);
            }

            add("Tips & Questions", ViewType.TITLE);
            add(deal, ViewType.ADD_DEAL_COMMENT);
            // getCount() - 1 is the position of the compose item just added, because nothing has
            // been appended after it yet.
            composeItemIndex = getCount() - 1;

            if (response.expertTips != null && response.expertTips.size() > 0)
                addAll(response.expertTips, ViewType.EXPERT_TIP);

            if (response.comments != null && response.comments.size() > 0)
                addAll(response.comments, ViewType.COMMENT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An edited comment is matched to the stored one by dealCommentId. If none matches,
        // nothing changes.
        if (requestCode == REQUEST_CODE_DEAL_COMMENT && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("extra_deal_comment")) {
            SAPI.DealComment dealComment = (SAPI.DealComment) data.getSerializableExtra("extra_deal_comment");
            SAPI.DealComment current = null;
            for (SAPI.DealComment cmt : response.comments)
                if (cmt.dealCommentId != null && cmt.dealCommentId.equals(dealComment.dealCommentId)) {
                    current = cmt;
                    break;
                }
            if (current != null) {
                // A comment flagged by the user is dropped from both the response and the list,
                // and the method returns. Otherwise its replies and vote fields are copied over
                // and the list is refreshed.
                if (dealComment.flaggedByUser) {
                    response.comments.remove(current);
                    remove(current);
                    return;
                } else {
                    current.replies = dealComment.replies;
                    current.upvotes = dealComment.upvotes;
                    current.upvotedByUser = dealComment.upvotedByUser;
                }
                notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_CODE_POST_COMMENT && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("extra_deal_comment")) {
                SAPI.DealComment dealComment = (SAPI.DealComment) data.getSerializableExtra("extra_deal_comment");
                // The list is created when the response had no comments, so the first posted
                // comment can still be stored and saved with the state.
                if (response.comments == null) response.comments = new ArrayList<SAPI.DealComment>();
                response.comments.add(dealComment);
                add(dealComment, ViewType.COMMENT);                
            }
        }
    }

    public void update() {
        if (saveButton != null) {
            // A deal counts as saved when the user liked it, or when it is circular and has at
            // least one liked page. This sets the selected state, the icon and the label together.
            boolean saved = (deal.likedByCurrentUser || (deal.isCircular && deal.likedPages != null && deal.likedPages.size() > 0));
            saveButton.setSelected(saved);
            int drawable = saved ? R.drawable.ic_action_save_on : R.drawable.ic_action_save_off;
            saveButton.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
            saveButton.setText(saved ? "Saved" : "Save Deal");
        }
    }

    @OnClick(R.id.save_button)
    public void save(View src) {
        // Toggles the like locally, sends the new state to SharedData, then redraws the button
        // from the updated deal.
        deal.likedByCurrentUser = !deal.likedByCurrentUser;
        SharedData.getInstance().setDealLikeStatus(deal.dealId, deal.likedByCurrentUser);
        update();
    }

    @OnClick(R.id.share_button)
    public void share(View src) {
        // Logs the share click with view_source "deal_view" before starting the share intent for
        // this deal.
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("view_source", "deal_view");
        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.SHARE_CLICKED, extras);
        startActivity(ShareIntent.get(deal));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The compose item takes priority over the circular toggle. The menu shows only one of
        // them at a time.
        if (deal != null) {
            if (showComposeIcon) {
                MenuItem i = menu.add("Post");
                i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                i.setIcon(R.drawable.compose_btn);
                i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        HashMap<String, Object> extras = new HashMap<String, Object>();
                        extras.put("position", "action_bar");
                        // Logs the click with position "action_bar", then opens
                        // PostDealCommentActivity with the deal under REQUEST_CODE_POST_COMMENT.
                        Analytics.logActivityForDeal(deal, Analytics.DealActivityType.POST_DEAL_COMMENT_CLICKED, extras);
                        Intent i = new Intent(getActivity(), PostDealCommentActivity.class);
                        i.putExtra("extra_deal", deal);
                        getActivity().startActivityForResult(i, REQUEST_CODE_POST_COMMENT);
                        return true;
                    }
                });
            } else if (deal.isCircular && circularItem != null) {
                int numSavedPages = deal.likedPages == null ? 0 : deal.likedPages.size();
                // The label shows "VIEW ALL" while saved pages are shown. Otherwise it shows the
                // count, for example "SAVED (3)" for three liked pages. It is disabled when there
                // are zero liked pages and the saved view is off.
                MenuItem i = menu.add(circularItem.showSaved ? "VIEW ALL" : "SAVED (" + numSavedPages + ")");
                i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                i.setEnabled(circularItem.showSaved || (deal.likedPages != null && deal.likedPages.size() > 0));
                i.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Flips the circular view, refreshes the list, and rebuilds the menu so
                        // the label swaps.
                        circularItem.showSaved = !circularItem.showSaved;
                        notifyDataSetChanged();
                        getActivity().invalidateOptionsMenu();
                        return true;
                    }
                });
            }
        }
    }

}
