/*
 * Flattens a list of sections, each with an optional header row followed by its items, into the
 * single position range a BaseAdapter exposes. Subclasses supply per-section counts, items, ids
 * and views. getPathForPosition turns a flat position into a section and an in-section position,
 * with -1 marking a header, and each BaseAdapter override routes to the header or item method from
 * that result. Headers are view type 0 and disabled; items are type 1 and enabled.
 */
package com.pelmemex.shopalerts.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {

	/**
	 * Section index plus a position inside it; position -1 denotes the section's header row.
	 */
	public static class Path {
		
		//*********************************************************************
		// Private Properties
		
		private int section, position;
		
		//*********************************************************************
		// Constructor
		
		public Path(int section, int position) {
			
			this.section = section;
			this.position = position;
			
		}
		
		//*********************************************************************
		// Public Methods
		
		public int getPosition() { return position; }
		public int getSection() { return section; }
		
	}
	
	//*************************************************************************
	// Abstract Methods
	
	public abstract int getSectionCount();
	public abstract boolean hasHeader(int section);
	public abstract int getCount(int section);
	public abstract Object getItem(int section, int position);
	public abstract long getItemId(int section, int position);
	public abstract View getView(int section, int position, View convertView, ViewGroup parent);
	public abstract View getHeaderView(int section, View convertView, ViewGroup parent);
	
	//*************************************************************************
	// Path Handling Method
	
	public Path getPathForPosition(int position) {
		
		// pos is the flat index of the current section's first row. Example with headers and
		// sections of 3 and 2 items: for position 5, section 0 fails 5 < 4 and pos becomes 4, then
		// 5 < 7 holds, giving Path(1, 5-4-1) = Path(1, 0).
		int pos = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			
			int count = getCount(i);
			int headerCount = hasHeader(i) ? 1 : 0;
			if (position < pos + count + headerCount) {
				return new Path(i, position - pos - headerCount);
			}
			pos += count + headerCount;
			
		}
		
		// Reached when position is not below the total getCount(), which includes the case of no
		// sections at all.
		return null;
		
	}
	
	//*************************************************************************
	// BaseAdapter Overrides
	
	public int getCount() {
		
		// Each section adds its items plus one row for a header, the same arithmetic
		// getPathForPosition walks, so the two always agree on the range.
		int gCount = 0;
		for (int i = 0; i < getSectionCount(); i++) {
			
			int count = getCount(i);
			gCount += count + (hasHeader(i) ? 1 : 0);
			
		}
		
		return gCount;
		
	}

	public Object getItem(int position) {
		
		Path gPathForPos = getPathForPosition(position);
		return gPathForPos.getPosition() >= 0
			? getItem(gPathForPos.getSection(), gPathForPos.getPosition())
			: null;
		
	}

	public long getItemId(int position) {

		Path gPathForPos = getPathForPosition(position);
		return gPathForPos.getPosition() >= 0
			? getItemId(gPathForPos.getSection(), gPathForPos.getPosition())
			: -1;
			
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		Path gPathForPos = getPathForPosition(position);
		return gPathForPos.getPosition() < 0
			? getHeaderView(gPathForPos.getSection(), convertView, parent)
			: getView(gPathForPos.getSection(), gPathForPos.getPosition(), convertView, parent);
		
	}

	public boolean isEnabled(int position) {

		Path gPathForPos = getPathForPosition(position);
		return gPathForPos.getPosition() >= 0;
		
	}

	@Override
	public int getItemViewType(int position) {
		return getPathForPosition(position).position < 0 ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	

}
