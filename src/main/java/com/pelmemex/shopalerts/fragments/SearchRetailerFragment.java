/*
 * Lists retailers for browsing and searching, grouped into favorite and other stores. onCreateView
 * sorts the shared retailer list by name and gives it to SearchAdapter. The adapter holds two
 * sections (favorites, then the rest, leaving out retailers marked hideInSearch) while browsing,
 * or one section of matches after a narrowing search. setFilterText feeds text to RetailerFilter,
 * whose result decides which of these shapes the adapter takes. Each row is a SearchRetailerView
 * that toggles favorites in SharedData and, when tapped, logs analytics and opens
 * RetailerActivity.
 */
package com.pelmemex.shopalerts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.RetailerActivity;
import com.pelmemex.shopalerts.adapters.SectionAdapter;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.ui.Fonts;
import android.widget.Toast;
import com.pelmemex.shopalerts.views.RetailerLogoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SearchRetailerFragment extends Fragment {

    /**
     * Set in onCreateView. onResume and setFilterText both cast its adapter, so they depend on
     * that having run first.
     */
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        SearchAdapter adapter = new SearchAdapter(getActivity());
        adapter.setRetailers(SharedData.getInstance().retailers);
        listView.setAdapter(adapter);
        // id is the retailerId from getItemId, used to look the retailer up again in SharedData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchRetailerPage(id);
            }
        });
        
        return listView;
    }

    @Override
    public void onResume() {
        // Favorite stars and the "Active Deals" label are read from shared data on bind. Rebinding
        // on resume picks up changes made on other screens; while browsing, the favorites and
        // other stores sections are sorted again too.
        super.onResume();
        SearchAdapter adapter = (SearchAdapter) listView.getAdapter();
        if (adapter.getSectionCount() == 2) {
            adapter.resetActiveRetailers();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks the retailer up by id in SharedData and passes that object as the "retailer" extra.
     */
    private void launchRetailerPage(Long retailerId) {
        getActivity().startActivity(new Intent(getActivity(), RetailerActivity.class)
                .putExtra("retailer", SharedData.getInstance().getRetailerById(retailerId)));
    }

    /**
     * Filtering runs on a worker thread, and RetailerFilter.publishResults applies the result
     * later on the UI thread.
     */
    public void setFilterText(String filterText) {
        ((Filterable) listView.getAdapter()).getFilter().filter(filterText);
    }

    /**
     * activeRetailers holds the sections the list shows. It has two lists (favorites, others)
     * while browsing, or one list of matches while a search narrows the set. Other code reads the
     * section count to tell the two states apart.
     */
    private static class SearchAdapter extends SectionAdapter implements Filterable {

        private List<SAPI.Retailer> retailers;
        private List<List<SAPI.Retailer>> activeRetailers;
        private Filter filter;
        private Context context;

        public SearchAdapter(Context context) {
            this.context = context;
        }

        /**
         * Null becomes an empty list. Collections.sort reorders the given list in place, so the
         * caller's list (the shared retailers list when called from onCreateView) ends up sorted
         * case-insensitively by name. The comparator needs every retailer to have a non-null name.
         */
        public void setRetailers(List<SAPI.Retailer> retailers) {
            if (retailers == null)
                retailers = new ArrayList<>();

            Collections.sort(retailers, new Comparator<SAPI.Retailer>() {
                @Override
                public int compare(SAPI.Retailer lhs, SAPI.Retailer rhs) {
                    return lhs.name.compareToIgnoreCase(rhs.name);
                }
            });
            this.retailers = retailers;
            resetActiveRetailers();
        }

        /**
         * Rebuilds both browse sections from the full sorted retailers list, so each section keeps
         * name order. Retailers flagged hideInSearch are left out of both. Favorite status is read
         * from SharedData at the time of the call, which is why onResume calls this again.
         */
        private void resetActiveRetailers() {
            ArrayList<SAPI.Retailer> favs = new ArrayList<>();
            ArrayList<SAPI.Retailer> others = new ArrayList<>();

            for (SAPI.Retailer r : retailers) {
                if (!r.hideInSearch) {
                    if (SharedData.getInstance().isFavoriteRetailer(r)) {
                        favs.add(r);
                    } else {
                        others.add(r);
                    }
                }
            }

            activeRetailers = new ArrayList<>();
            activeRetailers.add(favs);
            activeRetailers.add(others);
            notifyDataSetChanged();
        }


        @Override
        public int getSectionCount() {
            return activeRetailers.size();
        }

        @Override
        public int getCount(int section) {
            return activeRetailers.get(section).size();
        }

        /**
         * A header is shown only in browse mode and only when there is at least one favorite;
         * otherwise the sections run together without labels.
         */
        @Override
        public boolean hasHeader(int section) {
            return (activeRetailers.size() == 2 && activeRetailers.get(0).size() > 0);
        }

        @Override
        public View getHeaderView(int section, View view, ViewGroup viewGroup) {
            if (view == null) {
                TextView textView = new TextView(context);
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(context.getResources().getColor(R.color.shopular_text_gray));
                textView.setTextSize(18f);
                textView.setTypeface(Fonts.AVENIR);
                textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
                textView.setPadding(Utils.dpToPx(25), Utils.dpToPx(10), 0, Utils.dpToPx(10));
                view = textView;
            }

            // Repeats hasHeader's test and hides the view with GONE when it fails, so a recycled
            // header never shows a stale label.
            if (activeRetailers.size() == 2 && activeRetailers.get(0).size() > 0) {
                view.setVisibility(View.VISIBLE);
                if (section == 0) {
                    ((TextView) view).setText("Favorite Stores");
                } else {
                    ((TextView) view).setText("Other Stores");
                }
            } else {
                view.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * isInSearch is set after binding but read only when the row is clicked, so the order of
         * these two lines does not matter. A single section means the list holds search results.
         */
        @Override
        public View getView(int section, int position, View view, ViewGroup viewGroup) {
            if (view == null)
                view = new SearchRetailerView(context);
            ((SearchRetailerView) view).setRetailer(activeRetailers.get(section).get(position));
            ((SearchRetailerView) view).isInSearch = activeRetailers.size() == 1;
            return view;
        }

        @Override
        public Object getItem(int section, int position) {
            return activeRetailers.get(section).get(position);
        }

        @Override
        public long getItemId(int section, int position) {
            return activeRetailers.get(section).get(position).retailerId;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new RetailerFilter();
            }
            return filter;
        }

        private class RetailerFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matches are drawn from the full retailers list each time, not from the shown
                // sections. This path does not check hideInSearch.
                FilterResults fr = new FilterResults();
                List<SAPI.Retailer> filteredRetailers = new ArrayList<>();

                // An empty query returns the retailers list itself. Its size then equals
                // retailers.size(), so publishResults returns to the two-section browse view.
                if (TextUtils.isEmpty(charSequence)) {
                    filteredRetailers = retailers;
                } else {
                    // Matching works as in the mall search: the query is lowercased, quoted, and
                    // must begin at a word boundary. For example, "gap" matches "Baby Gap" but not
                    // "Singapore Shop".
                    String matchRegex = ".*\\b" + Pattern.quote(charSequence.toString().toLowerCase()) + ".*";
                    for (SAPI.Retailer r : retailers) {
                        if (r.name.toLowerCase().matches(matchRegex)) {
                            filteredRetailers.add(r);
                        }
                    }
                }
                fr.values = filteredRetailers;
                fr.count = filteredRetailers.size();
                return fr;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                List<SAPI.Retailer> filteredRetailers = (List<SAPI.Retailer>) filterResults.values;
                // A result as large as the full list goes back to the favorites/others layout,
                // whether it came from an empty query or from one that matches every retailer.
                // Otherwise the matches become a single section, and an empty match list is
                // reported as invalidated.
                if (filteredRetailers == null || filteredRetailers.size() == retailers.size()) {
                    resetActiveRetailers();
                } else {
                    activeRetailers = new ArrayList<>();
                    activeRetailers.add(filteredRetailers);
                    if (filterResults.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            }
        }
    }


    /**
     * One retailer row: a favorite star, the logo, an "Active Deals" label that takes the spare
     * width, and a chevron. The adapter sets isInSearch, which decides which analytics event a tap
     * logs.
     */
    private static class SearchRetailerView extends LinearLayout {

        public boolean isInSearch = false;
        private ImageButton favoriteButton;
        private RetailerLogoView logo;
        private TextView deals;
        private ImageView chevron;

        public SearchRetailerView(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundResource(R.drawable.selectable_background_white);
            setPadding(Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4), Utils.dpToPx(4));

            favoriteButton = new ImageButton(getContext());
            favoriteButton.setImageResource(R.drawable.star_button_states);
            favoriteButton.setBackgroundResource(0);
            addView(favoriteButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            logo = new RetailerLogoView(getContext());
            addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            deals = new TextView(context);
            deals.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
            deals.setText("Active Deals");
            deals.setTextSize(12f);
            deals.setTextColor(getResources().getColor(R.color.shopular_text_gray));
            deals.setTypeface(Fonts.AVENIR_LIGHT);
            deals.setPaintFlags(deals.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            addView(deals, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 2.0f));

            chevron = new ImageView(context);
            chevron.setImageResource(R.drawable.ic_action_next_item);
            addView(chevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * Called on each bind, including for recycled rows, so both click listeners are replaced
         * to capture the current retailer. A null retailer leaves the row's previous contents and
         * listeners in place.
         */
        public void setRetailer(final SAPI.Retailer retailer) {
            if (retailer == null)
                return;

            logo.setRetailer(retailer, 48);
            deals.setVisibility(SharedData.getInstance().getDealsForRetailer(retailer).size() > 0 ? VISIBLE : INVISIBLE);   // View.INVISIBLE maintains its position
            favoriteButton.setActivated(SharedData.getInstance().isFavoriteRetailer(retailer));
            favoriteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The star's new state is the opposite of what SharedData reports now, not of
                    // the button's own activated state.
                    boolean willBeFav = !SharedData.getInstance().isFavoriteRetailer(retailer);
                    // The favorites list from before the first toggle is saved once, tagged with
                    // "search_view". Later toggles leave that snapshot alone while it is non-null.
                    List<Long> previousFavRetailerIds = SharedData.getInstance().getPreviousFavoriteRetailerIds();
                    if (previousFavRetailerIds == null) {
                        previousFavRetailerIds = SharedData.getInstance().getFavoriteRetailerIds();
                        SharedData.getInstance().setPreviousFavoriteRetailerIds(previousFavRetailerIds, "search_view");
                    }

                    // Changes go to a copy, and the copy then replaces favoriteRetailerIds, so the
                    // list saved as the previous favorites is not altered. setNeedsRefresh(true)
                    // is set after every toggle.
                    List<Long> favRetailerIds = new ArrayList<>(SharedData.getInstance().getFavoriteRetailerIds());
                    if (willBeFav) {
                        favRetailerIds.add(retailer.retailerId);
                    } else {
                        favRetailerIds.remove(retailer.retailerId);
                    }
                    SharedData.getInstance().favoriteRetailerIds = favRetailerIds;
                    SharedData.getInstance().setNeedsRefresh(true);
                    // The row's section is not recomputed here. The favorites/others split changes
                    // on the next resetActiveRetailers, such as from onResume.
                    view.setActivated(willBeFav);

                    // show toast
                    if (retailer.name != null) {
                        String toastText;
                        if (willBeFav)
                            toastText = String.format("Added %s to favorites", retailer.name);
                        else
                            toastText = String.format("Removed %s from favorites", retailer.name);
                        Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // A tap on the row logs two events with the same extras: first one chosen by
            // isInSearch and the current favorite status, then RETAILER_CLICKED. It then opens
            // RetailerActivity with the retailer looked up again by id.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // log how the retailer was reached from search
                    Analytics.ActivityType activityType;
                    if (isInSearch) {
                        activityType = Analytics.ActivityType.SEARCH_RESULT_CLICKED;
                    } else {
                        if (SharedData.getInstance().isFavoriteRetailer(retailer)) {
                            activityType = Analytics.ActivityType.SEARCH_BROWSE_TO_FAV;
                        } else {
                            activityType = Analytics.ActivityType.SEARCH_BROWSE_TO_NON_FAV;
                        }
                    }

                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("retailer_id", retailer.retailerId);
                    extras.put("deals_available", SharedData.getInstance().getDealsForRetailer(retailer).size() > 0);
                    extras.put("view_source", "search_view");
                    Analytics.logActivity(activityType, extras);
                    Analytics.logActivity(Analytics.ActivityType.RETAILER_CLICKED, extras);

                    getContext().startActivity(new Intent(getContext(), RetailerActivity.class)
                            .putExtra("retailer", SharedData.getInstance().getRetailerById(retailer.retailerId)));
                }
            });

        }
    }

}
