package com.jalrono.bus.model;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * One poll: the providers that finished, and their new buses keyed by provider id. Both stay null
 * when the poll failed.
 */
public class BusPollingResponse {

	private List<String> providers;
	private Map<String, JSONArray> results;

	public List<String> getProviders() {
		return providers;
	}

	public void setProviders(List<String> providers) {
		this.providers = providers;
	}

	public Map<String, JSONArray> getResults() {
		return results;
	}

	public void setResults(Map<String, JSONArray> results) {
		this.results = results;
	}
}
