/*
 * A favorite-stores picker shows retailers in a multiple-choice list and saves the checked ones
 * when the fragment pauses. onCreateView builds a ListView with a text header and fills a
 * filterable adapter with the retailers from SharedData that are not hidden from the picker. Ids
 * passed in the launching intent are sorted first, and rows whose ids are in the current favorites
 * start checked. onPause reads the checked ids back, records the earlier favorites if none are
 * recorded yet, replaces the favorites and flags a refresh. Each row is a custom horizontal layout
 * that hands its selected state to a star icon.
 */
package com.pelmemex.shopalerts.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.ui.Fonts;
import com.pelmemex.shopalerts.views.RetailerLogoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FavoritesFragment extends Fragment {
    /**
     * Key of a long-array intent extra holding retailer ids that are sorted to the top and
     * labelled as new.
     */
    public static final String EXTRA_RECENTLY_ADDED_RETAILERS = "extra_recently_added_retailers";

    /**
     * Kept as a field because onPause reads the checked ids from it, so onPause relies on
     * onCreateView having run first.
     */
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        // Multiple choice mode, together with the adapter's stable ids, is what lets
        // getCheckedItemIds in onPause return the id of every checked row.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        List<Long> recentlyAddedRetailerIds = new ArrayList<>();
        // Without the extra the list stays empty, so no row is sorted first or labelled new.
        if (getActivity().getIntent().getLongArrayExtra(EXTRA_RECENTLY_ADDED_RETAILERS) != null) {
            for(long retailerId : getActivity().getIntent().getLongArrayExtra(EXTRA_RECENTLY_ADDED_RETAILERS)) {
                recentlyAddedRetailerIds.add(retailerId);
            }
        }

        TextView header = new TextView(getActivity());
        header.setGravity(Gravity.CENTER);
        header.setText("Customize your offers by choosing\nyour favorite stores!");
        header.setTypeface(Fonts.AVENIR_LIGHT);
        header.setPaintFlags(header.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        header.setPadding(0, Utils.dpToPx(16), 0, Utils.dpToPx(16));
        header.setTextSize(18);
        // The header is added before setAdapter and takes list position 0, so list positions run
        // one ahead of adapter positions.
        listView.addHeaderView(header);

        FavoritesRetailerAdapter adapter = new FavoritesRetailerAdapter(getActivity());
        List<SAPI.Retailer> allRetailers = SharedData.getInstance().retailers;
        List<SAPI.Retailer> filteredRetailers = new ArrayList<>();
        if (allRetailers != null) {
            for (SAPI.Retailer retailer : allRetailers) {
                // If SharedData has no retailer list, the picker is simply empty.
                if (!retailer.hideInFavesPicker) {
                    filteredRetailers.add(retailer);
                }
            }
        }
        adapter.setRetailers(filteredRetailers, recentlyAddedRetailerIds);

        listView.setAdapter(adapter);

        List<Long> favoriteRetailerIds = SharedData.getInstance().getFavoriteRetailerIds();
        // getCount and getItemIdAtPosition include the header, so they resolve each retailer row
        // by its retailerId rather than by adapter index. With one header, list position 1 is
        // adapter row 0.
        for (int i = 0; i < listView.getCount(); i++) {
            listView.setItemChecked(i, favoriteRetailerIds.contains(listView.getItemIdAtPosition(i)));
        }

        return listView;
    }

    @Override
    public void onPause() {
        // The set drops duplicate ids, and the order of the favorites list built from it later is
        // not defined.
        HashSet<Long> newFavorites = new HashSet<>();
        for (long retailerId : listView.getCheckedItemIds()) {
            newFavorites.add(retailerId);
        }

        List<Long> previousFavIds = SharedData.getInstance().getPreviousFavoriteRetailerIds();
        // The earlier favorites are recorded only when none are recorded yet. Across several
        // visits, the baseline stays the favorites from before the first edit.
        if (previousFavIds == null) {
            previousFavIds = SharedData.getInstance().getFavoriteRetailerIds();
            SharedData.getInstance().setPreviousFavoriteRetailerIds(previousFavIds, "favorites_view");
        }
        // The field is replaced directly, and setNeedsRefresh marks the shared data as changed.
        SharedData.getInstance().favoriteRetailerIds = new ArrayList<>(newFavorites);
        SharedData.getInstance().setNeedsRefresh(true);

        super.onPause();
    }

    /**
     * The adapter shows the list held in retailers. Once filtering starts, originalRetailers keeps
     * the full list so that each query searches all rows.
     */
    private static class FavoritesRetailerAdapter extends BaseAdapter implements Filterable {
        private Context context;
        private List<SAPI.Retailer> retailers = new ArrayList<>();
        private List<SAPI.Retailer> originalRetailers;
        private Set<Long> recentlyAddedSet;

        public FavoritesRetailerAdapter(Context context) {
            this.context = context;
        }

        /**
         * The given list is sorted in place and then kept. Null arguments become empty lists.
         */
        public void setRetailers(List<SAPI.Retailer> retailers, List<Long> recentlyAddedRetailerIds) {
            if (retailers == null) {
                retailers = new ArrayList<>();
            }
            if (recentlyAddedRetailerIds == null) {
                recentlyAddedRetailerIds = new ArrayList<>();
            }
            // The set must exist before sorting because the comparator and getView both look ids
            // up in it.
            recentlyAddedSet = new HashSet<>(recentlyAddedRetailerIds);
            // Recently added retailers first, then alphabetically by name
            Collections.sort(retailers, new Comparator<SAPI.Retailer>() {
                @Override
                public int compare(SAPI.Retailer r1, SAPI.Retailer r2) {
                    boolean r1New = recentlyAddedSet.contains(r1.retailerId);
                    boolean r2New = recentlyAddedSet.contains(r2.retailerId);
                    if (r1New != r2New) {
                        // Example: with new ids {5}, the rows zeta(5), Alpha(1) and beta(2) sort
                        // as zeta, Alpha, beta, because the case-insensitive order puts Alpha
                        // before beta.
                        return r1New ? -1 : 1;
                    }
                    return r1.name.compareToIgnoreCase(r2.name);
                }
            });
            this.retailers = retailers;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return retailers.size();
        }

        @Override
        public Object getItem(int position) {
            return retailers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the retailerId, so a checked state follows its retailer through sorting
            // and filtering.
            return retailers.get(position).retailerId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = new RetailerFavoriteView(context);
            }
            ((RetailerFavoriteView) convertView).setRetailer(retailers.get(position));
            ((RetailerFavoriteView)convertView).setRecentAdded(recentlyAddedSet.contains(retailers.get(position).retailerId));
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = new RetailerFavoriteView(context);
                // Padding is turned from dp into pixels using the density and is set only on new
                // views. At density 2 that gives 32px on the left and 16px elsewhere.
                float density = convertView.getResources().getDisplayMetrics().density;
                convertView.setPadding((int)(16 * density), (int)(8 * density), (int)(8 * density), (int)(8 * density));
            }
            ((RetailerFavoriteView) convertView).setRetailer(retailers.get(position));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // ListView returns checked item ids only from adapters with stable ids.
            return true;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();

                    // The snapshot is taken from the current list on the first filter, so later
                    // queries never search an already filtered list.
                    if (originalRetailers == null) {
                        originalRetailers = new ArrayList<>(retailers);
                    }

                    if (constraint == null || constraint.length() == 0) {
                        retailers = new ArrayList<>(originalRetailers);
                        filterResults.values = retailers;
                        filterResults.count = retailers.size();
                    } else {
                        // Match names containing a word that starts with the constraint
                        String regex = ".*\\b" + Pattern.quote(constraint.toString().toLowerCase()) + ".*";
                        List<SAPI.Retailer> filteredRetailers = new ArrayList<>();
                        for (SAPI.Retailer retailer : originalRetailers) {
                            if (retailer.name.toLowerCase().matches(regex)) {
                                filteredRetailers.add(retailer);
                            }
                        }
                        filterResults.values = filteredRetailers;
                        filterResults.count = filteredRetailers.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    retailers = (List<SAPI.Retailer>) results.values;
                    // An empty result invalidates the data set instead of only reporting a change.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
    }

    /**
     * The row holds a star icon, a logo that takes the spare width with weight 2, and a NEW label.
     */
    private static class RetailerFavoriteView extends LinearLayout {
        private ImageView icon;
        private RetailerLogoView logo;
        private TextView recent;

        public RetailerFavoriteView(Context context) {
            super(context);

            setOrientation(HORIZONTAL);
            setBackgroundColor(Color.WHITE);
            setPadding(0, Utils.dpToPx(4), 0, Utils.dpToPx(4));

            icon = new ImageView(context);
            icon.setId(R.id.favorite_retailer_adapter_icon);
            icon.setImageResource(R.drawable.star_button_states);
            icon.setPadding(Utils.dpToPx(16), 0, Utils.dpToPx(16), 0);
            addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            logo = new RetailerLogoView(context);
            addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 2f));

            recent = new TextView(context);
            recent.setText("NEW!");
            recent.setTextColor(Color.RED);
            recent.setTypeface(Fonts.AVENIR_LIGHT);
            recent.setPaintFlags(recent.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            recent.setTextSize(16);
            // INVISIBLE rather than GONE keeps the label's space, so the logo width is the same
            // whether the label is shown or not.
            recent.setVisibility(View.INVISIBLE);
            recent.setGravity(Gravity.CENTER_VERTICAL);
            recent.setPadding(Utils.dpToPx(8), 0, Utils.dpToPx(16), 0);
            addView(recent, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        public void setRetailer(SAPI.Retailer retailer) {
            logo.setRetailer(retailer, 48);
        }

        @Override
        public boolean isSelected() {
            return icon.isSelected();
        }

        @Override
        public void setSelected(boolean selected) {
            icon.setSelected(selected);
        }

        public void setRecentAdded(boolean recentlyAdded) {
            recent.setVisibility(recentlyAdded ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
