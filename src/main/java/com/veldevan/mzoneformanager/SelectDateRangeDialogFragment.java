/*
 * Shows a dialog with two date pickers for choosing a report date range, seeded from the public
 * startDate and endDate fields or, when those are null, from the custom range stored in
 * MyApplication. The OK button's handler is attached only after the dialog is shown, so that a
 * start after the end reveals an error view and keeps the dialog open. A valid range goes to
 * DialogListener with the start at 00:00:00 and the end at 23:59:59. Cancel calls
 * onDialogNegativeClick and then cancels the dialog.
 */
package com.veldevan.mzoneformanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import org.joda.time.DateTime;

public class SelectDateRangeDialogFragment extends DialogFragment {

	public interface SelectDateRangeDialogListener
	{
		void onDialogPositiveClick(DateTime startDate, DateTime endDate);
		void onDialogNegativeClick();
	}

	/**
	 * Receives the chosen range or the cancel. When it is null, OK dismisses without checking the
	 * range and Cancel only cancels.
	 */
	public SelectDateRangeDialogListener DialogListener;
	public DateTime startDate;
	public DateTime endDate;

	private DatePicker startPicker;
	private DatePicker endPicker;
	private AlertDialog dialog;
	private View view;
	private View errorMessage;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());		

		view = getActivity().getLayoutInflater().inflate(R.layout.dialog_select_date_range, null);
		startPicker = (DatePicker)view.findViewById(R.id.custom_start_date);
		endPicker = (DatePicker)view.findViewById(R.id.custom_end_date);
		errorMessage = view.findViewById(R.id.error_message);
		
		MyApplication app = MyApplication.getInstance();
		
		if(startDate == null) 
			startDate = app.getReportCustomStartDate();
		// Joda months run 1 to 12 while DatePicker months run 0 to 11, hence the -1; March (3)
		// becomes 2.
		startPicker.updateDate(startDate.year().get(), startDate.monthOfYear().get() -1, startDate.dayOfMonth().get());

		if(endDate == null)
			endDate = app.getReportCustomEndDate();
		endPicker.updateDate(endDate.year().get(), endDate.monthOfYear().get() -1, endDate.dayOfMonth().get());
		
		builder.setView(view)
		.setTitle(R.string.title_custom_date_range)
		.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int id) {				
				// we won't use this click listener but have to implement it so we get
				// the button created on which we can add later an event listener
				// to avoid automatic dismiss for the the wrong date range
			}
		})
		.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int id) {
				if(DialogListener != null)
					DialogListener.onDialogNegativeClick();
				SelectDateRangeDialogFragment.this.getDialog().cancel();
			}
		});

		dialog = builder.create();

		// The positive button can be fetched only once the dialog is shown. A View listener set on
		// it replaces the builder's dismissing handler, so returning early keeps the dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				Button b = SelectDateRangeDialogFragment.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(DialogListener != null) {
							// The +1 converts the picker month back to Joda's numbering. The start
							// is set to midnight and the end to 23:59:59 so the whole end day is
							// included; the same day picked twice gives 00:00:00 to 23:59:59,
							// which passes the check below.
							DateTime startDate = new DateTime(startPicker.getYear(), startPicker.getMonth() + 1, startPicker.getDayOfMonth(), 0, 0, 0);
							DateTime endDate = new DateTime(endPicker.getYear(), endPicker.getMonth() + 1, endPicker.getDayOfMonth(), 23, 59, 59);						
							// With these times, this holds only when the start day is later than
							// the end day.
							if(startDate.isAfter(endDate)) {
								errorMessage.setVisibility(View.VISIBLE);
								return;
							}
							DialogListener.onDialogPositiveClick(startDate, endDate);
						}
						// Reached when no listener is set, or after the listener has received a
						// valid range.
						SelectDateRangeDialogFragment.this.dialog.dismiss();
					}
				});
			}
		});

		return dialog;
	}

}
