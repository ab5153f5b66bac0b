/*
 * Collects contact details and one form per selected seat, checks them, and hands a filled
 * BusBookingDetail plus a URL to the host activity. newInstance packs the seats, pickup point, URL
 * and AC flag into arguments. onCreateView reads them into fields and builds the forms, keeping
 * each passenger row in passengerLayouts. The continue button validates email, mobile and then
 * every passenger row through validatePassengers, which also fills the booking's seat map. Email
 * and mobile are read from default shared preferences and written back after a valid submission,
 * so the next booking starts prefilled.
 */
package com.jalrono.bus.booking;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.bus.R;
import com.jalrono.bus.model.BusBookingDetail;
import com.jalrono.bus.model.BusSeatDetail;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.Typefaces;

import java.util.ArrayList;
import java.util.HashMap;

public class UserDetailFragment extends Fragment {

  public static final String TAG = UserDetailFragment.class.getSimpleName();

  private Callbacks callbacks;

  private HashMap<String, BusSeatDetail> selectedSeats;
  private BusBookingDetail bookingDetail;
  private boolean acBus;
  /**
   * Passenger rows in the order they were added; validatePassengers reads them back, and index 0
   * is the primary passenger.
   */
  private ArrayList<LinearLayout> passengerLayouts;

  /**
   * The seats and pickup point must be Serializable to go into the bundle; onCreateView and the
   * continue listener read these same keys back.
   */
  public static UserDetailFragment newInstance(final HashMap<String, BusSeatDetail> selectedSeats,
      final PickupPoint pickupPoint, final boolean acBus, String url) {
    UserDetailFragment fragment = new UserDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("KEY_SELECTED_SEATS", selectedSeats);
    bundle.putSerializable("KEY_PICKUP_POINT", pickupPoint);
    bundle.putString("KEY_URL", url);
    bundle.putBoolean("KEY_IS_AC_BUS", acBus);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Check whether the callbacks are implemented by the associated activity
    if (getActivity() instanceof Callbacks) {
      callbacks = ((Callbacks) getActivity());
    } else {
      Log.e(TAG, "Any activity using this fragment should implement UserDetailFragment.Callbacks");
    }

    // Needed for onOptionsItemSelected to receive the home button press.
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_user_detail, null);
    // Each view creation starts a fresh booking and row list, so rows from an earlier view are
    // dropped.
    bookingDetail = new BusBookingDetail();
    passengerLayouts = new ArrayList<LinearLayout>();
    selectedSeats =
        (HashMap<String, BusSeatDetail>) getArguments().getSerializable("KEY_SELECTED_SEATS");
    acBus = getArguments().getBoolean("KEY_IS_AC_BUS");
    bookingDetail.setPickupPoint((PickupPoint) getArguments().getSerializable("KEY_PICKUP_POINT"));

    addPassengerForms(view);
    return view;
  }

  private void addPassengerForms(View view) {
    LinearLayout llViewContainer = (LinearLayout) view.findViewById(R.id.ll_view_container);

    // Contact Details Header
    LinearLayout contactDetailsView =
        (LinearLayout) getActivity().getLayoutInflater()
            .inflate(R.layout.row_user_contact_details, llViewContainer, false);
    ((TextView) contactDetailsView.findViewById(R.id.tv_contact_details_label))
        .setTypeface(Typefaces.getSemiBold());
    ((TextView) contactDetailsView.findViewById(R.id.tv_email_label))
        .setTypeface(Typefaces.getLight());
    ((TextView) contactDetailsView.findViewById(R.id.tv_mobile_label))
        .setTypeface(Typefaces.getLight());
    ((TextView) contactDetailsView.findViewById(R.id.tv_footer_note))
        .setTypeface(Typefaces.getRegular());
    final EditText etMobile = (EditText) contactDetailsView.findViewById(R.id.et_mobile_number);
    etMobile.setTypeface(Typefaces.getRegular());
    // Prefilled with the value saved after the last successful submission, or empty if none was
    // saved.
    etMobile.setText(PreferenceManager.getDefaultSharedPreferences(
        getActivity().getApplicationContext()).getString("userPhoneForBusBooking",
        ""));

    final EditText etEmail = (EditText) contactDetailsView.findViewById(R.id.et_email_address);
    etEmail.setTypeface(Typefaces.getRegular());
    etEmail.setText(PreferenceManager.getDefaultSharedPreferences(
        getActivity().getApplicationContext()).getString("userEmailForBusBooking",
        ""));
    llViewContainer.addView(contactDetailsView);

    boolean first = true;
    int i = 0;
    // Rows follow the key order of the seat map. The first one is labelled primary and becomes the
    // primary passenger in validatePassengers.
    for (final String seatNo : selectedSeats.keySet()) {
      LinearLayout llUserRow =
          (LinearLayout) getActivity().getLayoutInflater()
              .inflate(R.layout.row_user_seat_details, llViewContainer, false);
      // The seat number tag is how validatePassengers finds the seat for this row.
      llUserRow.setTag(seatNo);

      TextView tvPassengerType = ((TextView) llUserRow.findViewById(R.id.tv_passenger_type));
      tvPassengerType.setTypeface(Typefaces.getSemiBold());
      if (first) {
        tvPassengerType.setText("Primary Passenger");
        first = false;
      } else {
        // i counts every row including the first, so the second row reads Co-Passenger 1.
        tvPassengerType.setText("Co-Passenger " + i);
      }
      i++;
      ((TextView) llUserRow.findViewById(R.id.tv_seat)).setTypeface(Typefaces.getSemiBold());
      ((TextView) llUserRow.findViewById(R.id.tv_seat))
          .setText("Seat No: " + seatNo);

      ((TextView) llUserRow.findViewById(R.id.tv_full_name_label))
          .setTypeface(Typefaces.getLight());
      ((TextView) llUserRow.findViewById(R.id.tv_age_label)).setTypeface(Typefaces.getLight());
      ((TextView) llUserRow.findViewById(R.id.tv_gender_label)).setTypeface(Typefaces.getLight());

      ((EditText) llUserRow.findViewById(R.id.et_full_name)).setTypeface(Typefaces.getRegular());
      ((EditText) llUserRow.findViewById(R.id.et_age)).setTypeface(Typefaces.getRegular());

      final RadioGroup radioGroup = (RadioGroup) llUserRow.findViewById(R.id.rg_gender_selector);
      ((RadioButton) llUserRow.findViewById(R.id.rb_male)).setTypeface(Typefaces.getRegular());
      ((RadioButton) llUserRow.findViewById(R.id.rb_female)).setTypeface(Typefaces.getRegular());
      // A female-only seat starts with female checked; any other seat starts with male, a
      // male-only one included.
      if (selectedSeats.get(seatNo).getReservedFor() != null
          && selectedSeats.get(seatNo).getReservedFor() == BusSeatDetail.Gender.FEMALE) {
        radioGroup.check(R.id.rb_female);
        radioGroup.setEnabled(false);
      } else {
        radioGroup.check(R.id.rb_male);
      }

      // Undoes a pick that clashes with the seat's reservation. The check call fires this listener
      // again with the reserved gender, which clashes with nothing, so the revert stops there.
      radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
          switch (checkedId) {
            case R.id.rb_male:
              if (selectedSeats.get(seatNo).getReservedFor() != null
                  && selectedSeats.get(seatNo).getReservedFor() == BusSeatDetail.Gender.FEMALE) {
                radioGroup.check(R.id.rb_female);
                Toast.makeText(getActivity(), "Sorry this seat is reserved for female passengers only",
                    Toast.LENGTH_SHORT).show();
              }
              break;
            case R.id.rb_female:
              if (selectedSeats.get(seatNo).getReservedFor() != null
                  && selectedSeats.get(seatNo).getReservedFor() == BusSeatDetail.Gender.MALE) {
                radioGroup.check(R.id.rb_male);
                Toast.makeText(getActivity(), "Sorry this seat is reserved for male passengers only",
                    Toast.LENGTH_SHORT).show();
              }
              break;
          }
        }
      });

      llViewContainer.addView(llUserRow);
      passengerLayouts.add(llUserRow);
    }

    Button btnContinueBooking = (Button) view.findViewById(R.id.btn_continue_booking);
    btnContinueBooking.setTypeface(Typefaces.getRegular());
    btnContinueBooking.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks run in order: email, mobile, then passengers, and only the first failure is
        // shown. The mobile check tests only for exactly 10 characters after trimming, not for
        // digits.
        bookingDetail.setEmail(etEmail.getText().toString().trim());
        bookingDetail.setMobileNumber(etMobile.getText().toString().trim());

        // The email must match the platform's Patterns.EMAIL_ADDRESS expression.
        if (!Patterns.EMAIL_ADDRESS.matcher(bookingDetail.getEmail()).matches()) {
          Toast.makeText(getActivity(), "Please enter a valid email address.",
              Toast.LENGTH_SHORT).show();
        } else if (bookingDetail.getMobileNumber().length() != 10) {
          Toast.makeText(getActivity(), "Please enter valid mobile number.",
              Toast.LENGTH_SHORT).show();
        } else if (validatePassengers()) {
          // Email and phone are saved only after every check passes; commit writes them
          // synchronously.
          PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
              .edit()
              .putString("userEmailForBusBooking", bookingDetail.getEmail())
              .commit();
          PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
          .edit()
          .putString("userPhoneForBusBooking", bookingDetail.getMobileNumber())
          .commit();

          // Without callbacks a valid booking goes nowhere, though the contact details are still
          // saved.
          if (callbacks != null) {
            // The URL from the arguments is handed to the host along with the booking.
            callbacks.onContinueBooking(getArguments().getString("KEY_URL"), bookingDetail);
          }
        } else {
          Toast.makeText(getActivity(), "Please enter the complete details for passengers.",
              Toast.LENGTH_SHORT).show();
        }
      }
    });
  }

  /**
   * Walks the rows in order and stops at the first with an empty name or age, returning false.
   * Rows before it are already in the booking's seat map; a later call overwrites them under the
   * same seat-number keys. Age is stored as typed, with no numeric check.
   */
  private boolean validatePassengers() {
    boolean validated = true;
    for (int i = 0; i < passengerLayouts.size(); i++) {
      LinearLayout llUserDetail = passengerLayouts.get(i);
      String fullName = ((EditText) llUserDetail.findViewById(R.id.et_full_name)).getText()
          .toString()
          .trim();
      String age = ((EditText) llUserDetail.findViewById(R.id.et_age)).getText().toString().trim();
      // Gender comes from the checked button's text: male in any case gives M, anything else F.
      String gender =
          ((((RadioButton) llUserDetail
              .findViewById(((RadioGroup) llUserDetail.findViewById(R.id.rg_gender_selector))
                  .getCheckedRadioButtonId()))).getText().toString().trim().equalsIgnoreCase("male") ? "M"
              : "F");

      if (StringUtils.isEmpty(fullName) || StringUtils.isEmpty(age)) {
        validated = false;
        break;
      }

      // Fare, seat number and sleeper flag come from the seat looked up by this row's tag; the AC
      // flag is the same for every passenger.
      BusBookingDetail.UserBookingDetail userBookingDetail = bookingDetail.newUserDetailInstance();
      BusSeatDetail seatDetail = selectedSeats.get((String) llUserDetail.getTag());
      userBookingDetail.setAc(acBus);
      userBookingDetail.setAge(age);
      userBookingDetail.setFare(seatDetail.getSeatFare());
      userBookingDetail.setGender(gender);
      userBookingDetail.setName(fullName);
      // Only the first row in passengerLayouts is marked primary, matching its Primary Passenger
      // label.
      userBookingDetail.setPrimary(i == 0 ? 1 : 0);
      userBookingDetail.setSeatNo(seatDetail.getSeatNumber());
      userBookingDetail.setSleepar(seatDetail.getSeatType() == BusSeatDetail.SeatType.SLEEPER);

      bookingDetail.getSeatMap().put((String) llUserDetail.getTag(), userBookingDetail);
    }

    return validated;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The home button leaves this form by popping the back stack at once.
        getFragmentManager().popBackStackImmediate();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Implemented by the host activity. onCreate only logs when it is missing, and the booking is
   * then never handed on.
   */
  public interface Callbacks {

    public void onContinueBooking(String url, BusBookingDetail bookingDetail);
  }
}
