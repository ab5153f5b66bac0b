/*
 * Sorts a list of bus results in place by arrival, departure, duration or fare, and holds which
 * sort is active along with its direction. Four flags name the active sort, and sortList applies
 * the first one that is set, checking in the order arrival, departure, duration, price. sortKey is
 * only printed there, so it does not choose the order. selectSort clears every flag whose name
 * differs from its argument but sets none, so the chosen flag must be set through its own setter.
 */
package com.jalrono.bus.sort;

import com.jalrono.bus.model.BusListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public final class BusSorter {
	
	/**
	 * Price is the sort in force until another is chosen, matching the fare order the results
	 * first show in.
	 */
	private boolean priceSort = true, arrivalSort, departureSort, durationSort; 

	/**
	 * -1 means ascending, with the earliest or cheapest first. For duration and price any other
	 * value means descending. Arrival and departure return this value itself, so 1 reverses them
	 * and 0 makes every pair compare equal.
	 */
	private int sortDirection = -1;
	public String sortKey = "Price";

	/**
	 * Set when new results arrive after the last sort; nothing reads it yet.
	 */
	private boolean dirty;
	

	public ArrayList<BusListItem> sortList(ArrayList<BusListItem> busList) {
		System.out.println(sortKey);
		// The given list is sorted and returned. Collections.sort is stable, so equal items keep
		// their current relative order.
		if (isArrivalSort()) {
			Collections.sort(busList, new Comparator() {

				public int compare(Object one, Object another) {
					return compareByArrival((BusListItem) one, (BusListItem) another);
				}

				public int compareByArrival(BusListItem s, BusListItem s1) {

					// With direction -1, the earlier arrival returns -1 and therefore sorts first.
					if (s.getArrivalTime().before(s1.getArrivalTime())) {
						return getSortDirection();
					} else if (s.getArrivalTime().after(s1.getArrivalTime())) {
						return getSortDirection() * -1;
					} else {
						return 0;
					}
				}
			});
		} else if (isDepartureSort()) {
			Collections.sort(busList, new Comparator() {

				public int compare(Object one, Object another) {
					return compareByDeparture((BusListItem) one, (BusListItem) another);
				}

				public int compareByDeparture(BusListItem s, BusListItem s1) {

					if (s.getDepartureTime().before(s1.getDepartureTime())) {
						return getSortDirection();
					} else if (s.getDepartureTime().after(s1.getDepartureTime())) {
						return getSortDirection() * -1;
					} else {
						return 0;
					}

				}
			});
		} else if (isDurationSort()) {
			Collections.sort(busList, new Comparator() {

				public int compare(Object one, Object another) {
					return compareByDuration((BusListItem) one, (BusListItem) another);
				}

				public int compareByDuration(BusListItem s, BusListItem s1) {
					// The offset's whole days count too, as the rows show them.
					long d = s.getDuration() + s.getOffset() * 1440L, d1 = s1.getDuration() + s1.getOffset() * 1440L;
					if (getSortDirection() == -1)
						return Long.valueOf(d).compareTo(Long.valueOf(d1));
					else
						return Long.valueOf(d1).compareTo(Long.valueOf(d));

				}
			});
		} else if (isPriceSort()) {
			Collections.sort(busList, new Comparator() {

				public int compare(Object one, Object another) {
					return compareByFare((BusListItem) one, (BusListItem) another);
				}

				public int compareByFare(BusListItem s, BusListItem s1) {
					// Fares compare as ints, so direction -1 puts the cheapest first.
					if (getSortDirection() == -1)
						return Integer.valueOf(s.getFare()).compareTo(Integer.valueOf(s1.getFare()));
					else
						return Integer.valueOf(s1.getFare()).compareTo(Integer.valueOf(s.getFare()));
				}
			});
		}
		return busList;
	}

	

	public boolean isPriceSort() {
		return priceSort;
	}

	public void setPriceSort(boolean priceSort) {
		this.priceSort = priceSort;
	}

	public boolean isArrivalSort() {
		return arrivalSort;
	}

	public void setArrivalSort(boolean arrivalSort) {
		this.arrivalSort = arrivalSort;
	}

	public boolean isDepartureSort() {
		return departureSort;
	}

	public void setDepartureSort(boolean departureSort) {
		this.departureSort = departureSort;
	}

	public boolean isDurationSort() {
		return durationSort;
	}

	public void setDurationSort(boolean durationSort) {
		this.durationSort = durationSort;
	}

	public int getSortDirection() {
		return sortDirection;
	}

	public void setSortDirection(int sortDirection) {
		this.sortDirection = sortDirection;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	public void selectSort(String s) {

		// For "Price", only the arrival, departure and duration flags are cleared, and priceSort
		// keeps whatever value it had. Matching ignores case, and a null argument throws
		// NullPointerException.
		if(!s.equalsIgnoreCase("Arrival"))
			arrivalSort = false;
		if(!s.equalsIgnoreCase("Departure"))
			departureSort  = false;
		if(!s.equalsIgnoreCase("Duration"))
			durationSort  = false;
		if(!s.equalsIgnoreCase("Price"))
			priceSort  = false;
	}
	

}
