/*
 * Holds a search result's provider map, search token and provider list. Both collection getters
 * create an empty container on first use, so they never return null, and callers fill the returned
 * collections directly.
 */
package com.jalrono.bus.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusSearchResponse {

	private Map<String, Provider> providers;
	private String searchToken;
	private List<String> searchProviders;

	public Map<String, Provider> getProviders() {
		if (providers == null) {
			providers = new HashMap<String, Provider>();
		}
		return providers;
	}

	public String getSearchToken() {
		return searchToken;
	}

	public void setSearchToken(String searchToken) {
		this.searchToken = searchToken;
	}

	public List<String> getSearchProviders() {
		if (searchProviders == null) {
			searchProviders = new ArrayList<String>();
		}
		return searchProviders;
	}
}
