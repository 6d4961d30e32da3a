/*
 * Supplies retailer logo views for a list and its drop-down rows, and narrows them by a word
 * prefix the user types. setRetailers sorts the list by name, ignoring case, prefetches each
 * non-empty logo URL and drops the filter snapshot. The filter copies the unfiltered list into
 * originalRetailers the first time it runs and always matches against that copy. retailers holds
 * what is currently shown, and getCount, getItem, getItemId and both view methods all index into
 * it.
 */
package com.pelmemex.shopalerts.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.RetailerLogoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class RetailerLogoAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<SAPI.Retailer> retailers = new ArrayList<>();
    /**
     * This is null until a filter first runs, and setRetailers sets it back to null.
     */
    private List<SAPI.Retailer> originalRetailers;

    public RetailerLogoAdapter(Context context) {
        this.context = context;
    }

    public void setRetailers(List<SAPI.Retailer> retailers) {
        if (retailers == null) {
            // A null input shows an empty adapter.
            retailers = new ArrayList<>();
        }
        // The caller's list is sorted in place and then kept as is. Every retailer name must be
        // non-null, or the comparison throws.
        Collections.sort(retailers, new Comparator<SAPI.Retailer>() {
            @Override
            public int compare(SAPI.Retailer lhs, SAPI.Retailer rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
        for (SAPI.Retailer retailer : retailers) {
            if (retailer.logoUrl != null && retailer.logoUrl.length() > 0) {
                // fetch loads the logo into the image cache without a target view, so later rows
                // can show it quickly.
                ShopularPicasso.with(this.context).load(retailer.logoUrl).fetch();
            }
        }
        // Drops any earlier filter snapshot, so the next filter searches this list.
        this.retailers = retailers;
        this.originalRetailers = null;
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
        // The row id is the retailer's own id, so it stays tied to the same retailer after
        // filtering.
        return retailers.get(position).retailerId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = new RetailerLogoView(context);
            // The padding is in dp: 16 on the left and 8 on the right. At density 2.0 that is 32
            // and 16 pixels.
            convertView.setPadding(
                    (int) (16 * convertView.getResources().getDisplayMetrics().density),
                    0,
                    (int) (8 * convertView.getResources().getDisplayMetrics().density),
                    0);
        }
        ((RetailerLogoView) convertView).setRetailer(retailers.get(position), 48);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = new RetailerLogoView(context);
            // Drop-down rows also get 8 dp of padding at the top and bottom, and they call
            // setRetailer without the size argument.
            convertView.setPadding(
                    (int) (16 * convertView.getResources().getDisplayMetrics().density),
                    (int) (8 * convertView.getResources().getDisplayMetrics().density),
                    (int) (8 * convertView.getResources().getDisplayMetrics().density),
                    (int) (8 * convertView.getResources().getDisplayMetrics().density));
        }
        ((RetailerLogoView) convertView).setRetailer(retailers.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // On the first filter pass, the current list is copied as the full set that later
                // queries search.
                if (originalRetailers == null)
                    originalRetailers = new ArrayList<>(retailers);

                if (prefix == null || prefix.length() == 0) {
                    // An empty query restores a fresh copy of the full list; publishResults swaps
                    // it in on the UI thread.
                    results.values = new ArrayList<>(originalRetailers);
                    results.count = originalRetailers.size();
                } else {
                    // Matches names containing a word that starts with the typed text
                    String prefixString = ".*\\b" + Pattern.quote(prefix.toString().toLowerCase()) + ".*";

                    List<SAPI.Retailer> retailersCopy = new ArrayList<>();

                    for (SAPI.Retailer retailer : originalRetailers) {
                        // Both the name and the query are lowercased, so the match ignores case.
                        if (retailer.name.toLowerCase().matches(prefixString)) {
                            retailersCopy.add(retailer);
                        }
                    }

                    results.values = retailersCopy;
                    results.count = retailersCopy.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence prefix, FilterResults results) {
                // This runs on the UI thread and swaps the shown list for the filtered one.
                retailers = (List<SAPI.Retailer>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set instead of only reporting a change.
                    notifyDataSetInvalidated();
                }
            }
        };
    }
}
