/*
 * Draws a bus seat map for one or two decks and lets the user pick up to six seats, showing the
 * chosen seat numbers and the total fare as they change. newInstance packs the current selection
 * and the seat layout into the arguments, and onCreate reads them back. onCreateView binds the
 * views and calls renderSeats, which draws each deck through renderDeck. Seat taps go to
 * onSeatClicked, which edits selectedSeats and refreshes the summary through updateSummary. The
 * done button hands the layout and selection to the hosting activity and pops this fragment off
 * the back stack.
 */
package com.jalrono.bus.booking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.bus.R;
import com.jalrono.bus.model.BusSeatDetail;
import com.jalrono.bus.model.BusSeatEntity;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;

import java.util.HashMap;
import java.util.Map;

public class SeatSelectorFragment extends Fragment {

	public static final String TAG = SeatSelectorFragment.class.getSimpleName();
	private LinearLayout lowerSeatsContainer;
	private LinearLayout upperSeatsContainer;
	private LinearLayout lowerNormalSeats;
	private LinearLayout lowerHorizontalSeats;
	private LinearLayout upperNormalSeats;
	private LinearLayout upperHorizontalSeats;
	private RadioGroup deckSelector;
	private RelativeLayout deckSelectorContainer;
	private TextView totalFareText;
	private TextView seatListText;
	private BusSeatEntity seatEntity;
	/**
	 * Keyed by seat number; the same map is passed to createSeatView when drawing and to
	 * updateSummary, so it decides both the seat images and the summary.
	 */
	private HashMap<String, BusSeatDetail> selectedSeats;

	public static SeatSelectorFragment newInstance(
			HashMap<String, BusSeatDetail> selectedSeats, BusSeatEntity seatEntity) {
		SeatSelectorFragment fragment = new SeatSelectorFragment();
		Bundle args = new Bundle();
		args.putSerializable("KEY_SELECTED_SEATS", selectedSeats);
		args.putSerializable("KEY_BUS_SEAT_ENTITY", seatEntity);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Callback interface that the activity using this fragment must implement
	 */
	public interface SeatSelectorCallbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onSeatSelectionChanged(BusSeatEntity busSeatEntity,
				HashMap<String, BusSeatDetail> selectedSeats);

		public void onError(Exception e);
	}

	private SeatSelectorCallbacks callbacks;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			selectedSeats = (HashMap<String, BusSeatDetail>) getArguments()
					.getSerializable("KEY_SELECTED_SEATS");
			// Taps change a copy, so Back leaves the host's selection as it was.
			if (selectedSeats != null) {
				selectedSeats = new HashMap<String, BusSeatDetail>(selectedSeats);
			}
			seatEntity = (BusSeatEntity) getArguments().getSerializable(
					"KEY_BUS_SEAT_ENTITY");
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_seat_selector, null);

		// Without a SeatSelectorCallbacks host, the done button only pops the fragment, and render
		// errors are only printed.
		if (callbacks == null && getActivity() instanceof SeatSelectorCallbacks) {
			callbacks = (SeatSelectorCallbacks) getActivity();
		} else {
			Log.e(TAG,
					"the activity using this fragment must implement SeatSelectorFragment.Callbacks");
		}

		bindViews(root);
		
		renderSeats(seatEntity);

		return root;
	}

	private void bindViews(View v) {
		deckSelector = (RadioGroup) v.findViewById(R.id.rg_deck_selector);
		deckSelectorContainer = (RelativeLayout) v
				.findViewById(R.id.rl_deck_selector_container);
		lowerSeatsContainer = (LinearLayout) v
				.findViewById(R.id.ll_seat_selector_container_lower);
		lowerNormalSeats = (LinearLayout) v
				.findViewById(R.id.ll_normal_seats_view_lower);
		lowerHorizontalSeats = (LinearLayout) v
				.findViewById(R.id.ll_horizontal_seats_view_lower);
		upperSeatsContainer = (LinearLayout) v
				.findViewById(R.id.ll_seat_selector_container_upper);
		upperNormalSeats = (LinearLayout) v
				.findViewById(R.id.ll_normal_seats_view_upper);
		upperHorizontalSeats = (LinearLayout) v
				.findViewById(R.id.ll_horizontal_seats_view_upper);

		seatListText = (TextView) v.findViewById(R.id.tv_seat_list);
		totalFareText = (TextView) v.findViewById(R.id.tv_total_fare);

		
		((TextView) v.findViewById(R.id.tv_legend_booked))
				.setTypeface(Typefaces.getLight());
		((TextView) v.findViewById(R.id.tv_legend_female))
				.setTypeface(Typefaces.getLight());
		((TextView) v.findViewById(R.id.tv_legend_male))
				.setTypeface(Typefaces.getLight());
		((TextView) v.findViewById(R.id.tv_legend_selected))
				.setTypeface(Typefaces.getLight());

		((Button) v.findViewById(R.id.btn_seats_selected))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity receives this fragment's copy of the selection, so only
						// this button commits changes; the immediate pop removes the fragment
						// before the handler returns.
						if (callbacks != null) {
							callbacks.onSeatSelectionChanged(seatEntity, selectedSeats);
						}
						getFragmentManager().popBackStackImmediate();
					}
				});

		deckSelector
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Only one deck container is visible at a time; renderSeats checks the
						// lower button when an upper deck exists, which fires this listener and
						// shows the lower deck first.
						if (R.id.rb_lower_deck_selector == checkedId) {
							upperSeatsContainer.setVisibility(View.GONE);
							lowerSeatsContainer.setVisibility(View.VISIBLE);
						}
						if (R.id.rb_upper_deck_selector == checkedId) {
							lowerSeatsContainer.setVisibility(View.GONE);
							upperSeatsContainer.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void renderSeats(BusSeatEntity seatEntity) {
		// Only the lower-deck render is wrapped, so a failure there is printed and passed to
		// onError while the upper deck and summary are still drawn.
		lowerSeatsContainer.setVisibility(View.VISIBLE);
		try {
			renderDeck(seatEntity.getLowerDeck(),
					seatEntity.getNoOfLowerRows(),
					seatEntity.getNoOfLowerColumns(), false);
		} catch (Exception e) {
			e.printStackTrace();
			if (callbacks != null) {
				callbacks.onError(e);
			}
		}

		// The deck tabs appear only when the upper deck has at least one entry; otherwise the
		// lower deck stays the only visible one.
		if (seatEntity.getUpperDeck() != null
				&& seatEntity.getUpperDeck().size() != 0) {
			deckSelectorContainer.setVisibility(View.VISIBLE);
			deckSelector.check(R.id.rb_lower_deck_selector);
			renderDeck(seatEntity.getUpperDeck(),
					seatEntity.getNoOfUpperRows(),
					seatEntity.getNoOfUpperColumns(), true);
		} else {
			deckSelectorContainer.setVisibility(View.GONE);
		}
		updateSummary(seatListText, totalFareText, selectedSeats);
	}

	/**
	 * deckMap is keyed first by column and then by row. Each column becomes one vertical
	 * LinearLayout in the normal container, while vertical seats found in the last row go into the
	 * separate horizontal container; clicks on both go to onSeatClicked.
	 */
	private void renderDeck(Map<Integer, Map<Integer, BusSeatDetail>> deckMap,
			int numberOfRows, int numberOfColumns, boolean isUpperDeck) {
		LinearLayout horizontalSeatsContainer = isUpperDeck ? upperHorizontalSeats
				: lowerHorizontalSeats;
		LinearLayout normalSeatsContainer = isUpperDeck ? upperNormalSeats
				: lowerNormalSeats;

		// Starts at the last row index, and each vertical seat found lowers it by one. With 6 rows
		// and a vertical seat in column 0 at row 5, later columns are checked at row 4, and the
		// grid loops then cover keys 0 to 4.
		int currentRow = numberOfRows - 1;
		boolean verticalNextRow = false;

		// Vertical seats in the last row are laid out separately
		for (Integer column : deckMap.keySet()) {
			if (deckMap.get(column).get(currentRow) != null
					&& deckMap.get(column).get(currentRow).isVertical()) {
				horizontalSeatsContainer.setVisibility(View.VISIBLE);

				final View seatView = SeatSummaryFragment.createSeatView(
						getActivity(), deckMap.get(column).get(currentRow),
						selectedSeats, true);
				final BusSeatDetail seat = deckMap.get(column).get(
						currentRow);
				seatView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSeatClicked(seat,
								(ImageView) seatView
										.findViewById(R.id.iv_seat_image));
					}
				});

				horizontalSeatsContainer.addView(seatView);
				currentRow--;
			}
		}

		// The outer index is used as the column key, bounded by currentRow, and the inner loop
		// walks rows from currentRow down to 0; inserting each view at index 0 leaves row 0 first
		// in the column.
		for (int i = 0; i <= currentRow; i++) {

			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.VERTICAL);
			row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			row.setGravity(Gravity.RIGHT);
			for (int j = currentRow; j >= 0; j--) {
				if (deckMap.get(i) != null) {
					if (deckMap.get(i).get(j) != null) {
						// A seat in the final row of the grid is drawn only when it has a
						// non-empty seat number; seats in earlier rows are drawn whenever an entry
						// exists.
						if (j != currentRow
								|| !StringUtils.isEmpty(deckMap.get(i).get(j)
										.getSeatNumber())) {
							final BusSeatDetail seat = deckMap
									.get(i).get(j);
							final View seatView = SeatSummaryFragment.createSeatView(
									getActivity(), seat,
									selectedSeats, true);
							seatView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									onSeatClicked(seat,
											(ImageView) seatView
													.findViewById(R.id.iv_seat_image));
								}
							});

							row.addView(seatView, 0);
						}
					} else {
						// An empty cell gets a big chair or sleeper layout matching the seat at
						// row j + 1. This happens only when row j - 1 holds no sleeper, row j + 1
						// holds a seat and j is not the final row. These fillers have no click
						// listener.
						if (deckMap.get(i).get(j - 1) == null
								|| deckMap.get(i).get(j - 1).getSeatType() != BusSeatDetail.SeatType.SLEEPER) {
							if (deckMap.get(i).get(j + 1) != null
									&& j != currentRow) {
								if (deckMap.get(i).get(j + 1).getSeatType() == BusSeatDetail.SeatType.CHAIR) {
									LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE);

									row.addView(inflater.inflate(
											R.layout.bus_chair_seat_big, null), 0);
								} else {
									LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(
													Context.LAYOUT_INFLATER_SERVICE);

									row.addView(inflater.inflate(
											R.layout.bus_sleepar_seat_big, null), 0);
								}
							}
						}
					}

					// Flags that the next column key is absent, so when the loop reaches that
					// missing column it inserts one big sleeper layout and clears the flag,
					// leaving a gap where the column would be.
					if (i < numberOfColumns - 1 && deckMap.get(i + 1) == null) {
						verticalNextRow = true;
					}
				} else {
					if(verticalNextRow){
						LayoutInflater inflater = (LayoutInflater) getActivity()
								.getSystemService(
										Context.LAYOUT_INFLATER_SERVICE);

						row.addView(inflater.inflate(
								R.layout.bus_sleepar_seat_big, null), 0);
						verticalNextRow = false;
					}
				}
			}
			// A column that ended up with zero or one view is not added to the deck.
			if (row.getChildCount() > 1) {
				normalSeatsContainer.addView(row);
			}
		}
	}

	/**
	 * Seat numbers are the map keys, so two seats sharing a number count as one. The cap of six
	 * applies only to adding: with six chosen, tapping a seventh shows a toast and changes
	 * nothing. The tapped seat's image is swapped in place rather than redrawing the deck.
	 */
	private void onSeatClicked(BusSeatDetail seat, ImageView view) {
		// The arguments may carry no selection, so the map is created on the first tap.
		if (selectedSeats == null) {
			selectedSeats = new HashMap<String, BusSeatDetail>();
		}

		// Tapping a selected seat unselects it. The image is looked up by name in package
		// "com.jalrono.bus", so the drawable must exist there.
		if (selectedSeats.containsKey(seat.getSeatNumber())) {
			selectedSeats.remove(seat.getSeatNumber());
			// After the removal containsKey is false here, so the unselected image name is built.
			view.setImageResource(getActivity().getResources().getIdentifier(
					SeatSummaryFragment.seatImageName(seat,
							selectedSeats.containsKey(seat.getSeatNumber()),
							true), "drawable", "com.jalrono.bus"));
		} else {
			if (selectedSeats.size() >= 6) {
				Toast.makeText(getActivity(),
						"Max 6 Seats can be booked in one Session.",
						Toast.LENGTH_SHORT).show();
				return;
			}

			selectedSeats.put(seat.getSeatNumber(), seat);
			view.setImageResource(getActivity().getResources().getIdentifier(
					SeatSummaryFragment.seatImageName(seat, true, true),
					"drawable", "com.jalrono.bus"));
		}

		updateSummary(seatListText, totalFareText, selectedSeats);
	}

	/**
	 * Works only on its parameters, with no fragment state. Seat numbers are joined with commas in
	 * the HashMap's unspecified iteration order, and fares are summed as doubles: seats A1 at 500
	 * and B2 at 450 give " A1, B2" or " B2, A1" and "Rs.950.0". A null map leaves both labels
	 * untouched.
	 */
	public static void updateSummary(TextView seatListText,
			TextView totalFareText, HashMap<String, BusSeatDetail> selectedSeats) {
		if (selectedSeats != null) {
			StringBuilder seatList = new StringBuilder();
			boolean firstSeat = true;
			double totalFare = 0;
			for (String s : selectedSeats.keySet()) {
				if (firstSeat) {
					firstSeat = false;
					seatList.append(s);
				} else {
					seatList.append(", " + s);
				}

				totalFare += selectedSeats.get(s).getSeatFare();
			}
			seatListText.setText(" " + seatList.toString());
			totalFareText.setText("Rs." + totalFare);
		}
	}
}
