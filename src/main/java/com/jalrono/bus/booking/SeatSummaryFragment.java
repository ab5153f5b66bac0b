/*
 * Shows a compact picture of a bus's lower deck and reports taps and drawing failures to the host
 * activity through Callbacks. setSeats stores the seats and tries to draw at once. onCreateView
 * finds the two target layouts, takes the activity as Callbacks and redraws whatever setSeats
 * stored. renderSeats puts vertical seats into one strip and the other rows, column by column,
 * into the other; createSeatView builds each seat view and seatImageName names its drawable.
 */
package com.jalrono.bus.booking;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrono.bus.R;
import com.jalrono.bus.model.BusSeatDetail;
import com.jalrono.bus.model.BusSeatEntity;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;

public class SeatSummaryFragment extends Fragment {

  public static final String TAG = SeatSummaryFragment.class.getSimpleName();

  private Callbacks callbacks;

  /**
   * Last seats given to setSeats; kept so onCreateView can draw them and the tap listener can
   * report them.
   */
  private BusSeatEntity seatEntity;
  private HashMap<String, BusSeatDetail> seatDetails;
  private LinearLayout horizontalSeatsView;
  private LinearLayout normalSeatsView;

  /**
   * The arguments bundle stays empty; all seat data arrives through setSeats.
   */
  public static SeatSummaryFragment newInstance() {
    SeatSummaryFragment fragment = new SeatSummaryFragment();
    Bundle bundle = new Bundle();
    fragment.setArguments(bundle);
    return fragment;
  }

  public void setSeats(BusSeatEntity seatEntity, HashMap<String, BusSeatDetail> seatDetails) {
    this.seatEntity = seatEntity;
    this.seatDetails = seatDetails;
    // renderSeats needs the layouts from onCreateView. Called earlier, it fails, and the error
    // goes to onSeatError. Before onCreateView, callbacks is still null, so the error is only
    // printed, and onCreateView renders the seats stored here.
    try {
      renderSeats(seatEntity, seatDetails);
    } catch (final Exception e) {
      e.printStackTrace();
      if (callbacks != null) callbacks.onSeatError(e);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_seat_summary, null);

    // Fills callbacks only if nothing set it yet and the activity implements the interface;
    // otherwise taps and errors go unreported.
    if (callbacks == null && getActivity() instanceof Callbacks) {
      callbacks = (Callbacks) getActivity();
    }

    normalSeatsView = (LinearLayout) view.findViewById(R.id.ll_normal_seats_view);
    horizontalSeatsView = (LinearLayout) view.findViewById(R.id.ll_horizontal_seats_view);


    view.findViewById(R.id.ll_seat_summary_container).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callbacks != null) {
          callbacks.onSeatsSelected(seatEntity, seatDetails);
        }
      }
    });
    // Draws the seats from an earlier setSeats call, which could not draw because these layouts
    // did not exist yet.
    if (seatEntity != null) {
      setSeats(seatEntity, seatDetails);
    }
    return view;
  }

  private void renderSeats(final BusSeatEntity seatEntity,
      final HashMap<String, BusSeatDetail> seatDetails) {
    normalSeatsView.removeAllViews();
    horizontalSeatsView.removeAllViews();
    // i starts at the last row index and drops by one for each vertical seat found, so the later
    // loop draws rows i down to 0. Example: 5 rows and one vertical seat at row 4 give i = 3.
    int i = seatEntity.getNoOfLowerRows() - 1;
    for (int k : seatEntity.getLowerDeck().keySet()) {
      if (seatEntity.getLowerDeck().get(k).get(i) != null && seatEntity.getLowerDeck().get(k).get(i).isVertical()) {
        horizontalSeatsView.setVisibility(View.VISIBLE);
        horizontalSeatsView.addView(createSeatView(getActivity(),
            seatEntity.getLowerDeck().get(k).get(i),
            seatDetails,
            false));
        i--;
      }
    }
    // Columns run from the last index down, and each becomes one horizontal row of views in
    // normalSeatsView.
    for (int j = seatEntity.getNoOfLowerColumns() - 1; j >= 0; j--) {
      LinearLayout llSeatsColumn = new LinearLayout(getActivity());
      llSeatsColumn.setOrientation(LinearLayout.HORIZONTAL);
      llSeatsColumn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
      ));
      llSeatsColumn.setGravity(Gravity.RIGHT);
      // Views are inserted at index 0 while k counts down, so row 0 ends up leftmost; a seat in
      // row i with an empty seat number is skipped.
      for (int k = i; k >= 0; k--) {
        if (seatEntity.getLowerDeck().get(j) != null) {
          if (seatEntity.getLowerDeck().get(j).get(k) != null) {
            if (k != i || !StringUtils.isEmpty(seatEntity.getLowerDeck().get(j).get(k)
                .getSeatNumber())) {
              llSeatsColumn.addView(createSeatView(getActivity(),
                  seatEntity.getLowerDeck().get(j).get(k),
                  seatDetails,
                  false), 0
              );
            }
          } else if (((seatEntity.getLowerDeck().get(j).get(k - 1) == null)
              || (seatEntity.getLowerDeck().get(j).get(k - 1))
              .getSeatType() != BusSeatDetail.SeatType.SLEEPER)
              && (seatEntity.getLowerDeck().get(j).get(k + 1) != null)
              && (k != i)) {
            // An empty cell gets a placeholder of the next row's seat type when the previous row
            // holds no sleeper and the next row has a seat; row i never gets one.
            if (seatEntity.getLowerDeck().get(j).get(k + 1).getSeatType()
                == BusSeatDetail.SeatType.CHAIR) {
              llSeatsColumn.addView(((LayoutInflater) getActivity().getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.bus_chair_seat_small, null), 0
              );
            } else {
              llSeatsColumn.addView(((LayoutInflater) getActivity().getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE))
                  .inflate(R.layout.bus_sleepar_seat_small, null), 0
              );
            }
          }
        }
      }
      // A column with one view or none is left out of the summary.
      if (llSeatsColumn.getChildCount() > 1) {
        normalSeatsView.addView(llSeatsColumn);
      }
    }
  }

  /**
   * Booked seats are disabled and a zero fare hides the image. With a selection map the image is
   * set again, marked selected when the map holds the seat number.
   */
  public static View createSeatView(Context context, BusSeatDetail seatDetail,
      HashMap<String, BusSeatDetail> selectedSeats, boolean large) {
    View view;
    if (seatDetail.getSeatType() == BusSeatDetail.SeatType.CHAIR) {
      view = LayoutInflater.from(context).inflate(large ? R.layout.bus_chair_seat_big : R.layout.bus_chair_seat_small, null);
    } else {
      if (seatDetail.isVertical()) {
        view = LayoutInflater.from(context).inflate(large ? R.layout.bus_sleepar_seat_big_hori : R.layout.bus_sleepar_seat_small_hori, null);
      } else {
        view = LayoutInflater.from(context).inflate(large ? R.layout.bus_sleepar_seat_big : R.layout.bus_sleepar_seat_small, null);
      }
    }
    ImageView imageView = (ImageView) view.findViewById(R.id.iv_seat_image);
    // The drawable is looked up by name in the com.jalrono.bus package; this first image is the
    // unselected one.
    imageView.setImageResource(
        context.getResources().getIdentifier(seatImageName(seatDetail, false, large), "drawable",
            "com.jalrono.bus"));
    if (seatDetail.getSeatStatus() == BusSeatDetail.Availability.BOOKED) {
      view.setEnabled(false);
    }
    if (seatDetail.getSeatFare() == 0) {
      imageView.setVisibility(View.INVISIBLE);
    } else if (selectedSeats != null) {
      imageView.setImageResource(
          context.getResources().getIdentifier(
              seatImageName(seatDetail, selectedSeats.containsKey(seatDetail.getSeatNumber()),
                  large), "drawable", "com.jalrono.bus"));
    }
    return view;
  }

  /**
   * Builds the name from parts in a fixed order: type, reserved gender, status, size, orientation.
   * Example: an available, selected, small, non-vertical sleeper reserved for females gives
   * ic_seat_sleeper_female_selected_small; a booked, large, vertical chair gives
   * ic_seat_occupied_hori.
   */
  public static String seatImageName(BusSeatDetail seatDetail, boolean selected, boolean large) {
    BusSeatDetail.Availability availability = seatDetail.getSeatStatus();

    StringBuilder imageName = new StringBuilder("ic_seat_");

    if (seatDetail.getSeatType() == BusSeatDetail.SeatType.SLEEPER) imageName.append("sleeper_");
    if (seatDetail.getReservedFor() != null
        && seatDetail.getReservedFor() == BusSeatDetail.Gender.MALE) {
      imageName.append("male_");
    }
    if (seatDetail.getReservedFor() != null
        && seatDetail.getReservedFor() == BusSeatDetail.Gender.FEMALE) {
      imageName.append("female_");
    }
    // Statuses other than AVAILABLE and BOOKED add no status part.
    switch (availability) {
      case AVAILABLE:
        if (selected) {
          imageName.append("selected");
        } else {
          imageName.append("available");
        }
        break;

      case BOOKED:
        imageName.append("occupied");
        break;
    }

    if (!large) imageName.append("_small");

    if (seatDetail.isVertical()) {
      imageName.append("_hori");
    }
    return imageName.toString();
  }

  /**
   * Implemented by the host activity. onSeatsSelected fires on a tap of the summary; onSeatError
   * fires when setSeats fails to draw after callbacks is set.
   */
  public interface Callbacks {

    void onSeatsSelected(BusSeatEntity seatEntity, HashMap<String, BusSeatDetail> seatDetails);

    void onSeatError(Exception e);
  }
}
