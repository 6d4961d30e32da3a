/*
 * Shows one retailer's page as a scrolling list, with an optional cover-image header above it. The
 * retailer arrives through the fragment arguments. The page data is fetched once from the
 * "retailer_data" endpoint and kept in `response`. `onSaveInstanceState` stores that response and
 * `onCreate` reads it back, so a recreated view rebuilds its rows through `updateFromResponse`
 * without a new request. Deal rows come from `SharedData` rather than from the response.
 */
package com.pelmemex.shopalerts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.pelmemex.shopalerts.views.AspectRatioImageView;
import com.pelmemex.shopalerts.views.ContentFragment;
import com.pelmemex.shopalerts.views.ParallaxListView;

import java.util.ArrayList;

public class RetailerFragment extends ContentFragment {

    private static final String ARG_RETAILER = "retailer";
    private static final String KEY_RETAILER_RESPONSE = "key_retailer_response";

    /**
     * Null until the request succeeds or a saved state supplies it; `onCreateView` uses null to
     * decide whether to fetch.
     */
    private SAPI.RetailerDataResponse response;
    private SAPI.Retailer retailer;

    private static final String TAG = "RetailerFragment";

    /**
     * The retailer travels in the arguments bundle, so the fragment can be recreated from its
     * arguments alone.
     */
    public static RetailerFragment newInstance(SAPI.Retailer retailer) {
        RetailerFragment fragment = new RetailerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_RETAILER, retailer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        retailer = (SAPI.Retailer) getArguments().getSerializable(ARG_RETAILER);

        // A missing retailer becomes an empty one, so later reads of its fields don't hit a null
        // reference.
        if (retailer == null) retailer = new SAPI.Retailer();

        if (savedInstanceState != null) {
            response = (SAPI.RetailerDataResponse) savedInstanceState.getSerializable(KEY_RETAILER_RESPONSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is built only when there is a cover URL; without one, `headerView` stays null
        // and is passed to the base view as such.
        boolean hasCoverImage = retailer != null && retailer.coverImageUrl != null;
        View headerView = null;
        if (hasCoverImage) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.retailer_header, null);
            AspectRatioImageView ivCoverImage = ButterKnife.findById(headerView, R.id.ivCoverImage);
            TextView tvRetailerLikes = ButterKnife.findById(headerView, R.id.tvRetailerLikes);

            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            float aspectRatio = 1.882353F;
            // Height follows from the screen width and the fixed ratio, e.g. width 1080 gives 1080
            // / 1.882353 = 573.75, truncated to 573.
            int height = (int)(width/aspectRatio);
            ivCoverImage.setSize(width, height);

            ShopularPicasso.with(getActivity())
                    .load(retailer.coverImageUrl)
                    .into(ivCoverImage);

            // The like count shows only for a positive number; a null or zero count hides the
            // label entirely.
            if(retailer.favCount!=null && retailer.favCount>0)
            {
                tvRetailerLikes.setVisibility(View.VISIBLE);
                tvRetailerLikes.setText(Utils.formattedCount(retailer.favCount));
            }
            else
            {
                tvRetailerLikes.setVisibility(View.GONE);
            }
        }

        ParallaxListView contentView = (ParallaxListView) super.onCreateView(inflater, headerView);
        contentView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (response != null) {
            updateFromResponse();
        }
        else {
            // A fresh object is a unique list item, so `remove(progress)` can find this
            // placeholder row and no other.
            final Object progress = new Object();
            add(progress, ViewType.PROGRESS);
            new HttpClient().get("retailer_data")
                    .addParam("retailer_id", retailer.retailerId)
                    .addParam("user_id", User.sharedUser().getUserId())
                    .execute(new HttpClient.SuccessCallback() {
                        @Override
                        public void onFailure(HttpClient.Result result) {
                            remove(progress);
                        }

                        @Override
                        public void onSuccess(HttpClient.Result result) {
                            remove(progress);
                            // The parsed response is kept in a field, so a later state save can
                            // store it.
                            response = SAPI.RetailerDataResponse.fromJson(result.responseJson());
                            updateFromResponse();
                        }
                    });
        }
        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If the request is still running, this stores null, and the next view fetches again.
        outState.putSerializable(KEY_RETAILER_RESPONSE, response);
    }

    /**
     * Rows are added in a fixed order: bar buttons, then either a "Deals & Ads" title with its
     * deal cards or a single no-deals row, then an "Expert Tips" title with its tips. For example,
     * a response with no buttons and no tips, for a retailer with no deals, yields just the one
     * no-deals row.
     */
    private void updateFromResponse() {
        if (response != null) {
            if (response.buttons != null && response.buttons.size() > 0)
                add(response.buttons, ViewType.BAR_BUTTONS);

            ArrayList<SAPI.Deal> deals = SharedData.getInstance().getDealsForRetailer(retailer);
            if (deals != null && deals.size() > 0) {
                add("Deals & Ads", ViewType.TITLE);
                addAll(deals, ViewType.EXPANDED_DEAL_CARD);
            } else {
                add(retailer, ViewType.NO_DEALS_VIEW);
            }

            if (response.expertTips != null && response.expertTips.size() > 0) {
                add("Expert Tips", ViewType.TITLE);
                addAll(response.expertTips, ViewType.EXPERT_TIP);
            }
        }
    }
}
