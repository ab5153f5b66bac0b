/*
 * Holds the criteria for narrowing a bus search result list and applies them in filterBuses, which
 * keeps a bus only if it passes every check. Callers fill the option sets through their getters,
 * replace the selected sets through setters, and set the fare bounds and departure hour range.
 * hasActiveFilters then reports whether any of these differs from its unfiltered default.
 */
package com.jalrono.bus.filter;

import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.PickupPoint;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class BusListFilter {

	/**
	 * Sorted by String.compareTo, the same order a plain TreeSet uses; duplicate names collapse to
	 * one entry.
	 */
	private Set<String> boardingPointOptions = new TreeSet<String>(
			new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareTo(s2);
				}
			});
	private Set<String> selectedBoardingPoints = new TreeSet<String>();

	private Set<String> operatorOptions = new TreeSet<String>(
			new Comparator<String>() {
				@Override
				public int compare(String s1, String s2) {
					return s1.compareTo(s2);
				}
			});
	private Set<String> selectedOperators = new TreeSet<String>();
	private int maxFare;
	private int selectedMaxFare;
    private int minFare;
    private int selectedMinFare;
	/**
	 * The hour range defaults to 0 to 24, which hasTimeChanges treats as no time filter.
	 */
	private int departureHourMin = 0;
	private int departureHourMax = 24;
	private boolean acOnly;
	private boolean volvoOnly;
	private boolean sleeperOnly;

    public boolean getAcOnly() {
        return acOnly;
    }

    public void setAcOnly(boolean acOnly) {
        this.acOnly = acOnly;
    }

    public boolean getVolvoOnly() {
        return volvoOnly;
    }

    public void setVolvoOnly(boolean volvoOnly) {
        this.volvoOnly = volvoOnly;
    }

    public boolean getSleeperOnly() {
        return sleeperOnly;
    }

    public void setSleeperOnly(boolean sleeperOnly) {
        this.sleeperOnly = sleeperOnly;
    }
    public boolean hasActiveFilters() {
		return hasBoardingPointChanges()
				|| hasOperatorChanges()
				|| hasFareChanges()
                || hasTimeChanges()
				|| hasToggleChanges();
	}

	/**
	 * Compares only sizes: a selection with as many entries as there are options counts as
	 * unchanged.
	 */
	private boolean hasBoardingPointChanges() {
		return selectedBoardingPoints.size() != boardingPointOptions.size();
	}

	private boolean hasToggleChanges() {
		return (acOnly || volvoOnly || sleeperOnly);
	}

	private boolean hasOperatorChanges() {
		return selectedOperators.size() != operatorOptions.size();
	}

	private boolean hasFareChanges() {
		return selectedMaxFare != maxFare || selectedMinFare != minFare;
	}

    public int getSelectedMinFare() {
        return selectedMinFare;
    }

    public void setSelectedMinFare(int selectedMinFare) {
        this.selectedMinFare = selectedMinFare;
    }
    public void setMinFare(int minFare) {
        this.minFare = minFare;
    }


    private boolean hasTimeChanges() {
		return departureHourMin != 0 || departureHourMax != 24;
	}

	public ArrayList<BusListItem> filterBuses(List<BusListItem> buses,
			BusSearchRequest busSearchRequest) {
		ArrayList<BusListItem> filteredBuses = new ArrayList<BusListItem>();

		for (BusListItem b : buses) {
			boolean add = true;

			// When the AC toggle is on, a non-AC bus is dropped; when it is off, add is left as it
			// was. The Volvo and sleeper toggles below work the same way.
			add = getAcOnly() ? b.isAC() ? add : false : add;

			add = getVolvoOnly() ? b.isVolvo() ? add : false : add;

			add = getSleeperOnly() ? b.getIsSleeper() ? add : false : add;

			// The fare bounds used here are maxFare and minFare, both inclusive, so with 300 and
			// 900 a fare of 900 is kept.
			add = b.getFare() <= maxFare ? add : false;
            add = b.getFare() >= minFare ? add : false;


			// The departure time becomes whole hours through toHours, which divides by 60 and
			// truncates. A value of 1305 minutes gives hour 21, which a range of 18 to 22 keeps,
			// since the lower bound is inclusive and the upper exclusive.
			add = toHours(BusUtils.parseDurationMinutes(BusUtils
					.formatTime(b.getDepartureTime()))) >= departureHourMin ? add
					: false;

			add = toHours(BusUtils.parseDurationMinutes(BusUtils
					.formatTime(b.getDepartureTime()))) < departureHourMax ? add
					: false;

			add = toHours(BusUtils.parseDurationMinutes(BusUtils
					.formatTime(b.getDepartureTime()))) < departureHourMax ? add
					: false;

			// Runs only for a bus that has a pickup list and is still kept. The loop turns add
			// true once any pickup locality, capitalized with capitalizeWords, is in
			// selectedBoardingPoints, and it then stays true; an empty pickup list leaves the bus
			// dropped.
			if (b.getPickupPoints() != null && add) {
                add = false;
                for(PickupPoint pickupPoint : b.getPickupPoints()){
                    add = !add && !selectedBoardingPoints.contains(BusUtils.capitalizeWords(pickupPoint.getLocality()," ")) ? add : true;
                }
			}

			// The operator must be in the selected set, so an empty selection drops every bus.
			add = selectedOperators.contains(b.getBusOperator()) ? add : false;

			if (add) {
				filteredBuses.add(b);
			}
		}
		return filteredBuses;
	}

	public Set<String> getBoardingPointOptions() {
		return boardingPointOptions;
	}

	public Set<String> getSelectedBoardingPoints() {
		return selectedBoardingPoints;
	}

	public void setSelectedBoardingPoints(Set<String> selectedBoardingPoints) {
		this.selectedBoardingPoints = selectedBoardingPoints;
	}

	public Set<String> getOperatorOptions() {
		return operatorOptions;
	}

	public Set<String> getSelectedOperators() {
		return selectedOperators;
	}

	public void setSelectedOperators(Set<String> selectedOperators) {
		this.selectedOperators = selectedOperators;
	}

	public int getSelectedMaxFare() {
		return selectedMaxFare;
	}

	public void setSelectedMaxFare(int selectedMaxFare) {
		this.selectedMaxFare = selectedMaxFare;
	}

	public void setMaxFare(int maxFare) {
		this.maxFare = maxFare;
	}

	public void setDepartureHourMin(int departureHourMin) {
		this.departureHourMin = departureHourMin;
	}

	public void setDepartureHourMax(int departureHourMax) {
		this.departureHourMax = departureHourMax;
	}

	private int toHours(int minutes) {
		return minutes / 60;
	}
}
