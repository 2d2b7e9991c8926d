/*
 * Shows a duration given in seconds as an hours number and a minutes number, each beside its own
 * unit label, all inflated from a layout into this LinearLayout. init finds the four text views
 * and applies optional XML styling. setValue then hides the hours pair for durations under an hour
 * and shows it otherwise.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HoursMinutesView extends LinearLayout
{
	private TextView timeHours;
	private TextView timeUnitHours;
	private TextView timeMinutes;
	private TextView timeUnitMinutes;

	public HoursMinutesView(Context context)
	{
		super(context);
		init(context, null);
	}

	public HoursMinutesView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		inflate(context, R.layout.hours_minutes_view, this);

		timeHours = (TextView)findViewById(R.id.time_hours);
		timeUnitHours = (TextView)findViewById(R.id.time_unit_hours);
		timeMinutes = (TextView)findViewById(R.id.time_minutes);
		timeUnitMinutes = (TextView)findViewById(R.id.time_unit_minutes);
		// Minutes start at zero so the view shows a value before setValue is first called.
		timeMinutes.setText("0");

		if (attrs != null)
		{
			// A text appearance goes only to the two number views, while a color applies to both
			// numbers and both unit labels.
			TypedArray textAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.ValueWithUnitView);
			int textAppearance = textAttrs.getResourceId(R.styleable.ValueWithUnitView_textAppearance, 0);
			if (textAppearance != 0)
			{
				timeHours.setTextAppearance(getContext(), textAppearance);
				timeMinutes.setTextAppearance(getContext(), textAppearance);
			}
			int textColor = textAttrs.getInteger(R.styleable.ValueWithUnitView_textColor, 0);
			if (textColor != 0)
			{
				timeUnitHours.setTextColor(textColor);
				timeHours.setTextColor(textColor);
				timeMinutes.setTextColor(textColor);
				timeUnitMinutes.setTextColor(textColor);
			}
			textAttrs.recycle();
		}
	}

	public void setValue(long seconds)
	{
		// Seconds are cut down to whole minutes, so 3725 seconds gives 62 minutes, shown as hours
		// 1 and minutes 2; anything under 60 seconds shows 0 minutes.
		long minutes = seconds / 60;
		if (minutes < 60)
		{
			timeUnitHours.setVisibility(View.GONE);
			timeHours.setVisibility(View.GONE);

			timeMinutes.setText(String.valueOf(minutes));
		}
		else
		{
			timeUnitHours.setVisibility(View.VISIBLE);
			timeHours.setVisibility(View.VISIBLE);

			// Hours use the locale's digit grouping, so 90000 minutes gives 1500 hours, shown as
			// "1,500" in an English locale.
			timeHours.setText(String.format("%,d", minutes / 60));
			timeMinutes.setText(String.valueOf(minutes % 60));
		}
	}
}
