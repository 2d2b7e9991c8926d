/*
 * Base view for one report tile that loads its data in the background and switches among loading,
 * content and error panels. showReport sets the title and the date range and vehicle group line,
 * then picks either the full loading panel or a small update spinner. It then starts
 * GetReportDataTask, which looks up a matching favourite, calls the subclass's GetReportData off
 * the UI thread and passes the result to ShowReportData on the UI thread. The same view serves as
 * a square tile or, in full-screen mode, as a chart page with a parameters panel. A broadcast
 * receiver registered in the constructor needs onDestroy to unregister it.
 */
package com.veldevan.mzoneformanager;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.apiclient.ServiceResponse;
import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.dal.VehicleGroupsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;
import com.veldevan.mzoneformanager.entities.VehicleGroup;
import com.veldevan.mzoneformanager.utils.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public abstract class MZoneReport extends LinearLayout
{
	protected ReportType reportType;
	private TextView labelReportTitle;
	protected LinearLayout reportDataView;
	private View progressView;
	private View reportView;
	private View errorView;
	private TextView errorMessage;
	public Context context;
	public ReportParameters reportParameters;
	/**
	 * Filled in by the background task for non-dashboard reports and passed on when the tile is
	 * clicked.
	 */
	public int favouriteReportId;
	public boolean isDashboard;
	public boolean isFullScreen;
	public String reportTitle;
	protected String defaultReportTitle;
	protected View exportView;
	/**
	 * Starts at LOADING; UPDATING means data is already shown while newer data loads in the
	 * background.
	 */
	private ReportStatus reportStatus;
	/**
	 * Makes the square sizing run only once.
	 */
	private boolean isViewResized;
	private boolean parametersViewInitialized;
	private BroadcastReceiver refreshBroadcastReceiver;
	/**
	 * Position of the last touch-down, used as the drag shadow's touch point; null until the first
	 * touch.
	 */
	private Point touchPoint;

	private TextView lastUpdated;
	private ProgressBar updateProgress;
	private ProgressBar updateProgressSmall;
	private TextView reportPreferences;
	private View reportParamsLayout;
	private VehicleGroup vehicleGroup;
	private ReportParametersView reportParametersView;
	private RelativeLayout rootLayout;
	private ImageView starImage;
	private TextView refreshReportOnError;

	public MZoneReport(Context context)
	{
		super(context);
		inflate(context, R.layout.mzone_report, this);
		setBackgroundResource(R.drawable.report_selector);
		reportStatus = ReportStatus.LOADING;

		labelReportTitle = (TextView)findViewById(R.id.report_title);
		reportDataView = (LinearLayout)findViewById(R.id.report_data_view);
		progressView = findViewById(R.id.progress);
		reportView = findViewById(R.id.report);
		errorView = findViewById(R.id.error);
		errorMessage = (TextView)findViewById(R.id.error_message);
		lastUpdated = (TextView)findViewById(R.id.last_updated);
		updateProgress = (ProgressBar)findViewById(R.id.update_progress);
		updateProgressSmall = (ProgressBar)findViewById(R.id.update_progress_small);
		reportPreferences = (TextView)findViewById(R.id.report_preferences);
		reportParamsLayout = findViewById(R.id.report_params_layout);
		reportParametersView = (ReportParametersView)findViewById(R.id.report_parameters);
		starImage = (ImageView)findViewById(R.id.star_image);
		rootLayout = (RelativeLayout)findViewById(R.id.root_layout);

		// Opens ChartActivity with this report's favourite id, type and parameters.
		setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setSelected(true);
				
				Intent i = new Intent(getContext(), ChartActivity.class);
				i.putExtra(Constants.EXTRA_FAVOURITE_REPORT_ID, favouriteReportId);
				i.putExtra("isDashboard", isDashboard);
				i.putExtra("reportType", reportType);
				i.putExtra("reportParameters", reportParameters);
				getContext().startActivity(i);
			}
		});
		
		refreshReportOnError = (TextView)findViewById(R.id.refresh_report_on_error);
		refreshReportOnError.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				// Only the error state reacts to this link, and it forces a refresh with the
				// current parameters.
				if (reportStatus == ReportStatus.ERROR)
				{
					showReport(reportParameters, ResponseMode.FORCE_REFRESH);
				}
			}
		});
		

		// height should be same as width
		ViewTreeObserver vto = rootLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Sets the height to the measured width once, then removes the listener;
				// full-screen mode is skipped because setFullScreenMode fills the parent in both
				// directions.
				if (! isFullScreen && ! isViewResized)
				{
					isViewResized = true;
					rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getMeasuredWidth()));
					ViewTreeObserver vto = rootLayout.getViewTreeObserver();
					vto.removeGlobalOnLayoutListener(this);
				}
			}
		});
		
		// report update broadcast receiver
		refreshBroadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A broadcast without the extra counts as changed parameters, which rebuilds them
				// from application state; false re-runs the current parameters with a forced
				// refresh.
				boolean parametersChanged = intent.getBooleanExtra(Constants.EXTRA_PARAMETERS_CHANGED, true);
				if (parametersChanged)
				{
					ReportParameters params = new ReportParameters(MyApplication.getInstance());
					showReport(params);
				}
				else
				{
					showReport(reportParameters, ResponseMode.FORCE_REFRESH);
				}
			}
		};
		// Registered on the context, so onDestroy must be called or the receiver stays registered
		// after the view is gone.
		getContext().registerReceiver(refreshBroadcastReceiver, new IntentFilter(Constants.INTENT_UPDATE_REPORT));

	}

	public void onDestroy()
	{	
		getContext().unregisterReceiver(refreshBroadcastReceiver);
	}
	
	public Bitmap getReportBitmap()
	{
		// The export view is captured if a subclass set one, otherwise the data view; the drawing
		// cache is enabled when it is requested.
		if (exportView != null)
		{
			exportView.setDrawingCacheEnabled(true);
			return exportView.getDrawingCache();
		}
		else
		{
			reportDataView.setDrawingCacheEnabled(true);
			return reportDataView.getDrawingCache();
		}
	}

	/**
	 * Allows the report to be dragged.
	 */
	public void enableSorting()
	{
		setOnLongClickListener(new ReportLongClickListener());
		setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Masking drops the pointer index bits, so only the action itself is compared.
				if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
				{
					// remember the touch position, used as offset of the drag shadow
					touchPoint = new Point((int)event.getX() , (int)event.getY());
				}

				// Returning false leaves the event to the click and long-click handling.
				return false;
			}
		});
	}

	public void setFullScreenMode()
	{
		isFullScreen = true;
		setBackgroundResource(R.drawable.white);
		setPadding(4, 4, 4, 4);
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOnClickListener(null);
		labelReportTitle.setVisibility(GONE);
		
		if (isDashboard)
		{
			starImage.setVisibility(VISIBLE);
		}
		lastUpdated.setVisibility(VISIBLE);
	}

	public void showReport()
	{
		showReport(reportParameters, ResponseMode.AUTO);
	}

	public void showReport(ReportParameters parms)
	{
		showReport(parms, ResponseMode.AUTO);
	}
	
	public void showReport(ReportParameters parms, ResponseMode responseMode)
	{
		// Dashboard tiles show their own title; other reports show the default one.
		labelReportTitle.setText(isDashboard ? reportTitle : defaultReportTitle);

		// Compared before the field is overwritten; parms must be non-null because equals is
		// called on it.
		boolean paramsChanged = !parms.equals(reportParameters);
		reportParameters = parms;

		// get report preferences text
		if (isFullScreen || isDashboard)
		{
			VehicleGroupsTable table = new VehicleGroupsTable(getContext());
			vehicleGroup = table.get(reportParameters.VehicleGroupId);
			table.dispose();

			String dateRange = "";
			if (parms.DateRange == ReportParameters.ReportDateRange.CUSTOM)
			{
				// A custom range within one day shows a single date; otherwise it shows "start -
				// end" in medium date format.
				if (parms.StartDate.toDateMidnight().equals(parms.EndDate.toDateMidnight()))
					dateRange = parms.StartDate.toString(DateTimeFormat.mediumDate());
				else
					dateRange = parms.StartDate.toString(DateTimeFormat.mediumDate()) + " - " +
						parms.EndDate.toString(DateTimeFormat.mediumDate());
			}
			else
			{
				dateRange = parms.DateRange.getLabel(getContext());
			}
			// A group missing from the local table gets the unknown-group label.
			String vehicleGroupDescription = vehicleGroup == null ? getResources().getString(R.string.label_unknown_vehicle_group) : vehicleGroup.Description;
			String reportSettingsLabel =  dateRange + "  |  " + vehicleGroupDescription;
			
			if (isFullScreen)
			{
				// The parameters view is set up only once, and only for dashboard reports in full
				// screen.
				if (isDashboard && !parametersViewInitialized)
				{
					parametersViewInitialized = true;
					reportParametersView.setFavouriteParameters(this, parms);
				}
				reportParamsLayout.setVisibility(VISIBLE);
			}
			else
			{
				reportPreferences.setText(reportSettingsLabel);
				reportPreferences.setVisibility(VISIBLE);
			}
		}

		// If data is already shown and the parameters are the same, the content stays visible with
		// a spinner. In every other case, such as a first load, an error, changed parameters or an
		// update still running, the view switches to the loading panel.
		if (reportStatus == ReportStatus.SUCCESS && ! paramsChanged)
		{
			if (isFullScreen)
			{
				updateProgress.setVisibility(VISIBLE);
			}
			else
			{
				updateProgressSmall.setVisibility(VISIBLE);
			}
			reportStatus = ReportStatus.UPDATING;
		}
		else
		{
			showProgress(ReportStatus.LOADING);
		}

		// start new task to get data in the background
		GetReportDataTask task = new GetReportDataTask();
		// Each call starts a new task without cancelling earlier ones, so results are shown in the
		// order the tasks finish.
		task.execute(responseMode);
	}

	protected abstract ServiceResponse GetReportData(ResponseMode responseMode);

	protected abstract void ShowReportData(ServiceResponse response);
	
	public class GetReportDataTask extends AsyncTask<ResponseMode, Void, ServiceResponse>
	{
		@Override
		protected ServiceResponse doInBackground(ResponseMode... params)
		{
			// If no mode is passed, the task forces a refresh.
			ResponseMode responseMode = params.length > 0 ? params[0] : ResponseMode.FORCE_REFRESH;
			
			// try to automatically get saved favourite report
			if (!isDashboard)
			{
				// Looks up a saved favourite with the same parameters and report type; this
				// database read runs here, off the UI thread.
				FavouriteReport fr = new FavouriteReport(reportParameters);
				fr.ReportType = reportType;
				FavouriteReportsTable table = new FavouriteReportsTable(getContext());
				favouriteReportId = table.getLike(fr);
				table.dispose();
			}

			// get report data and return
			return GetReportData(responseMode);
		}

		@Override
		protected void onPostExecute(ServiceResponse response)
		{
			if (response.isSuccess())
			{
				// The data is refreshed when it is older than the expiry and the report's end date
				// is more than a day after the fetch time. For example, data fetched 30 hours ago
				// for a range ending now qualifies, because the end is 6 hours past fetch time
				// plus one day. The old data is still shown below while the new task runs.
				if (response.time.isBefore(DateTime.now().minusHours(Constants.REPORT_EXPIRES_AFTER_HOURS)) && reportParameters.EndDate.isAfter(response.time.plusDays(1)))
				{
					// force refresh, if report is older than 6 hours and the end date lies more than a day after it
					GetReportDataTask task = new GetReportDataTask();
					task.execute(ResponseMode.FORCE_REFRESH);
				}
				
				ShowReportData(response); // i.e. show chart or table
				lastUpdated.setText(getResources().getString(R.string.label_updated) + DateHelper.dateTimeToString(response.time));
				// This moves an UPDATING report back to SUCCESS, and the lines after it hide both
				// spinners.
				showProgress(ReportStatus.SUCCESS);
				updateProgress.setVisibility(GONE);
				updateProgressSmall.setVisibility(GONE);
			}
			else
			{
				errorMessage.setText(response.getErrorMessage());
				showProgress(ReportStatus.ERROR);
			}
		}

		@Override
		protected void onCancelled()
		{
			// An empty message still shows the error panel, so the refresh link can reload the
			// report.
			errorMessage.setText("");
			showProgress(ReportStatus.ERROR);
		}
	}

	private void showProgress(ReportStatus status)
	{
		// Called only with LOADING, SUCCESS or ERROR; UPDATING is set directly in showReport so
		// the visible panel stays as it is.
		reportStatus = status;

		progressView.setVisibility(status.equals(ReportStatus.LOADING) ? View.VISIBLE : View.GONE);
		reportView.setVisibility(status.equals(ReportStatus.SUCCESS) ? View.VISIBLE : View.GONE);
		errorView.setVisibility(status.equals(ReportStatus.ERROR) ? View.VISIBLE : View.GONE);
	}

	private static enum ReportStatus
	{
		LOADING, SUCCESS, ERROR, UPDATING
	}

	/**
	 * Drag shadow builder for reports.
	 */
	protected class ReportDragShadowBuilder extends View.DragShadowBuilder
	{
		/**
		 * The grab point inside the shadow, so the shadow stays under the finger where the drag
		 * began.
		 */
		private Point offset;

		public ReportDragShadowBuilder()
		{
			super();
		}

		public ReportDragShadowBuilder(View v, Point offset)
		{
			super(v);
			this.offset = offset;
		}

		@Override
		public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint)
		{
			View v = getView();
			int width = v.getWidth();
			int height = v.getHeight();

			// The shadow is the same size as the dragged view.
			outShadowSize.set(width, height);
			outShadowTouchPoint.set(offset.x, offset.y);
		}
	}

	/**
	 * Listener for the long click event on each report.
	 */
	private final class ReportLongClickListener implements View.OnLongClickListener
	{
		public boolean onLongClick(View view) // when user long-clicks on a report
		{
			// start dragging
			Intent i = new Intent(Constants.INTENT_REPORT_START_DRAG);
			// A broadcast announces the drag before it starts.
			getContext().sendBroadcast(i);

			// The clip holds nothing; the dragged view itself is passed as local state for the
			// drop handling.
			ClipData data = ClipData.newPlainText("", ""); // empty
			ReportDragShadowBuilder shadowBuilder = new ReportDragShadowBuilder(view, touchPoint);
			view.startDrag(data, shadowBuilder, view, 0);
			// The view stays hidden while its shadow is moved.
			view.setVisibility(View.INVISIBLE); // hide view (which will be dropped later)

			return true;
		}
	}

}
