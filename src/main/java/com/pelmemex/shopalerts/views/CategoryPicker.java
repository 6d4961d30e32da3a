/*
 * A Spinner row that shows a list of category names, for use in a section list. setItem takes a
 * CategoryAdapter, which supplies the names and the starting selection and also listens for picks.
 * Only a pick whose position differs from the adapter's selectedIndex is passed on to its
 * CategorySelectionListener, together with the two item counts the adapter was built with.
 */
package com.pelmemex.shopalerts.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmemex.shopalerts.helpers.Utils;

import java.util.ArrayList;

/**
 * Drop-down of category names; picking another category than the selected one tells the
 * adapter's listener.
 */
public class CategoryPicker extends Spinner implements SectionFragmentBase.ItemView {

    public CategoryPicker(Context context) {
        super(context);
    }

    @Override
    public void setItem(Object item) {
        // The row's item must be a CategoryAdapter; any other object makes this cast throw
        // ClassCastException.
        CategoryAdapter categoryAdapter = (CategoryAdapter) item;
        setAdapter(categoryAdapter);
        // The adapter is set first so that selectedIndex is read against its names.
        setSelection(categoryAdapter.selectedIndex);
        setOnItemSelectedListener(categoryAdapter);
    }

    public interface CategorySelectionListener {
        void onCategorySelected(int categoryIndex, int visibleItemCount, int totalItemCount, boolean forced);
    }

    public static class CategoryAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private ArrayList<String> names;
        private int selectedIndex;
        private CategorySelectionListener listener;
        /**
         * The adapter never uses these two counts itself; it hands them back to the listener
         * unchanged.
         */
        private int visibleItemCount;
        private int totalItemCount;

        public CategoryAdapter(ArrayList<String> names, int selectedIndex, CategorySelectionListener listener, int visibleItemCount, int totalItemCount) {
            this.names = names;
            this.selectedIndex = selectedIndex;
            this.listener = listener;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object getItem(int position) {
            return names.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since names carry no ids of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is assumed to be a TextView made below, so the cast holds.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = new TextView(parent.getContext());
                // Padding is set only when the view is created, and a reused view keeps it.
                textView.setPadding(Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12), Utils.dpToPx(12));
            }
            textView.setText(names.get(position));
            return textView;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner also reports the selection it was given, which is no pick.
            if (position != selectedIndex) {
                // Picks from the spinner always pass forced as false.
                listener.onCategorySelected(position, visibleItemCount, totalItemCount, false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
