/*
 * Displays deals in a staggered grid. The deal source comes from whichever factory argument was
 * set, and a filter takes precedence. The column count and item margin follow the approximate
 * display size, and the adapter gets the column width and count before it is attached. For the
 * liked-by-user filter, an image appears whenever the adapter holds no items, and that check is
 * repeated after refreshFragmentData reloads the items.
 */
package com.pelmemex.shopalerts.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.adapters.DealsAdapter;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.mivanex.android.widget.StaggeredGridView.StaggeredGridView;

import java.util.ArrayList;
import java.util.List;

public class DealsWaterfallFragment extends Fragment {

    private static final String TAG = "DealsWaterfallFragment";

    private static final String ARG_DEALS = "deals", ARG_DEAL_IDS = "deal_ids", ARG_FILTER = "filter";

    @InjectView(R.id.sgvDeals) StaggeredGridView sgvDeals;
    @InjectView(R.id.ivNoSavedDeals) ImageView ivNoSavedDeals;

    private DealsAdapter adapter;

    private SAPI.Filter filter;
    private View headerView;

    /**
     * Each factory sets exactly one argument, and onCreate uses whichever is present.
     */
    public static DealsWaterfallFragment newInstanceFromDealIds(ArrayList<Long> dealIds) {
        DealsWaterfallFragment dealsWaterfallFragment = new DealsWaterfallFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DEAL_IDS, dealIds);
        dealsWaterfallFragment.setArguments(arguments);
        return dealsWaterfallFragment; 
    }

    public static DealsWaterfallFragment newInstanceFromDeals(ArrayList<SAPI.Deal> deals) {
        DealsWaterfallFragment dealsWaterfallFragment = new DealsWaterfallFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DEALS, deals);
        dealsWaterfallFragment.setArguments(arguments);
        return dealsWaterfallFragment;
    }

    public static DealsWaterfallFragment newInstanceFromFilter(SAPI.Filter filter) {
        DealsWaterfallFragment dealsWaterfallFragment = new DealsWaterfallFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_FILTER, filter);
        dealsWaterfallFragment.setArguments(arguments);
        return dealsWaterfallFragment;
    }

    /**
     * Does nothing before onCreate has built the adapter. Otherwise it reloads the items and
     * rechecks the empty-state image.
     */
    public void refreshFragmentData() {
        if (adapter != null) {
            adapter.refreshItems();
            maybeShowNoSavedDealsView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        List<SAPI.Deal> deals = (ArrayList<SAPI.Deal>) getArguments().getSerializable(ARG_DEALS);
        List<Long> dealIds = (ArrayList<Long>) getArguments().getSerializable(ARG_DEAL_IDS);
        filter = (SAPI.Filter) getArguments().getSerializable(ARG_FILTER);
        
        // Precedence runs filter, then deals, then ids. With no argument at all, the adapter
        // starts from an empty id list.
        if(filter != null)
            adapter = new DealsAdapter(getActivity(), filter);
        else if(deals != null)
            adapter = new DealsAdapter(deals, getActivity());
        else if(dealIds != null)
            adapter = new DealsAdapter(getActivity(), dealIds);
        else
            adapter = new DealsAdapter(getActivity(), new ArrayList<Long>());
    }

    /**
     * Only read in onCreateView, so it must be set before the view is created to appear.
     */
    public void setHeaderView(View view){
        headerView = view;
    }

    /**
     * The thresholds are strict. For example, 10 inches gives 4 columns, 7 inches gives 3, and
     * exactly 6.1 inches gives 2.
     */
    public static int getWaterfallColumnCount() {
        double inches = Utils.getApproximateDisplayInches();
        if (inches > 9.5) {
            return 4;
        } else if (inches > 6.1) {
            return 3;
        } else {
            return 2;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals_waterfall, container, false);
        ButterKnife.inject(this, view);

        int columnCount = getWaterfallColumnCount();
        sgvDeals.setColumnCount(columnCount);
        // The margin grows with the column count: 16dp for 4 columns, 12dp for 3, and 8dp
        // otherwise.
        switch (columnCount) {
            case 4:
                sgvDeals.setItemMargin(Utils.dpToPx(16));
                break;
            case 3:
                sgvDeals.setItemMargin(Utils.dpToPx(12));
                break;
            default:
                sgvDeals.setItemMargin(Utils.dpToPx(8));
                break;
        }
        // The grid neither saves nor restores its own view state, and its selector is removed.
        sgvDeals.setSaveEnabled(false);
        sgvDeals.setSaveFromParentEnabled(false);
        sgvDeals.setSelector(null);

        // The width the grid reports for column 1 and the column count reach the adapter before it
        // is attached, so items are sized for this layout.
        int columnWidth = sgvDeals.getColWidth(1);
        adapter.setColumnWidth(columnWidth);
        adapter.setColumnCount(columnCount);

        if(headerView!=null)
            sgvDeals.setHeaderView(headerView);

        sgvDeals.setAdapter(adapter);

        maybeShowNoSavedDealsView();

        return view;
    }

    private void maybeShowNoSavedDealsView() {

        // The image is used only for a filter whose dealCriteria equals "likedByCurrentUser",
        // ignoring case. The null check on the image covers calls made while no view exists.
        boolean likedByCurrentUserFilter = filter != null && ("likedByCurrentUser".equalsIgnoreCase(filter.dealCriteria));
        if (likedByCurrentUserFilter && adapter != null && ivNoSavedDeals != null) {
            ivNoSavedDeals.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views after the view is destroyed. maybeShowNoSavedDealsView then skips
        // its check until the view exists again.
        ButterKnife.reset(this);
    }
}
