/*
 * Feeds a grid with report containers that already exist as views, so position, item and view all
 * refer to the same list entry and the id is just the position.
 */
package com.veldevan.mzoneformanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Grid adapter over report containers: each item is its own container view.
 */
public class ReportGridAdapter extends BaseAdapter {

	private ArrayList<MZoneReportContainer> reports;

	public ReportGridAdapter(ArrayList<MZoneReportContainer> reports) {
		this.reports = reports;
	}

	@Override
	public int getCount() {
		return reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The container itself is returned and convertView is never used, since each position owns
		// its one view.
		return reports.get(position);
	}
}
