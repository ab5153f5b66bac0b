package com.jalrono.bus.search;

import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusPollingResponse;
import com.jalrono.bus.model.BusSearchResponse;
import com.jalrono.bus.model.Provider;
import com.jalrono.bus.model.Station;
import com.jalrono.lib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusResponseParser {



	/**
	 * This method parses the search response, sends the list of searchProviders and the searchToken in addition
	 * to the Provider details map in BusSearchResponse object.
	 *
	 * @param searchResponseString	searchResult JsonString
	 * @return						BusSearchResponse - contains searchProviders and the available providers as map keyed by Provider id
	 */
	public BusSearchResponse parseSearchResponse(String searchResponseString) {

		BusSearchResponse rs = new BusSearchResponse();

		// A JSONException ends parsing but keeps what was already set, such as the token and any
		// providers read before the failure.
		try {
			// An unparsable string gives an empty response with no token.
			if(BusUtils.isParsable(searchResponseString)) {

				JSONObject jsonObj = new JSONObject(searchResponseString);

				// A missing searchToken throws, so no providers are read.
				rs.setSearchToken(jsonObj.getString("searchToken"));

				JSONObject objProviders = jsonObj.getJSONObject("providers");

				if(objProviders != null) {
					Iterator<String> it = objProviders.keys();
					Provider provider = null;
					List<Provider> listProviders = new ArrayList<Provider>();

					String id = null;

					// filling the provider details in Provider object, the same will be set in BusSearchResponse to return
					while(it.hasNext()) {
						provider = new Provider();
						// The key in the providers object is not used; the id comes from the
						// object's own "id" field.
						JSONObject o = objProviders.getJSONObject(it.next());

						id = o.getString("id");
						// filling the searchProviders list
						rs.getSearchProviders().add(id);
						provider.setId(id);
						provider.setName(o.getString("name"));
						provider.setShortUrl(o.getString("shortURL"));
						// isca is only set when present and parsable; otherwise the Provider keeps
						// its default.
						if(JsonUtils.isParsable(o, "isca")){
							provider.setIsca(JsonUtils.getBooleanVal(o, "isca"));
						}
						listProviders.add(provider);
						// filling the searchProviders map
						rs.getProviders().put(id, provider);
					}
				}
			}
		} catch(JSONException je) {
		}

		return rs;
	}


	/**
	 * A null pollObj gives an empty BusPollingResponse. A JSONException keeps the provider ids
	 * read so far.
	 */
	public static BusPollingResponse parsePollingResponse(JSONObject pollObj) {
		BusPollingResponse poll = new BusPollingResponse();
		if(pollObj  != null) {
			JSONArray providersArray = JsonUtils.getJsonArray(pollObj, "providers");
			List<String>  providerIds = new ArrayList<String>();
			try {
				for(int i=0;i<providersArray.length();i++) {
					providerIds.add(providersArray.getString(i));
				}
			} catch (JSONException e) {
			}
			poll.setProviders(providerIds);

			// Results are set only when newResults is present; otherwise they keep the response's
			// default.
			if(JsonUtils.isParsable(pollObj, "newResults")) {
				JSONObject resultsObject = JsonUtils.getJsonObject(pollObj, "newResults");
				Map<String, JSONArray> newResults = new HashMap<String, JSONArray>();
				Iterator<String> providers = resultsObject.keys();
				String providerId = null;
				while(providers.hasNext()) {
					providerId = providers.next();
					newResults.put(providerId, JsonUtils.getJsonArray(resultsObject, providerId));
				}
				poll.setResults(newResults);
			}
		}

		return poll;
	}

	/**
	 * Returns null for a null or empty array. Each entry is read as "city,state", so
	 * "Pune,Maharashtra" gives city Pune and state Maharashtra; "Panaji" gives no state.
	 */
	public ArrayList<Station> parseStations(JSONArray resourceArray){
		JSONArray arrayObject;
		ArrayList<Station> stations= null;

		try {

			if (resourceArray != null && resourceArray.length() > 0) {
				arrayObject = resourceArray;

				if(arrayObject != null){
					stations = new ArrayList<Station>(arrayObject.length());
					for(int i=0; i<arrayObject.length(); i++){
						Station station = new Station();
						String value = arrayObject.getString(i);
						if(value != null){
							String[] res = value.toString().split(",");
							station.setCityName(res[0]);
							station.setStateName(res.length > 1 ? res[1] : null);
						}
						stations.add(station);
					}
				}
			}
		} catch (JSONException e) {
			// keep the stations parsed so far
			return stations;
		}
		return stations;
	}
}
