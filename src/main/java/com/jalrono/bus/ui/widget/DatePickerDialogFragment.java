/*
 * Shows a month calendar in a dialog, lets the user pick one date, hands that date to the host
 * activity and then closes. onAttach keeps the activity as the OnDateSelectedListener.
 * onCreateView reads the argument bundle and fills in defaults for any missing values. It then
 * limits selection to the allowed weekdays and wires the tap handler that reports the date and
 * dismisses the dialog. The arguments bundle must be set before the view is created, because
 * onCreateView reads it without a null check.
 */
package com.jalrono.bus.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrono.bus.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class DatePickerDialogFragment extends DialogFragment {

  /**
   * Keys of the argument bundle. SELECTABLE_KEY maps to an ArrayList<Integer> of
   * Calendar.DAY_OF_WEEK values, and the three DATE keys map to java.util.Date values stored as
   * Serializable.
   */
  public static String SELECTABLE_KEY = "SELECTABLE_KEY";
  public static String DATE_INI_KEY = "DATE_INI_KEY";
  public static String DATE_END_KEY = "DATE_END_KEY";
  public static String DATE_SELECTED_KEY = "DATE_SELECTED_KEY";
  private List<Integer> selectableDays = new ArrayList<Integer>();
  private OnDateSelectedListener listener;
  /**
   * Lets the anonymous calendar listener below reach this fragment, since a bare this inside that
   * listener would mean the listener itself.
   */
  private final DialogFragment dialogSelf = this;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement OnDateSelectedListener; if it does not, attaching fails
      // with a ClassCastException whose message names that activity.
      listener = (OnDateSelectedListener) activity;
    } catch (final ClassCastException e) {
      throw new ClassCastException(activity.toString()+ " must implement OnDateSelectedListener");
    }
  }
  
  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_datepicker, container);
    final Calendar twoMonthsAhead = Calendar.getInstance();
    // Two months ahead; serves as the default end date.
    twoMonthsAhead.add(Calendar.MONTH, 2);
    
    final Date today  = new Date();
    Calendar cal_today = Calendar.getInstance();
    cal_today.setTime(today);
    final CalendarPickerView calendarView = (CalendarPickerView) view.findViewById(R.id.calendar_view);
    final Bundle arguments = getArguments(); 
    List<Integer> selectableDayList = arguments.getIntegerArrayList(SELECTABLE_KEY);
    // With no weekday list in the arguments, every day from Sunday to Saturday stays selectable.
    if (selectableDayList == null ){
      selectableDayList = new ArrayList<Integer>();
      selectableDayList.add(Calendar.SUNDAY);
      selectableDayList.add(Calendar.MONDAY);
      selectableDayList.add(Calendar.TUESDAY);
      selectableDayList.add(Calendar.WEDNESDAY);
      selectableDayList.add(Calendar.THURSDAY);
      selectableDayList.add(Calendar.FRIDAY);
      selectableDayList.add(Calendar.SATURDAY);
    }
    
    
    Date startDate = (Date) arguments.getSerializable(DATE_INI_KEY);
    Date endDate = (Date) arguments.getSerializable(DATE_END_KEY);
    Date selectedDate = (Date) arguments.getSerializable(DATE_SELECTED_KEY);
     
    Calendar cal_selected = Calendar.getInstance();
    
    if (selectedDate != null)
      cal_selected.setTime(selectedDate);
    
    // The comparison includes the time of day, so a selected date earlier than now, even one on
    // the same day, is replaced by the current moment.
    if (selectedDate == null || cal_selected.before(cal_today)){
      selectedDate = today;
    }
    
    if (startDate == null )
      startDate = today;

    // A selected date before the first selectable one moves up to it.
    if (selectedDate.before(startDate))
      selectedDate = startDate;
    
    if (endDate == null)
      endDate = twoMonthsAhead.getTime();    
    
    final List<Integer> selectableDaysOfWeek = selectableDayList; 
    
    
      
    calendarView.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
      @Override
      public boolean isDateSelectable(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A date is selectable only when its weekday is in the list. With [Calendar.SATURDAY,
        // Calendar.SUNDAY], a Monday returns false.
        return selectableDaysOfWeek.contains(cal.get(Calendar.DAY_OF_WEEK));
      }
    });
    
    calendarView.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
      @Override
      public void onDateUnselected(Date date) {
      }
      
      @Override
      public void onDateSelected(Date date) {        
        // Reports the picker's current selection rather than the callback argument, then closes
        // the dialog, so a single tap both delivers the date and ends the dialog.
        listener.onDateSelected(calendarView.getSelectedDate());
        dialogSelf.dismiss();
      }
    });
    // The visible range runs from startDate to endDate in the device locale, and SINGLE mode lets
    // the user pick one date rather than a range.
    calendarView.init(startDate, endDate, getResources().getConfiguration().locale)
    .withSelectedDate(selectedDate).inMode(CalendarPickerView.SelectionMode.SINGLE);
    getDialog().setTitle(R.string.select_date);
    return view;
  }
  
  public interface OnDateSelectedListener {
    public void onDateSelected(Date selectedDate);
  }
}
