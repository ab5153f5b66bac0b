/*
 * Looks up stations that match a typed query. The query is percent-encoded into a city-search URL
 * on the host from NetworkUtils and fetched as a JSON array, and the shared BusResponseParser
 * turns each "city,state" entry into a Station.
 */
package com.jalrono.bus.search;

import android.net.Uri;

import com.jalrono.bus.model.Station;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public final class StationFetcher {

	protected static BusResponseParser parser = new BusResponseParser();

	public ArrayList<Station> fetchStations(String query){
		JSONArray stations = null;
		String cityUrl = buildStationUrl(query);
		ArrayList<Station> parsedStations = null;
		
		try {
			stations = HttpClient.getInstance().executeGet(JSONArray.class,cityUrl);
			
			// A missing or empty array, or an IOException, leaves the result null, so callers must
			// check for null rather than expect an empty list.
			if(stations != null && stations.length() > 0)
			parsedStations = parser.parseStations(stations);
			
		} catch (IOException e) {
		}
		return parsedStations;
	}
	
    private static String buildStationUrl(String stationString){
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(NetworkUtils.getJalronoPrefixHost()).append("/action/content/city?searchFor=buscity&value=");
    	// Uri.encode escapes spaces and reserved characters, so "New Delhi" is sent as
    	// New%20Delhi.
    	return buffer.append(Uri.encode(stationString)).toString();
    }
}
