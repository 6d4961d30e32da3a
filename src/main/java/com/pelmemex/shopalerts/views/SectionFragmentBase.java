package com.pelmemex.shopalerts.views;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Fragment that shows a list of rows, each drawn by the view of its SectionType. Rows added under
 * a group header show that header once, above the first row of the group.
 */
public abstract class SectionFragmentBase extends Fragment {

    /**
     * Implemented by the row views; setItem gets the row's item.
     */
    public interface ItemView extends ContentFragment.ContentView {
    }

    /**
     * The ordinal is the list's view type.
     */
    public enum SectionType {
        CASH_BACK_SECTION,
        CASH_BACK_TEXT_ROW,
        CASH_BACK_IMAGE_ROW,
        HTML_ROW,
        CASH_BACK_BALANCE_ROW,
        TITLE,
        CASH_BACK_RETAILER,
        CATEGORY_PICKER,
        COMMENT,
        NO_COMMENT_VIEW
    }

    /**
     * The kind of a group header: a CategoryPicker.CategoryAdapter or a TitleView.TitleModel.
     */
    public enum RowGroupType {
        CATEGORY,
        TITLE
    }

    /**
     * items and types are parallel lists: every change adds or removes one entry in each, so index
     * i of both describes the same row.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private ArrayList<SectionType> types = new ArrayList<>();
    private Object groupHeader;
    private BaseAdapter adapter;

    protected abstract int getLayoutId();

    /**
     * Builds the list that shows the rows; the flag is that of LayoutInflater.inflate and no
     * caller passes a container.
     */
    protected View createContentView(LayoutInflater inflater, ViewGroup container, boolean attachToRoot) {
        ListView listView = new ListView(inflater.getContext());
        listView.setDivider(null);
        // Each call makes a new adapter, and from then on addItem and removeRowsFrom notify only
        // that one. Rows added before this call are kept and show once it runs.
        adapter = new SectionAdapter();
        listView.setAdapter(adapter);
        return listView;
    }

    /**
     * Every row added notifies the adapter, so adding n rows notifies it n times.
     */
    public void addItem(Object item, SectionType sectionType) {
        items.add(item);
        types.add(sectionType);
        notifyDataSetChanged();
    }

    public void addGroupedItem(Object item, SectionType sectionType, Object header, RowGroupType headerType) {
        // Headers are compared by identity, not equals. A header shows only when it differs from
        // the last one passed here, and groupHeader stays the same across removeRowsFrom and
        // clearRows.
        if (header != groupHeader) {
            groupHeader = header;
            addItem(header, headerType == RowGroupType.CATEGORY ? SectionType.CATEGORY_PICKER : SectionType.TITLE);
        }
        addItem(item, sectionType);
    }

    public int getRowCount() {
        return items.size();
    }

    /**
     * Removes from the end until the row count equals index, so an index at or above the count
     * removes nothing.
     */
    public void removeRowsFrom(int index) {
        while (items.size() > index) {
            items.remove(items.size() - 1);
            types.remove(types.size() - 1);
        }
        notifyDataSetChanged();
    }

    public void clearRows() {
        removeRowsFrom(0);
    }

    /**
     * adapter is null until createContentView runs; the rows are still stored and show when the
     * adapter reads them.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private View newRowView(SectionType sectionType) {
        switch (sectionType) {
            case CASH_BACK_SECTION:
                return new CashBackSectionView(getActivity());
            case CASH_BACK_IMAGE_ROW:
                return new CashBackImageRowView(getActivity());
            case CASH_BACK_BALANCE_ROW:
                return new CashBackBalanceRowView(getActivity());
            case CASH_BACK_RETAILER:
                return new CashBackRetailerView(getActivity());
            case CATEGORY_PICKER:
                return new CategoryPicker(getActivity());
            case TITLE:
                return new TitleView(getActivity());
            case COMMENT:
                return new DealCommentView(getActivity());
            case NO_COMMENT_VIEW:
                TitleView noComments = new TitleView(getActivity());
                noComments.setText("No tips or questions yet");
                return noComments;
            default:
                // Text and HTML rows: the text row shows its text as HTML.
                return new CashBackTextRowView(getActivity());
        }
    }

    /**
     * Reads the fragment's lists directly, and each row's id is its position.
     */
    private class SectionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the enum ordinal, and getViewTypeCount counts every constant, so a
            // new SectionType stays within range.
            return types.get(position).ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return SectionType.values().length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The list recycles only views of the same view type, so a reused convertView fits
            // types.get(position). A null item skips setItem, and a reused view then keeps what it
            // last showed.
            if (convertView == null) {
                convertView = newRowView(types.get(position));
            }
            // Main-generation rows (TitleView, DealCommentView) are content views too.
            if (items.get(position) != null && convertView instanceof ContentFragment.ContentView) {
                ((ContentFragment.ContentView) convertView).setItem(items.get(position));
            }
            return convertView;
        }
    }
}
