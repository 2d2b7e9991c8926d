/*
 * Feeds a date-range spinner. In the closed spinner, the CUSTOM entry shows its real dates, taken
 * either from a saved favourite report or from the application's custom range, and every other
 * entry shows its label. Each dropdown row shows the label together with its resolved date text.
 * Callers set favouriteReportId before the spinner draws to choose where the custom dates come
 * from.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DateRangeArrayAdapter extends ArrayAdapter<ReportParameters.ReportDateRange>
{
	private Context context;
	private int resource;
	private ReportParameters.ReportDateRange[] data = null;
	/**
	 * Above zero, the CUSTOM entry reads its dates from that favourite report's row; zero or
	 * below, it reads the application-wide custom range.
	 */
	public int favouriteReportId;

	public DateRangeArrayAdapter(Context context, int resource, ReportParameters.ReportDateRange[] data)
	{
		super(context, resource, data);
		this.context = context;
		this.resource = resource;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// Reuses a recycled row when the spinner passes one and inflates only when it does not.
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(resource, parent, false);
		}

		// The cast requires the root of the layout given as resource to be a TextView.
		TextView textView = (TextView) view;
		if (data[position] == ReportParameters.ReportDateRange.CUSTOM)
		{
			DateTime startDate;
			DateTime endDate;
			if (favouriteReportId > 0)
			{
				// Reads the single favourite row and disposes the table before using its dates.
				FavouriteReportsTable table = new FavouriteReportsTable(getContext());
				FavouriteReport favourite = table.get(favouriteReportId);
				table.dispose();
				startDate = favourite.StartDate;
				endDate = favourite.EndDate;
			}
			else
			{
				MyApplication application = MyApplication.getInstance();
				 startDate = application.getReportCustomStartDate();
				 endDate = application.getReportCustomEndDate();
			}
			
			// Both ends are cut to midnight, so only the calendar day counts: a start of 09:00 and
			// an end of 17:00 on the same day show one date, while different days show "start -
			// end".
			if (startDate.toDateMidnight().equals(endDate.toDateMidnight()))
			{
				textView.setText(startDate.toString(DateTimeFormat.mediumDate()));
			}
			else
			{
				textView.setText(startDate.toString(DateTimeFormat.mediumDate()) + " - " + endDate.toString(DateTimeFormat.mediumDate()));				
			}
		}
		else
		{
			textView.setText(data[position].getLabel(context));
		}

		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// The dropdown uses its own fixed two-line layout, not the resource passed to the
			// constructor.
			view = inflater.inflate(R.layout.date_range_spinner_dropdown_item, parent, false);
		}

		TextView text = (TextView) view.findViewById(R.id.date_range_label);
		text.setText(data[position].getLabel(getContext()));

		TextView actualDateRange = (TextView) view.findViewById(R.id.actual_date_range);		
		actualDateRange.setText(data[position].getActualDateLabel(getContext()));
		
		return view;
	}
}
