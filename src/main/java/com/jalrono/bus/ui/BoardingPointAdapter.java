/*
 * Renders the rows of a boarding-point list. Each PickupPoint becomes a row showing its time as
 * HH:mm and its locality, with a check icon visible only on the row whose pickup id matches the id
 * given at construction. Rows are recycled through convertView, so each call sets the texts and
 * the icon visibility again.
 */
package com.jalrono.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.bus.R;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;

import java.util.List;

public final class BoardingPointAdapter extends
		ArrayAdapter<PickupPoint> {

	private Activity activity;
	private List<PickupPoint> points;
	/**
	 * Fixed when the adapter is built. A null or empty value means no row shows the icon.
	 */
	private String selectedPickUpId;

	public BoardingPointAdapter(Activity activity, int textViewResourceId,
			List<PickupPoint> points,String selectedPickUpId) {

		super(activity, textViewResourceId, points);
		this.activity = activity;
		this.selectedPickUpId = selectedPickUpId;
		this.points = points;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		// A recycled row is reused as it is; the layout is inflated only when no row is passed in.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.boarding_points_row, null);
		}

		PickupPoint pp = points.get(position);

		if (pp != null) {

			view.findViewById(R.id.time_container);
			TextView boarding_time_view = (TextView) view
					.findViewById(R.id.boarding_depart_time);
			boarding_time_view.setTypeface(Typefaces.getRegular());

			// A null time, such as one left unset, shows "NA" instead of a formatted time.
			if (pp.getTime() != null) {

				boarding_time_view.setText(BusUtils.formatDate(
						pp.getTime(), "HH:mm"));

			} else {
				boarding_time_view.setText("NA");
			}

			view.findViewById(R.id.bp_container);
			TextView bp_view = (TextView) view
					.findViewById(R.id.boarding_point_name);
			bp_view.setTypeface(Typefaces.getRegular());

			if (BusUtils.isNotEmpty(pp.getLocality())) {
				bp_view.setText(pp.getLocality());
			} else {
				bp_view.setText("NA");
			}
			// Both branches set the visibility because a recycled row may still show the icon from
			// an earlier item. INVISIBLE keeps the icon's space in the layout. The match ignores
			// case, so "ab12" matches "AB12".
			if (!StringUtils.isEmpty(selectedPickUpId)&&pp.getPickUpId().equalsIgnoreCase(selectedPickUpId)) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.iv_action_selected);
				iv.setVisibility(View.VISIBLE);

			} else {

				ImageView iv = (ImageView) view
						.findViewById(R.id.iv_action_selected);
				iv.setVisibility(View.INVISIBLE);
			}

		}

		return view;
	}
}
