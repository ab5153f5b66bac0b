/*
 * Turns each BusListItem into a row of the bus search results. A row shows the departure and
 * arrival times, operator, fare, bus types, provider text and total journey length. Views are
 * recycled through convertView, and every field is rewritten on each call so no old values stay.
 */
package com.jalrono.bus.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrono.bus.R;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.lib.utils.Typefaces;

import java.util.ArrayList;

public final class BusListAdapter extends ArrayAdapter<BusListItem> {

	private Activity activity;
	private ArrayList<BusListItem> items;

	public BusListAdapter(Activity activity, int textViewResourceId, ArrayList<BusListItem> items) {

		super(activity, textViewResourceId, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.bus_list_row, null);
		}

		BusListItem item = items.get(position);

		if (item != null) {
			TextView timeView = (TextView) v.findViewById(R.id.row_depart_time);
			timeView.setTypeface(Typefaces.getRegular());
			
			// Equal departure and arrival Dates show a single time. Otherwise the row shows a
			// range such as "21:30 - 06:15".
			if(!item.getDepartureTime().equals(item.getArrivalTime())){
				timeView.setText(BusUtils.formatDate(item.getDepartureTime(),
				"HH:mm")+" - "+BusUtils.formatDate(item.getArrivalTime(),
				"HH:mm"));
			}else{
				timeView.setText(BusUtils.formatDate(item.getDepartureTime(),
				"HH:mm"));
			}

			TextView operatorView = (TextView) v.findViewById(R.id.row_operator_name);
			operatorView.setTypeface(Typefaces.getLight());
			operatorView.setText(item.getBusOperator());

			TextView fareView = (TextView) v.findViewById(R.id.row_fare_bus);
			fareView.setTypeface(Typefaces.getLight());
			// The fare is turned to text and placed into the price_detail_sample format string.
			fareView.setText(String.format(activity.getString(R.string.price_detail_sample), Integer.toString(item.getFare())));

			TextView busTypeView = (TextView) v.findViewById(R.id.row_bus_type);
			busTypeView.setTypeface(Typefaces.getLight());
			busTypeView.setText(item.getBusTypesAsString());

			TextView providerView = (TextView) v.findViewById(R.id.provider_name);
			providerView.setTypeface(Typefaces.getRegular());
			// One or no provider shows just the URL. More adds a count of the rest, so three
			// providers give "<url> and 2 other".
			if (item.getNoOfProviders() <= 1)
				providerView.setText(item.getProviderUrl());
			else
				providerView.setText(item.getProviderUrl() + " and " + (item.getNoOfProviders() - 1) + " other");

			TextView durationView = (TextView) v.findViewById(R.id.row_duration);
			durationView.setTypeface(Typefaces.getRegular());

			// The minutes are split into hours and leftover minutes, and each day of offset adds
			// 24 hours. For example, a duration of 510 with offset 1 gives 8 + 24 = 32 hr and 30
			// min.
			long min = item.getDuration();
			long hour = min / 60;
			long day = item.getOffset();
			hour = hour + (24 * day);
			min = min % 60;

			// Only when both parts are zero, meaning no duration and no day offset, does the row
			// show N/A.
			if (hour > 0 || min > 0) {
				durationView.setText(hour + " hr " + min + " min");
			} else {
				durationView.setText("N/A");
			}
		}
		return v;
	}

	

}
