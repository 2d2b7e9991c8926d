/*
 * Wraps one MZoneReport view in an inflated layout and, when sorting is allowed, lets reports be
 * reordered by dragging them between containers. As a drag enters a container, its drag listener
 * swaps the dragged report with the one it holds. When the drag drops or ends, it makes the
 * dragged report visible again and broadcasts intents so other code can reorder reports or stop
 * dragging.
 */
package com.veldevan.mzoneformanager;

import android.content.Context;
import android.content.Intent;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class MZoneReportContainer<T extends MZoneReport> extends LinearLayout {

	/**
	 * Inner holder found in the inflated layout; reports are only ever added here, never directly
	 * to this LinearLayout.
	 */
	private RelativeLayout rootLayout;
	private MZoneReport report;
	
	/**
	 * Skips inflation, so rootLayout stays null and setReport or removeReport need one of the
	 * other constructors.
	 */
	public MZoneReportContainer(Context context) {
		super(context);
	}
	
	public MZoneReportContainer(Context context, MZoneReport report) {
		this(context, report, false);
	}
	
	/**
	 * Inflation must come first because setReport needs rootLayout. Only with allowSorting does
	 * the report get sorting enabled and this container listen for drags.
	 */
	public MZoneReportContainer(Context context, MZoneReport report, boolean allowSorting) {
		super(context);
		
		inflate(context, R.layout.mzone_report_container, this);
		
		rootLayout = (RelativeLayout)findViewById(R.id.root_layout);
		
		this.setReport(report);

		if(allowSorting) {
			report.enableSorting();
			
			setOnDragListener(new ReportDragListener());
		}
	}
	
	public MZoneReport getReport() {
		return this.report;
	}
	
	public void setReport(MZoneReport report) {
		this.report = report;
		
		//First make sure there are no existing views
		rootLayout.removeAllViews();
		
		// addView needs the report to have no parent, so a report still shown in another container
		// must be removed from it first.
		rootLayout.addView(report);
	}
	
	/**
	 * Detaches the report from the view tree but keeps the field, so getReport still returns it
	 * afterwards.
	 */
	public void removeReport() {
		rootLayout.removeView(report);
	}
	
	class ReportDragListener implements View.OnDragListener {

		@Override
		public boolean onDrag(View view, DragEvent event) {
			switch(event.getAction()) {
				case DragEvent.ACTION_DROP: {
					//Set view back to visible, otherwise the item stays grayed
					MZoneReport dragView = (MZoneReport) event.getLocalState();
					dragView.setVisibility(View.VISIBLE);
					
					//Reorder the reports now that a drop has happened
					Intent reorderReports = new Intent(Constants.INTENT_REORDER_REPORTS);
					
					getContext().sendBroadcast(reorderReports);
					break;
				}
				case DragEvent.ACTION_DRAG_ENDED: {
					//Set view back to visible, otherwise the item stays grayed
					MZoneReport dragView = (MZoneReport) event.getLocalState();
					dragView.setVisibility(View.VISIBLE);
					
					//Stop dragging anything else
					Intent endDrag = new Intent(Constants.INTENT_REPORT_END_DRAG);
					
					getContext().sendBroadcast(endDrag);
					break;
				}
				case DragEvent.ACTION_DRAG_ENTERED: {
					//Retrieve the dragged report
					MZoneReport dragView = (MZoneReport) event.getLocalState();
					
					//Try to get the container that this report was last in (in a different iteration of this method executed on a different container)
					ViewGroup sourceView = (ViewGroup) dragView.getParent().getParent();
					
					//If there are two containers, swap the reports around
					if(view instanceof MZoneReportContainer && sourceView instanceof MZoneReportContainer) {
						
						MZoneReportContainer sourceContainer = (MZoneReportContainer) sourceView;
						MZoneReportContainer targetContainer = (MZoneReportContainer) view;
						MZoneReport targetView = targetContainer.getReport();
						
						//Swap the views
						if(targetContainer != sourceContainer) {
							// Order matters: the dragged report leaves the source first so it can
							// be added to the target. setReport on the target then clears
							// targetView out, so it has no parent when placed in the source.
							sourceContainer.removeReport();
							targetContainer.setReport(dragView);
							sourceContainer.setReport(targetView);
						}
					}
					break;
				}
				default:
					break;
			}
			
			// Returning true for every event, the drag start included, keeps this container
			// receiving the later drag events.
			return true;
		}
		
	}
}
