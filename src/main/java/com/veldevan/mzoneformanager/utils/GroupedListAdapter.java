/*
 * Joins several adapters into one list, each preceded by a header row showing its caption.
 * Positions are flat: a section takes one header slot plus its adapter's count. getItem and
 * getView walk the sections, subtracting that size until the position falls inside one. A header
 * is told apart from a row by its item being a String, which also leaves headers disabled.
 */
package com.veldevan.mzoneformanager.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldevan.mzoneformanager.R;

import java.util.ArrayList;

/**
 * A list of sections: each a header row with its caption, then the rows of the section's adapter.
 */
public class GroupedListAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ROW = 1;

	private Context context;
	private int headerLayoutId;
	/**
	 * captions and sections are parallel lists, kept aligned by addSection.
	 */
	private ArrayList<String> captions = new ArrayList<String>();
	private ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public GroupedListAdapter(Context context, int headerLayoutId) {
		this.context = context;
		this.headerLayoutId = headerLayoutId;
	}

	public void addSection(String caption, Adapter adapter) {
		captions.add(caption);
		sections.add(adapter);
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Adapter section : sections)
			count += section.getCount() + 1;
		return count;
	}

	// Returns the caption for a header, else the section's item.
	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0)
				return captions.get(i);
			// Example: with sections of 2 and 3 rows, position 4 is not 0 and exceeds 2, so it
			// becomes 4 - 3 = 1 in the second section, which is that section's item 0.
			if (position <= sections.get(i).getCount())
				return sections.get(i).getItem(position - 1);
			position -= sections.get(i).getCount() + 1;
		}
		// A position past the last section gives null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// This relies on section items not being Strings, since a String row would count as a
		// header.
		return getItem(position) instanceof String ? TYPE_HEADER : TYPE_ROW;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ROW;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			if (position == 0) {
				View header = convertView != null ? convertView : LayoutInflater.from(context).inflate(headerLayoutId, parent, false);
				((TextView)header.findViewById(R.id.list_header_title)).setText(captions.get(i));
				return header;
			}
			if (position <= sections.get(i).getCount())
				return sections.get(i).getView(position - 1, convertView, parent);
			position -= sections.get(i).getCount() + 1;
		}
		return null;
	}
}
