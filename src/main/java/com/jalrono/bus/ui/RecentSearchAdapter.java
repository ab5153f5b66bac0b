/*
 * Shows recent bus searches, with each row giving the origin, destination, adults and the leave
 * date reformatted from "E dd MMM yyyy" to "E dd MMM". Tapping a row passes its BusBetween to the
 * listener, if one is set. The close button asks for confirmation, then removes the entry, updates
 * the activity's count label and asks the activity to delete the stored search. The removal path
 * casts the activity to BusBetweenActivity and needs it to contain recent_search_lbl.
 */
package com.jalrono.bus.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrono.bus.BusBetweenActivity;
import com.jalrono.bus.R;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusBetween;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.lib.utils.Typefaces;

import java.util.ArrayList;

public final class RecentSearchAdapter extends ArrayAdapter<BusBetween> {

	/**
	 * Optional callback for a tapped row; with none set, taps do nothing.
	 */
	public interface SelectionListener{
		void onSelected(BusBetween busbw);

	}
	
	/**
	 * The same list given to the superclass, so removing from it changes what the adapter shows.
	 */
	private ArrayList<BusBetween> items;
	private Activity activity;
	private SelectionListener listener;
	public RecentSearchAdapter(Activity activity, int textViewResourceId, ArrayList<BusBetween> items) {

		super(activity, textViewResourceId, items);
		this.activity = activity;
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.recent_between_searches, null);
		}

		BusBetween recentSearch = items.get(position);

		TextView org = (TextView) v.findViewById(R.id.recent_org);
		org.setTypeface(Typefaces.getRegular());
		org.setText(recentSearch.getOrgName());

		TextView dst = (TextView) v.findViewById(R.id.recent_dest);
		dst.setTypeface(Typefaces.getRegular());
		dst.setText(recentSearch.getDstName());

		TextView seatLayout = (TextView) v.findViewById(R.id.recent_seat);
		seatLayout.setTypeface(Typefaces.getLight());
		seatLayout.setText(recentSearch.getAdults());

		TextView dateLayout = (TextView) v.findViewById(R.id.recent_leave);
		dateLayout.setTypeface(Typefaces.getRegular());
		// The stored date text is parsed to a Date and formatted again only to drop the year for
		// display.
		dateLayout.setText(BusUtils.formatDate(BusUtils.parseDate("E dd MMM yyyy", recentSearch.getLeaveDate()), "E dd MMM"));

		v.setTag(position);
		ImageButton close_btn = (ImageButton)v.findViewById(R.id.close_recent_org_dest);
		// The close button carries its row position in its tag, and the click handler reads it
		// back to find which entry to remove.
		close_btn.setTag(position);
		close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final int pos = Integer.parseInt(v.getTag().toString());
				confirmRemove(pos);

			}
		});

		v.setClickable(true);
		// A new listener is attached on every getView, so a recycled row reports the item at its
		// current position. The listener field is read at tap time, so setListener can be called
		// after rows are shown.
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onSelected(items.get(position));	
				}
			}
		});
		v.setFocusable(true);

		return v;
	}

	public void setListener(SelectionListener listener){
		this.listener  =listener;
	}
	/**
	 * Nothing changes until the user confirms; cancel only closes the dialog.
	 */
	private void confirmRemove(final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.are_you_sure);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The entry is read before it is removed so its fields can still build the
				// deletion request below.
				BusBetween bw = items.get(pos);
				items.remove(pos);
				notifyDataSetChanged();
				TextView recent_search_lbl = (TextView)((BusBetweenActivity)activity).findViewById(R.id.recent_search_lbl);
				// The label shows the remaining count through the recent_searches_lbl format.
				// After the last entry goes, the label is made invisible, which keeps its space in
				// the layout.
				if(items.size()>0){
					recent_search_lbl.setText(String.format(activity.getString(R.string.recent_searches_lbl), items.size()));
				}else{//hide the label
					recent_search_lbl.setVisibility(View.INVISIBLE);
				}
				
				// The request is rebuilt from the removed entry's origin, destination, adults,
				// distance and its date parsed back from "E dd MMM yyyy" text, and is then handed
				// to the activity for deletion.
				BusSearchRequest request = new BusSearchRequest(bw.getOrgName(), bw.getDstName(), bw.getAdults(),
						BusUtils.parseDate("E dd MMM yyyy", bw.getLeaveDate()), bw.getDistance());
				((BusBetweenActivity) activity).deleteRecentSearch(request);
			}

		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// User cancelled the dialog
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
		dialog.show();

	}



}
