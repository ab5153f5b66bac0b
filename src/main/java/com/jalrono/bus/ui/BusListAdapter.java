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
			TextView tt = (TextView) v.findViewById(R.id.row_depart_time);
			tt.setTypeface(Typefaces.getRegular());
			
			// Shows a "dep - arr" range only when the two times differ. Equal times show a single
			// time. The departure time must be non-null.
			if(!item.getDepartureTime().equals(item.getArrivalTime())){
				tt.setText(BusUtils.formatDate(item.getDepartureTime(),
				"HH:mm")+" - "+BusUtils.formatDate(item.getArrivalTime(),
				"HH:mm"));
			}else{
				tt.setText(BusUtils.formatDate(item.getDepartureTime(),
				"HH:mm"));
			}

			TextView tt1 = (TextView) v.findViewById(R.id.row_operator_name);
			tt1.setTypeface(Typefaces.getLight());
			tt1.setText(item.getBusOperator());

			TextView tt2 = (TextView) v.findViewById(R.id.row_fare_bus);
			tt2.setTypeface(Typefaces.getLight());
			// The fare is passed as a string into the price_detail_sample format resource.
			tt2.setText(String.format(activity.getString(R.string.price_detail_sample), Integer.toString(item.getFare())));

			TextView tt3 = (TextView) v.findViewById(R.id.row_bus_type);
			tt3.setTypeface(Typefaces.getLight());
			tt3.setText(item.getBusTypesAsString());

			TextView tt5 = (TextView) v.findViewById(R.id.provider_name);
			tt5.setTypeface(Typefaces.getRegular());
			// With 3 providers this reads "<url> and 2 other". With 0 or 1 provider only the url
			// is shown.
			if (item.getNoOfProviders() <= 1)
				tt5.setText(item.getProviderUrl());
			else
				tt5.setText(item.getProviderUrl() + " and " + (item.getNoOfProviders() - 1) + " other");

			TextView tt6 = (TextView) v.findViewById(R.id.row_duration);
			tt6.setTypeface(Typefaces.getRegular());

			// Duration is in minutes. Each day of offset adds 24 hours. For example, duration 150
			// with offset 1 gives 2 + 24 = 26 hr and 150 % 60 = 30 min.
			long min = item.getDuration();
			long hour = min / 60;
			long day = item.getOffset();
			hour = hour + (24 * day);
			min = min % 60;

			// A total of zero shows "N/A" rather than "0 hr 0 min".
			if (hour > 0 || min > 0) {
				tt6.setText(hour + " hr " + min + " min");
			} else {
				tt6.setText("N/A");
			}
		}
		return v;
	}

	

}
