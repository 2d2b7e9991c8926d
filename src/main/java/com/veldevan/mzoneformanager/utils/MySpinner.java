/*
 * Makes reselecting the current item notify a listener: the listener is kept, and setSelection
 * calls it directly when given the position already selected.
 */
package com.veldevan.mzoneformanager.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose listener also hears a selection of the item that is already selected.
 */
public class MySpinner extends Spinner {

	private OnItemSelectedListener listener;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
		this.listener = listener;
		// The listener is also registered in the usual way, so real changes still reach it through
		// the Spinner.
		setOnItemSelectedListener(listener);
	}

	@Override
	public void setSelection(int position) {
		// This is checked before the call, since afterwards the position always matches.
		boolean unchanged = position == getSelectedItemPosition();
		super.setSelection(position);
		// the Spinner tells its listener of changes only
		if (unchanged && listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
