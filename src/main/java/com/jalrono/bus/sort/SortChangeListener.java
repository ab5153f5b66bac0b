/*
 * Handles the sort radio group. The checked button's id is mapped to a sort key stored on the
 * activity's sortState, and the activity is then asked to re-sort.
 */
package com.jalrono.bus.sort;

import android.widget.RadioGroup;

import com.jalrono.bus.BusResultActivity;
import com.jalrono.bus.R;

public final class SortChangeListener implements RadioGroup.OnCheckedChangeListener {
	private BusResultActivity activity;
	public SortChangeListener(BusResultActivity activity){
		this.activity = activity;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.busSortDeparture:
			System.out.println("click on departure sort");
			activity.sortState.sortKey = "Departure";
			break;
		case R.id.busSortDuration:
			System.out.println("click on duration sort");
			activity.sortState.sortKey = "Duration";
			break;
		// The price case falls through to default, so price and any id not listed above both set
		// "Price".
		case R.id.busSortPrice:
			System.out.println("click on price sort");
		default:
			activity.sortState.sortKey = "Price";
			break;
		}
		// Re-sorting runs on every checked change, even when the key stays the same.
		activity.applySort();
	}
}
