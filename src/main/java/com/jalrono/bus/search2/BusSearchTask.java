/*
 * Runs a bus search on an AsyncTask background thread. It requests the search URL, parses the
 * response for a search token and a provider list, then polls those providers and publishes each
 * provider's parsed buses as a progress update. Providers that have not answered are polled again
 * every 2 seconds, up to MAX_RETRIES polls in total, and polling stops early when the activity is
 * destroyed or the task is cancelled. Progress updates sort and group the items in the activity on
 * the UI thread, and onPostExecute asks the activity to show the final results. The activity is
 * shared between both threads through its destroyed flag and its bus lists.
 */
package com.jalrono.bus.search2;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.jalrono.bus.BusResultActivity;
import com.jalrono.bus.helper.BusConstants;
import com.jalrono.bus.helper.BusUrls;
import com.jalrono.bus.helper.BusUtils;
import com.jalrono.bus.model.BusListItem;
import com.jalrono.bus.model.BusPollingResponse;
import com.jalrono.bus.model.BusSearchRequest;
import com.jalrono.bus.model.BusSearchResponse;
import com.jalrono.bus.model.PickupPoint;
import com.jalrono.bus.model.Provider;
import com.jalrono.bus.search.BusResponseParser;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BusSearchTask extends
        AsyncTask<BusSearchRequest, ArrayList<BusListItem>, Void> {

    protected BusResultActivity activity;
    /**
     * One parser, created once in the static initializer, is shared by every task instance.
     */
    protected static BusResponseParser parser;
    /**
     * Volatile, because it is written from the UI thread in onCancelled and read by the background
     * loop.
     */
    private volatile boolean running;

    static {
        parser = new BusResponseParser();
    }

    public BusSearchTask(BusResultActivity activity) {
        running = true;
        this.activity = activity;
    }

    /**
     * Makes one poll for the given providers, using the token already set on searchRequest.
     * Returns the providers the response reports as answered. The list is empty if the activity is
     * destroyed or the response has no provider list. Results are published before the method
     * returns.
     */
    protected List<String> fetchProviders(List<String> providerList,
            BusSearchResponse responseObject, BusSearchRequest searchRequest) {
        List<String> updatedProviders = new ArrayList<String>();
        JSONObject jsonResponse = null;
        if (activity.destroyed) {
            return updatedProviders;
        }
        BusUrls.setActivity(activity);
        String strPollingUrl = BusUrls.getInstance().buildPollUrl(
                searchRequest.getSearchToken(), providerList);

        try {
            jsonResponse = HttpClient.getInstance().executeGet(JSONObject.class, strPollingUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        BusPollingResponse pollingResponse = BusResponseParser.parsePollingResponse(jsonResponse);
        if (pollingResponse != null) {
            if (pollingResponse.getProviders() != null) {
                updatedProviders = pollingResponse.getProviders();
                publishProviderResults(pollingResponse, responseObject, searchRequest);
            }
        }
        return updatedProviders;
    }

    /**
     * Publishes one progress update per listed provider whose result array is non-empty, so one
     * poll can update the UI several times. Providers listed without results are skipped.
     */
    private void publishProviderResults(BusPollingResponse responseObject,
            BusSearchResponse searchResponse,
            BusSearchRequest searchRequest) {
        if (activity.destroyed) {
            return;
        }
        Map<String, JSONArray> results = responseObject.getResults();
        Map<String, Provider> providers = searchResponse.getProviders();

        ArrayList<BusListItem> plist;
        if (results != null) {
            for (String key : responseObject.getProviders()) {
                long startTime = System.currentTimeMillis();
                JSONArray providerPayload = results.get(key);
                if (providerPayload != null && providerPayload.length() > 0) {
                    BusUrls.setActivity(activity);
                    plist = parseProviderItems(responseObject,
                            providers.get(key), searchRequest);
                    // Queues the list for showResults on the UI thread, while the loop here goes
                    // on parsing in the background.
                    publishProgress(plist);
                    long endTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * JSONException and NumberFormatException are caught per entry, so one malformed entry is
     * logged and skipped while the rest are kept. Other exceptions from parseBusItem reach the
     * caller.
     */
    private ArrayList<BusListItem> parseProviderItems(
            BusPollingResponse responseObject, Provider provider,
            BusSearchRequest searchRequest) {
        ArrayList<BusListItem> pollingItems = new ArrayList<BusListItem>();
        BusListItem item;
        JSONArray payload = responseObject.getResults().get(provider.getId());
        for (int index = 0; index < payload.length(); index++) {
            try {
                JSONObject parsedFrom = payload.getJSONObject(index);
                item = parseBusItem(parsedFrom, provider, searchRequest);
                pollingItems.add(item);
            } catch (JSONException | NumberFormatException exception) {
                Crashlytics.logException(exception);
            }
        }
        return pollingItems;
    }

    /**
     * Builds one list item from a result entry, parsing departure and arrival times with an HHmm
     * pattern. Besides the fare, ticketType and offset also go through Integer.parseInt, so
     * non-integer text in them throws NumberFormatException, which the caller logs and skips.
     */
    private BusListItem parseBusItem(JSONObject parsedObject,
            Provider provider, BusSearchRequest searchRequest) {
        BusListItem item = new BusListItem();
        int fare;
        item.setProvider(provider);
        item.setDepartureTime(BusUtils.parseDate("HHmm",
                JsonUtils.getStringVal(parsedObject, "departureTime")));
        item.setArrivalTime(BusUtils.parseDate("HHmm",
                JsonUtils.getStringVal(parsedObject, "arrivalTime")));
        long duration = BusUtils.getTimeDiff(item.getArrivalTime(),
                item.getDepartureTime(), Calendar.MINUTE);
        // A negative difference is wrapped by adding one day of minutes (1440), e.g. -1320 becomes
        // 120; a non-negative difference is kept.
        item.setDuration(duration < 0 ? 1440 + duration : duration);
        item.setBusOperator(JsonUtils.getStringVal(parsedObject, "operatorName"));
        item.setBusId(JsonUtils.getStringVal(parsedObject, "busId"));
        item.setBusType(JsonUtils.getStringVal(parsedObject, "busType"));
        // The fare must be an integer string; anything else throws NumberFormatException here, and
        // the entry is skipped.
        fare = Integer.parseInt(JsonUtils.getStringVal(parsedObject, "fare"));
        item.setFare(fare);
        List<PickupPoint> pickupPoints = new ArrayList<PickupPoint>();
        // A pickup array that fails to parse is logged, and the list stays empty because addAll
        // never runs, so the fallback below still applies.
        try {
            if (JsonUtils.isParsable(parsedObject, "pickupPoints")) {
                if (!parsedObject.isNull("pickupPoints")) {
                    pickupPoints.addAll(parsePickupPoints(JsonUtils
                            .getJsonArray(parsedObject, "pickupPoints")));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no usable pickup points, a single point is made at the search origin with the
        // departure time.
        if (pickupPoints.size() == 0) {
            PickupPoint pickupPoint = new PickupPoint();
            pickupPoint.setLocality(searchRequest.getOrigin());
            pickupPoint.setTime(item.getDepartureTime());
            pickupPoints.add(pickupPoint);
        }
        item.setPickupPoints(pickupPoints);
        item.setTicketType(Integer.parseInt(JsonUtils.getStringVal(
                parsedObject, "ticketType")));
        // isVolvo and isAC count as true only for "1", and isSleeper only for "2"; each comparison
        // ignores case.
        item.setVolvo(JsonUtils.getStringVal(
                parsedObject, "isVolvo").equalsIgnoreCase("1"));
        item.setAC(JsonUtils.getStringVal(parsedObject,
                "isAC").equalsIgnoreCase("1"));
        item.setIsSleeper(JsonUtils.getStringVal(
                parsedObject, "isSleeper").equalsIgnoreCase("2"));
        item.setUniqueBusId(JsonUtils.getStringVal(parsedObject, "comResp"));
        // A missing offset defaults to "0" before parsing.
        item.setOffset(Integer.parseInt(JsonUtils.getStringVal(parsedObject,
                "offset") != null ? JsonUtils.getStringVal(parsedObject,
                "offset") : "0"));
        return item;
    }

    /**
     * Each optional field is set only when JsonUtils reports it parsable, so the result can be
     * shorter than arr, or empty. A phone value that is not a JSON array makes getJSONArray throw
     * JSONException to the caller.
     */
    public static ArrayList<PickupPoint> parsePickupPoints(JSONArray arr)
            throws JSONException {
        final ArrayList<PickupPoint> pickupPoints = new ArrayList<PickupPoint>();
        for (int i = 0; i < arr.length(); i++) {
            final PickupPoint pickupPoint = new PickupPoint();
            final JSONObject object = arr.getJSONObject(i);
            if (JsonUtils.isParsable(object, "address")) {
                pickupPoint.setAddress(JsonUtils.getStringVal(object,
                        "address"));
            }
            if (JsonUtils.isParsable(object, "landmark")) {
                pickupPoint.setLandmark(JsonUtils
                        .getStringVal(object, "landmark"));
            }
            // points without a locality are skipped
            if (JsonUtils.isParsable(object, "locality")) {
                pickupPoint.setLocality(JsonUtils.getStringVal(object,
                        "locality"));
            } else {
                continue;
            }
            if (JsonUtils.isParsable(object, "pickUpId")) {
                pickupPoint.setPickUpId(JsonUtils
                        .getStringVal(object, "pickUpId"));
            }
            if (JsonUtils.isParsable(object, "phone")) {
                JSONArray phoneArray = object.getJSONArray("phone");
                ArrayList<String> phoneNumbers = new ArrayList<String>();
                for (int index = 0; index < phoneArray.length(); index++) {
                    System.out.println(phoneArray.getString(index));
                    phoneNumbers.add(phoneArray.getString(index));
                }
                pickupPoint.setPickupPhoneNo(phoneNumbers);
            }
            if (JsonUtils.isParsable(object, "providerPickupId")) {
                pickupPoint
                        .setProviderPickupId(JsonUtils.getStringVal(object,
                                "providerPickupId"));
            }
            if (JsonUtils.isParsable(object, "time")) {
                pickupPoint.setTime(JsonUtils
                        .getStringVal(object, "time"));
            }

            if (JsonUtils.isParsable(object, "pickupTime")) {
                pickupPoint.setPickupPointTime(JsonUtils.getStringVal(object,
                        "pickupTime"));
            }

            pickupPoints.add(pickupPoint);
        }
        return pickupPoints;
    }

    /**
     * Every path ends the outer loop after one pass: a parsed response while running reaches the
     * break below, and a failed parse sets running to false. The label lets the inner polling loop
     * leave both loops at once.
     */
    protected Void runSearchPolling(BusSearchRequest... params) {
        HttpClient client;
        pollLoop: while (running) {
            BusUrls.setActivity(activity);
            String strRequestUrl = BusUrls.getInstance().buildSearchUrl(params[0]);
            client = HttpClient.getInstance();
            BusSearchResponse responseObject;
            String result = null;
            try {
                InputStream stream =
                        client.executeGet(strRequestUrl, 2);
                // A null stream ends the search at once. Unless the task was cancelled,
                // onPostExecute still runs and shows the results.
                if(stream == null) {
                    return null;
                }
                StringBuilder total = new StringBuilder();
                // try-with-resources closes the reader and the stream underneath it. Lines are
                // joined with no separator, so line breaks are dropped.
                try (BufferedReader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        total.append(line);
                    }
                }
                result = total.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }

            responseObject = parser.parseSearchResponse(result);
            if (responseObject != null) {
                if (running) {
                    String searchToken = responseObject.getSearchToken();
                    List<String> pollingProviders = responseObject
                            .getSearchProviders();
                    // An empty provider list skips polling and goes straight to the break below.
                    if (pollingProviders.size() > 0) {
                        // The token must be set before fetchProviders, because the poll URL is
                        // built from the request's token.
                        params[0].setSearchToken(searchToken);
                        List<String> updatedProviders = fetchProviders(
                                pollingProviders, responseObject, params[0]);

                        // removeProviders edits pollingProviders in place and returns it. The copy
                        // made next is the list that later rounds shrink.
                        Collection<String> unfinishedProviders = removeProviders(
                                pollingProviders, updatedProviders);
                        ArrayList<String> unfinishedList = new ArrayList<String>(
                                unfinishedProviders);

                        // The first poll counts as 1, so with MAX_RETRIES at 3 the loop polls at
                        // most twice more.
                        int pollingCount = 1;
                        // keep polling the providers that have not answered yet
                        while (true) {
                            // A destroyed activity ends the whole task, not just this loop.
                            if (activity.destroyed) {
                                break pollLoop;
                            }
                            if (!(unfinishedList.size() > 0)) {
                                break;
                            }
                            if (!(pollingCount < BusConstants.MAX_RETRIES)) {
                                break;
                            }
                            if (!running || isCancelled()) {
                                break pollLoop;
                            }
                            try {
                                // Waits 2 seconds between polls. If the sleep is interrupted,
                                // pollingCount is not raised and the checks above run again, so a
                                // cancel ends the polling.
                                Thread.sleep(2000);
                                updatedProviders = fetchProviders(
                                        unfinishedList, responseObject,
                                        params[0]);
                                unfinishedProviders = removeProviders(
                                        unfinishedList, updatedProviders);
                                unfinishedList = new ArrayList<String>(
                                        unfinishedProviders);
                                pollingCount += 1;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Leaves the outer loop once polling is done, whatever the reason it stopped.
                    break;
                }
            } else {
                running = false;
            }
            if (isCancelled()) {
                break;
            }
        }

        return null;
    }

    @Override
    protected Void doInBackground(BusSearchRequest... params) {
        return runSearchPolling(params);
    }

    /**
     * Removes each answered provider from unfinishedProviders in place and returns that same list.
     * If either list is null, the first list is returned unchanged and may be null. List.remove
     * drops only the first match, so a name listed twice stays once.
     */
    private Collection<String> removeProviders(List<String> unfinishedProviders,
                                               List<String> providers) {
        if ((unfinishedProviders == null) || (providers == null)) {
            return unfinishedProviders;
        }
        for (String str : providers) {
            unfinishedProviders.remove(str);
        }
        return unfinishedProviders;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the background work starts, refreshing the activity's
        // options menu.
        activity.invalidateOptionsMenu();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so showSearchResults is
        // not called for a cancelled search.
        running = false;
    }

    @Override
    protected void onPostExecute(Void result) {
        finishSearch(result);
    }


    /**
     * Runs on the UI thread once doInBackground returns normally, including after an early return
     * on a null stream.
     */
    protected void finishSearch(Void result) {
        activity.showSearchResults();
        super.onPostExecute(result);

    }

    @Override
    protected void onProgressUpdate(ArrayList<BusListItem>... busItems) {
        showResults(busItems);
    }

    /**
     * Handles the single list published by publishProviderResults, on the UI thread. The url
     * computed below is not used later in this method.
     */
    protected void showResults(final ArrayList<BusListItem>... busItems) {
        super.onProgressUpdate(busItems);
        String url = null;
        if (busItems[0] != null && (busItems[0].size() > 0)) {
            url = busItems[0].get(0).getProviderUrl();
        }

        System.out.println("updating results on progress update");
        // Sorting uses BusListItem's natural order and changes the published list in place before
        // it is grouped.
        Collections.sort(busItems[0]);
        activity.groupBuses(busItems[0]);
        activity.sortState.setDirty(true);
        // This already runs on the UI thread, so runOnUiThread executes displayBuses at once,
        // after grouping and after the sort state is marked dirty.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.displayBuses(activity.displayedBusList);
            }
        });

    }

}
