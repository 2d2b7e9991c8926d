/*
 * Rebuilds a report view from the intent's report type, parameters and favourite flags, places it
 * in the scroll container and shows it. It then serves the options menu: forced refresh, PNG
 * sharing, and adding or removing the report as a favourite. report.favouriteReportId is the
 * shared state: above zero means stored as a favourite, which picks the visible menu item. Add and
 * remove write that id before invalidateOptionsMenu redraws the menu.
 */
package com.veldevan.mzoneformanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.veldevan.mzoneformanager.apiclient.ResponseMode;
import com.veldevan.mzoneformanager.dal.FavouriteReportsTable;
import com.veldevan.mzoneformanager.entities.FavouriteReport;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A report full screen, opened from its tile, with refresh, share and favourite actions.
 */
public class ChartActivity extends Activity {

	private MZoneReport report;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);

		Intent intent = getIntent();
		ReportType reportType = (ReportType)intent.getSerializableExtra("reportType");
		report = reportType.getReportObject(this, true);
		// The id defaults to 0 when the extra is absent, which the menu treats as not a favourite.
		report.favouriteReportId = intent.getIntExtra(Constants.EXTRA_FAVOURITE_REPORT_ID, 0);
		report.isDashboard = intent.getBooleanExtra("isDashboard", false);
		report.reportParameters = (ReportParameters)intent.getSerializableExtra("reportParameters");
		report.reportTitle = reportType.getDefaultTitle(this);
		// A dashboard report replaces the type's default title with the one in its stored
		// favourite row, looked up by the id read above.
		if (report.isDashboard) {
			FavouriteReportsTable table = new FavouriteReportsTable(this);
			report.reportTitle = table.get(report.favouriteReportId).Title;
			table.dispose();
		}
		report.setFullScreenMode();
		((ViewGroup)findViewById(R.id.root_scroll)).addView(report);
		setTitle(report.reportTitle);

		report.showReport();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the activity's destruction on to the report view it created.
		report.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.chart, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Example: a report opened with no favourite id has 0, so only add shows; once an insert
		// returns, say, 3, only remove shows.
		boolean isFavourite = report.favouriteReportId > 0;
		menu.findItem(R.id.action_favourite_add).setVisible(!isFavourite);
		menu.findItem(R.id.action_favourite_remove).setVisible(isFavourite);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_refresh_report:
			Toast.makeText(this, R.string.updating_report, Toast.LENGTH_SHORT).show();
			// Reuses the parameters the report already holds but asks for a fresh response instead
			// of a cached one.
			report.showReport(report.reportParameters, ResponseMode.FORCE_REFRESH);
			return true;

		case R.id.action_share_report:
			shareReport();
			return true;

		case R.id.action_favourite_add:
			FavouriteReport favourite = new FavouriteReport(report.reportParameters);
			favourite.ReportType = report.reportType;
			FavouriteReportsTable table = new FavouriteReportsTable(this);
			// The new row id is kept on the report so that the menu state and a later removal
			// refer to it.
			report.favouriteReportId = table.insert(favourite);
			table.dispose();
			Toast.makeText(this, R.string.toast_report_added_to_favourites, Toast.LENGTH_SHORT).show();
			// Makes the system call onPrepareOptionsMenu again, swapping add for remove.
			invalidateOptionsMenu();
			return true;

		case R.id.action_favourite_remove:
			new AlertDialog.Builder(this).setMessage(R.string.remove_report_confirmation)
					.setNegativeButton(R.string.button_cancel, null)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Nothing is deleted unless the user confirms.
							removeFavourite();
						}
					}).create().show();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void removeFavourite() {
		FavouriteReportsTable table = new FavouriteReportsTable(this);
		table.delete(report.favouriteReportId);
		table.dispose();

		// The broadcast carries the deleted id so that screens showing this favourite can drop it;
		// it is read here, before the reset below.
		Intent removeIntent = new Intent(Constants.INTENT_REMOVE_REPORT);
		removeIntent.putExtra("id", report.favouriteReportId);
		sendBroadcast(removeIntent);
		Toast.makeText(this, R.string.toast_favourite_report_removed, Toast.LENGTH_SHORT).show();

		// Reset to 0 so the menu offers add again.
		report.favouriteReportId = 0;
		invalidateOptionsMenu();
	}

	// Hands a PNG of the report to a share target chosen by the user.
	private void shareReport() {
		try {
			// Every share overwrites the same file name in the external cache directory.
			File file = new File(getExternalCacheDir(), "report.png");
			FileOutputStream out = new FileOutputStream(file);
			report.getReportBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();

			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/png");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			startActivity(Intent.createChooser(share, getString(R.string.title_share_report)));
		} catch (Exception e) {
			Toast.makeText(this, R.string.toast_report_sharing_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
