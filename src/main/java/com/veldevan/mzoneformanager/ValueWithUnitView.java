package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a number next to a unit label. The label is taken from the app's measurement settings.
 */
public class ValueWithUnitView extends LinearLayout {

	public enum UnitOfMeasure {
		none,
		distance,
		speed,
		fluid,
		consumption,
		currency
	}

	private TextView valueView;
	private TextView unitView;
	
	private UnitOfMeasure unitOfMeasure = UnitOfMeasure.none;	

	public ValueWithUnitView(Context context) {
		super(context);
		init(context, null);
	}

	public ValueWithUnitView(Context context, AttributeSet attributes) {
		super(context, attributes);
		init(context, attributes);
	}

	private void init(Context context, AttributeSet attributes)
	{
		inflate(context, R.layout.value_with_unit_view, this);

		valueView = (TextView) findViewById(R.id.value);
		unitView = (TextView) findViewById(R.id.unit);

		valueView.setText("0");
		if(attributes != null)
		{
	        TypedArray a = getContext().obtainStyledAttributes(attributes,R.styleable.ValueWithUnitView);
	        // The unitOfMeasure attribute is an index into UnitOfMeasure, with 0 (none) as default.
	        // The order of the constants must match the attribute values, and an index out of range
	        // throws.
	        int unit = a.getInteger(R.styleable.ValueWithUnitView_unitOfMeasure, 0);
	        setUnitOfMeasure(UnitOfMeasure.values()[unit]);
	        
	        // A colour of 0 means not set. setTextColor then keeps the layout's colours.
	        int textColor = a.getInteger(R.styleable.ValueWithUnitView_textColor, 0);
	        setTextColor(textColor);
	        
	        a.recycle();
		}
        
	}

	public void setTextColor(int textColor) {
		if(textColor != 0) {
			valueView.setTextColor(textColor);
			unitView.setTextColor(textColor);
		}
	}
	
	public void setValue(float value) {
		// Values of zero or less always show no fraction digits: 0 gives "0", -2.4 gives "-2".
		// Grouping and decimal marks follow the default locale.
		String format = "%,.0f"; // use "000,000, with 0 fraction digits
		
		if(value > 0) {
			// unitOfMeasure is set only from layout attributes; without them it stays none.
			switch(unitOfMeasure) {
			// Distance examples: 0.5 gives "0.500", 12.34 gives "12.3", 1234.5 gives "1,235".
			case distance:
				if(value < 1)
					format = "%,.3f";  // use "000,000, with 3 fraction digits
				else if(value < 100)
					format = "%,.1f";  // use "000,000, with 1 fraction digit
				break;
			case currency:
				format = "%,.2f";  // use "000,000, with 2 fraction digits
				break;
			default:
				format = "%,.1f";  // use "000,000, with 1 fraction digit
			}			
		}
		
		valueView.setText(String.format(format, value));
	}
	
	private void setUnitOfMeasure(UnitOfMeasure unitOfMeasure) {

		MyApplication app = MyApplication.getInstance();
		this.unitOfMeasure = unitOfMeasure;

		switch(unitOfMeasure) {
		case distance:
			unitView.setText(app.getDistanceMeasurementUnit().getAbbreviation());
			break;
		case speed:
			unitView.setText(app.getDistanceMeasurementUnit().getSpeedAbbreviation());
			break;
		case fluid:
			unitView.setText(app.getFluidMeasurementUnit().getAbbreviation());
			break;
		case consumption:
			unitView.setText(app.getConsumptionMeasurementUnit());
			break;
		case currency:
			unitView.setText(app.getCurrency());
			break;
		// With no unit, the label keeps its text from the layout.
		case none:
			break;
		}
	}
}
