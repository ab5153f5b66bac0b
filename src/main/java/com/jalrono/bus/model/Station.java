package com.jalrono.bus.model;

/**
 * A city picked from the autocomplete; only the city name goes into a search.
 */
public class Station {

	private String cityName;
	private String stateName;

	public Station() {
	}

	public Station(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}
}
