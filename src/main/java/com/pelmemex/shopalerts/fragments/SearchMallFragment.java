/*
 * Shows the shared list of malls and narrows it by a search string. onCreateView builds a ListView
 * backed by SearchMallAdapter, which starts from SharedData's malls list. setFilterText hands text
 * to the adapter's MallFilter, and each published result replaces the adapter's active list. Each
 * row is a SearchMallView showing the name, city and state, and distance. Tapping a row logs an
 * analytics event, chosen by whether a search is in effect, and opens MallActivity with the mall
 * looked up by the row id.
 */
package com.pelmemex.shopalerts.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ParcelableSpan;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.MallActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.CustomSpannableStringBuilder;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.ui.CustomTypefaceSpan;
import com.pelmemex.shopalerts.ui.Fonts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class SearchMallFragment extends Fragment {

    private ListView listView;
    /**
     * True while a non-empty filter text is set. It is read only when a row is tapped, to tell a
     * search result click from a plain browse click.
     */
    private boolean inSearch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setAdapter(new SearchMallAdapter());
        // The id given here comes from getItemId, which is the mall's mallId. It serves both as
        // the analytics value and as the key for getMallWithId.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("mall_id", id);
                Analytics.logActivity(
                        inSearch ? Analytics.ActivityType.SEARCH_MALL_RESULT_CLICKED : Analytics.ActivityType.SEARCH_MALL_CLICKED,
                        extras
                );
                Intent i = new Intent(getActivity(), MallActivity.class);
                i.putExtra("mall", SharedData.getInstance().getMallWithId(id));
                startActivity(i);
            }
        });

        // ListView shows this view in place of the list whenever the adapter reports zero items.
        // That covers both having no malls and a filter that matches none.
        TextView emptyView = new TextView(getActivity());
        emptyView.setText("No Nearby Malls");
        emptyView.setTextColor(getResources().getColor(R.color.text_gray));
        emptyView.setTypeface(Fonts.AVENIR_LIGHT);
        emptyView.setTextSize(18f);
        emptyView.setPaintFlags(emptyView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        listView.setEmptyView(emptyView);

        // Both views sit in one FrameLayout so the empty text can be centered over the list's
        // area.
        FrameLayout layout = new FrameLayout(getActivity());
        layout.addView(listView);
        layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        return layout;
    }

    /**
     * Call only after onCreateView, since listView is set there. inSearch is updated before
     * filtering starts, because Filter runs the match on a worker thread and publishes on the UI
     * thread, so the list changes a little later.
     */
    public void setFilterText(String filterText) {
        inSearch = !TextUtils.isEmpty(filterText);
        ((Filterable) listView.getAdapter()).getFilter().filter(filterText);
    }


    /**
     * One list row: a two-line text (name, then city and state) that takes the spare width through
     * weight 2, followed by the distance and a chevron at their natural widths.
     */
    private static class SearchMallView extends LinearLayout {

        private TextView textView;
        private TextView distanceTextView;
        private ImageView chevron;

        public SearchMallView(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setBackgroundResource(R.drawable.selectable_background_white);
            setPadding(Utils.dpToPx(8), Utils.dpToPx(8), Utils.dpToPx(4), Utils.dpToPx(8));

            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTypeface(Fonts.AVENIR_LIGHT);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            textView.setTextSize(16f);
            addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 2.0f));

            distanceTextView = new TextView(context);
            distanceTextView.setGravity(Gravity.CENTER_VERTICAL);
            distanceTextView.setTypeface(Fonts.AVENIR);
            distanceTextView.setPaintFlags(distanceTextView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            distanceTextView.setTextSize(14f);
            distanceTextView.setTextColor(Color.GRAY);
            addView(distanceTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

            chevron = new ImageView(context);
            chevron.setImageResource(R.drawable.ic_action_next_item);
            addView(chevron, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * Expects a comma-separated address with at least three fields. For example, "1 Main St,
         * Springfield, CA 90000" gives " Springfield, CA". The city keeps its leading space. An
         * empty or null address, or one of fewer fields, gives "".
         */
        private String getCityStateFromMall(SAPI.Mall mall) {
            String cityState = "";
            String[] split = TextUtils.isEmpty(mall.address) ? new String[0] : mall.address.split(",");
            if (split.length > 2) {
                String city = split[1];
                // Spaces are removed first, so " CA 90000" becomes "CA90000" and the first two
                // characters are "CA"; a shorter state part is kept whole.
                String state = split[2].replace(" ", "");
                state = state.substring(0, Math.min(2, state.length()));
                cityState = String.format("%s, %s", city, state);
            }
            return cityState;
        }

        /**
         * Builds the row text in one span builder: the name in dark gray with the Avenir typeface,
         * a line break, then the city and state in gray at 80% size. An address with fewer than
         * three fields leaves the second line empty.
         */
        public void setMall(SAPI.Mall mall) {
            CustomSpannableStringBuilder builder = new CustomSpannableStringBuilder();

            List<ParcelableSpan> nameSpans = Arrays.asList(
                    (ParcelableSpan) new ForegroundColorSpan(Color.DKGRAY),
                    new CustomTypefaceSpan("", Fonts.AVENIR)
            );
            builder.appendSpans(mall.name, nameSpans);

            builder.append("\n");

            List<ParcelableSpan> addressSpans = Arrays.asList(
                    (ParcelableSpan) new ForegroundColorSpan(Color.GRAY),
                    new RelativeSizeSpan(0.8f)
            );
            builder.appendSpans(getCityStateFromMall(mall), addressSpans);


            textView.setText(builder);
            // The distance is shown as stored on the model, with no formatting here.
            distanceTextView.setText(mall.distance);
        }
    }

    /**
     * activeMalls is what the list shows. It starts as the shared malls list itself, or an empty
     * list, and is replaced wholesale by each published filter result.
     */
    private class SearchMallAdapter extends BaseAdapter implements Filterable {
        private Filter filter;
        private List<SAPI.Mall> activeMalls;

        public SearchMallAdapter() {
            activeMalls = SharedData.getInstance().malls;
            if (activeMalls == null)
                activeMalls = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return (activeMalls != null) ? activeMalls.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return activeMalls.get(i);
        }

        @Override
        public long getItemId(int i) {
            return activeMalls.get(i).mallId;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null)
                view = new SearchMallView(getActivity());

            ((SearchMallView) view).setMall((SAPI.Mall) getItem(i));

            return view;
        }

        /**
         * One filter is created lazily and reused, so successive calls to setFilterText go through
         * the same Filter instance.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new MallFilter();
            }
            return filter;
        }

        private class MallFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults fr = new FilterResults();
                List<SAPI.Mall> mallsToShow = new ArrayList<>();
                List<SAPI.Mall> malls = SharedData.getInstance().malls;

                if (malls == null) {
                    mallsToShow = new ArrayList<>();
                } else if (TextUtils.isEmpty(charSequence)) {
                    // An empty query returns the shared list itself, not a copy.
                    mallsToShow = malls;
                } else {
                    // The query is lowercased and quoted so its characters match literally, and \b
                    // requires it to start at a word boundary in the lowercased name. For example,
                    // "mall" matches "Town Mall" and "Mallory Square" but not "Smallville". Malls
                    // with empty names never match.
                    String matchRegex = ".*\\b" + Pattern.quote(charSequence.toString().toLowerCase()) + ".*";
                    for (SAPI.Mall mall : malls) {
                        if (!TextUtils.isEmpty(mall.name) && mall.name.toLowerCase().matches(matchRegex)) {
                            mallsToShow.add(mall);
                        }
                    }
                }
                fr.values = mallsToShow;
                fr.count = mallsToShow.size();
                return fr;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // A non-empty result notifies a change and an empty one reports the data
                // invalidated. In both cases the list then reads the new activeMalls, and with
                // zero items the empty view shows.
                activeMalls = (List<SAPI.Mall>) filterResults.values;
                if (filterResults.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
