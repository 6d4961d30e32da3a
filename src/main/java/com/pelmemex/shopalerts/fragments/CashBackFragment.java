/*
 * Builds a scrolling list of cash-back content from the CashBackData handed to newInstance. First
 * come the section headers and rows, then a block of retailers grouped under a plain title or
 * under a category picker. onCreate reads the data back from the arguments. onCreateView wraps the
 * base class's content view in a SwipeRefreshLayout inside the bound frame, and setupViews
 * forwards pull-to-refresh to the host activity and fills the rows. retailerRowsStart marks where
 * the section rows end, so picking a category rebuilds only the retailer rows. The LoadingListener
 * callbacks switch the refresh spinner on and off.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.LoadingListener;
import com.pelmemex.shopalerts.helpers.RefreshListener;
import com.pelmemex.shopalerts.models.SAPI.CashBackCategory;
import com.pelmemex.shopalerts.models.SAPI.CashBackData;
import com.pelmemex.shopalerts.models.SAPI.CashBackRow;
import com.pelmemex.shopalerts.models.SAPI.CashBackSection;
import com.pelmemex.shopalerts.views.CashBackBalanceRowView;
import com.pelmemex.shopalerts.views.CashBackRetailerView;
import com.pelmemex.shopalerts.views.CategoryPicker.CategoryAdapter;
import com.pelmemex.shopalerts.views.CategoryPicker.CategorySelectionListener;
import com.pelmemex.shopalerts.views.SectionFragmentBase;
import com.pelmemex.shopalerts.views.SectionFragmentBase.RowGroupType;
import com.pelmemex.shopalerts.views.SectionFragmentBase.SectionType;
import com.pelmemex.shopalerts.views.TitleView.TitleModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CashBackFragment extends SectionFragmentBase implements LoadingListener {
    @BindView(R.id.content_layout)
    public FrameLayout mContentLayout;

    /**
     * Stays null unless the host activity implements RefreshListener; in that case no
     * pull-to-refresh handler is attached.
     */
    private RefreshListener refreshListener;


    private CashBackData cashBackData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View contentView;
    /**
     * Row index just past the section rows; addRetailerRows removes every row from here on, so
     * section rows survive a change of category.
     */
    private int retailerRowsStart;



    public static CashBackFragment newInstance(CashBackData cashBackData) {
        CashBackFragment cashBackFragment = new CashBackFragment();
        Bundle args = new Bundle();

        // The key must match the one read in onCreate, and the data must be Serializable to travel
        // in the Bundle.
        args.putSerializable("arg_cash_back_Data", cashBackData);
        cashBackFragment.setArguments(args);
        return cashBackFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof RefreshListener) refreshListener = (RefreshListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        cashBackData = (CashBackData) getArguments().getSerializable("arg_cash_back_Data");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        contentView = super.createContentView(inflater, null, true);

        View view = inflater.inflate(R.layout.content_layout, container, false);

        // Binding fills mContentLayout, which setupViews uses next, so this must come before it.
        ButterKnife.bind(this, view);

        // A new SwipeRefreshLayout is made each time the view is created and must exist before
        // setupViews adds contentView to it.
        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        setupViews();

        // The bound frame, which now holds the swipe layout, is what the fragment shows.
        return mContentLayout;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    private void setupViews() {
        // Clearing first keeps repeated setup from stacking a second swipe layout in the frame.
        mContentLayout.removeAllViews();

        swipeRefreshLayout.setColorSchemeResources(R.color.shopular_red);
        // contentView becomes the swipe layout's only child, so the pull gesture works on the row
        // list.
        swipeRefreshLayout.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mContentLayout.addView(swipeRefreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (refreshListener != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshListener.onRefreshRequested();
                }
            });
        }

        loadContent();
    }

    private void loadContent() {
        // Every row is dropped before rebuilding; if cashBackData is null the list stays empty and
        // retailerRowsStart keeps its old value.
        clearRows();
        if (cashBackData != null) {
            addSectionRows();

            // Read after the section rows are added, so it counts headers, rows and the trailing
            // blank section.
            retailerRowsStart = getRowCount();
            // Starts at picker index 0, the first category that has retailers.
            addRetailerRows(0, 0, 0);
        }
    }


    private void addSectionRows() {
        // With no sections there are no section rows and no trailing blank section.
        if (cashBackData.sections != null) {
            for (CashBackSection cashBackSection : cashBackData.sections) {
                // A hidden header only skips the header item; the section's rows are still added.
                if (!cashBackSection.hideHeader)
                    addItem(cashBackSection, SectionType.CASH_BACK_SECTION);

                if (cashBackSection.rows != null) {
                    for (CashBackRow cashBackRow : cashBackSection.rows) {
                        addRow(cashBackRow);
                    }
                }
            }

            // An empty CashBackSection is added once, after all sections, as a closing section
            // item.
            addItem(new CashBackSection(), SectionType.CASH_BACK_SECTION);

        }
    }

    private void addRow(CashBackRow cashBackRow) {
        SectionType sectionType;


        switch (cashBackRow.type) {
            case TEXT:
                sectionType = SectionType.CASH_BACK_TEXT_ROW;
                break;
            case IMAGE:
                sectionType = SectionType.CASH_BACK_IMAGE_ROW;
                break;
            case HTML:
                sectionType = SectionType.HTML_ROW;
                break;
            case CB_BALANCES:
                sectionType = SectionType.CASH_BACK_BALANCE_ROW;
                break;
            default:
                // Any other row type falls back to a text row.
                sectionType = SectionType.CASH_BACK_TEXT_ROW;
                break;
        }

        if (sectionType == SectionType.CASH_BACK_BALANCE_ROW) {
            // A balance row is not added itself; it becomes a BalanceData that pairs the row's
            // action with the balances and header from the top-level data.
            addItem(new CashBackBalanceRowView.BalanceData(cashBackRow.action, cashBackData.pendingBalance, cashBackData.paidBalance, cashBackData.availableBalance, cashBackData.balanceHeader), sectionType);
        } else {
            addItem(cashBackRow, sectionType);
        }

    }

    private void reloadRetailers(int categoryIndex, int visibleItemCount, int totalItemCount, boolean forced) {
        // Forwards the picker's choice; the rebuild drops the current retailer rows first.
        addRetailerRows(categoryIndex, visibleItemCount, totalItemCount);
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadStarted() {
        // Shows the refresh spinner; onLoadFinished hides it again.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onLoadFinished() {
        swipeRefreshLayout.setRefreshing(false);
    }

    private void addRetailerRows(int categoryIndex, int visibleItemCount, int totalItemCount) {

        // Runs before the null check, so old retailer rows are removed even when there are no
        // categories.
        removeRowsFrom(retailerRowsStart);
        if (cashBackData.categories == null)
            return;

        // Rebuilt on every call from the current SharedData retailer info.
        HashMap<CashBackCategory, ArrayList<Long>> retailersMap = buildRetailerMap();

        CashBackCategory category = null;
        ArrayList<Long> retailers = null;

        // The index counts only the categories that have retailers, as the picker lists them.
        int pickerIndex = -1;
        for (int i = 0; i < cashBackData.categories.size(); i++) {
            category = cashBackData.categories.get(i);
            retailers = retailersMap.get(category);
            // The counter moves only on categories with retailers. Example: A has none, B has 3
            // and C has 2; a categoryIndex of 1 skips A, counts B as 0 and stops at C. An index
            // past the end leaves the last category selected, and its rows show only if it has
            // retailers.
            if (retailers != null && ++pickerIndex == categoryIndex)
                break;
        }


        // When no category has retailers, only the earlier rows remain.
        if (retailers != null) {

            String headerString = cashBackData.title;
            int headerSize = getActivity().getResources().getDimensionPixelSize(R.dimen.title_text_size);
            TitleModel headerModel = new TitleModel(headerString, Color.WHITE, headerSize, 0);

            Object header = null;
            RowGroupType headerType = null;

            // A picker appears only when two or more categories have retailers; with one, the
            // retailers sit under a plain title.
            if (retailersMap.size() > 1) {

                // The title is added as its own item above the picker group.
                addItem(headerModel, SectionType.TITLE);

                ArrayList<String> categories = new ArrayList<>();

                // Names are gathered in the same order and with the same filter as the selection
                // loop, so picker positions match pickerIndex.
                for (CashBackCategory cashBackCategory : cashBackData.categories) {
                    if (retailersMap.get(cashBackCategory) != null)
                        categories.add(cashBackCategory.name);
                }

                CategorySelectionListener categorySelectionListener = new CategorySelectionListener() {
                    @Override
                    public void onCategorySelected(int categoryIndex, int visibleItemCount, int totalItemCount, boolean forced) {
                        reloadRetailers(categoryIndex, visibleItemCount, totalItemCount, forced);
                    }
                };

                // The current categoryIndex is passed in so the picker shows the selected
                // category.
                CategoryAdapter categoryAdapter = new CategoryAdapter(categories, categoryIndex, categorySelectionListener, 0, 0);

                headerType = RowGroupType.CATEGORY;
                header = categoryAdapter;

            } else {
                headerType = RowGroupType.TITLE;
                header = headerModel;
            }

            // Every retailer row gets the same header object and type, so they are grouped under
            // one header.
            for (Long id : retailers) {
                CashBackRetailerView.RetailerData retailerData = new CashBackRetailerView.RetailerData(SharedData.getInstance().getRetailerInfo(id), category.name);
                addGroupedItem(retailerData, SectionType.CASH_BACK_RETAILER, header, headerType);
            }

        }
    }

    /**
     * Maps each category to the retailers that exist in SharedData and have cash back; categories
     * left empty are not added, so a map lookup of null means no retailers.
     */
    private HashMap<CashBackCategory, ArrayList<Long>> buildRetailerMap() {
        HashMap<CashBackCategory, ArrayList<Long>> map = new HashMap<>();
        if (cashBackData.categories == null)
            return map;

        for (CashBackCategory cashBackCategory: cashBackData.categories) {
            ArrayList<Long> categoryRetailers = new ArrayList<>();

            // Retailers missing from SharedData are logged and skipped; those with null cashBack
            // are dropped without a log.
            for (Long id : cashBackCategory.retailerIds) {
                if (SharedData.getInstance().getRetailerInfo(id) == null) {
                    Log.d("CashBackFragment", "RETAILER NOT FOUND " + id);
                    continue;
                }

                if(SharedData.getInstance().getRetailerInfo(id).cashBack != null)
                    categoryRetailers.add(id);
            }

            if (!categoryRetailers.isEmpty())
                map.put(cashBackCategory, categoryRetailers);
        }

        return map;
    }


}
