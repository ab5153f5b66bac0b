/*
 * Loads one trip's seat map off the main thread. loadInBackground builds the seat-map URL from the
 * search token, provider id and trip id, fetches a JSON object and turns it into a BusSeatEntity.
 * Each deck is stored as column to (row to seat), the row and column counts are derived from the
 * seats read, and pickup points are added last. A null URL, an IOException, malformed JSON or a
 * missing lower deck each yield null rather than a partial layout.
 */
package com.jalrono.bus.seat;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.jalrono.bus.helper.BusUrls;
import com.jalrono.bus.model.BusSeatDetail;
import com.jalrono.bus.model.BusSeatEntity;
import com.jalrono.bus.search2.BusSearchTask;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeatLayoutLoader extends AsyncTaskLoader{

	public static final String TAG = SeatLayoutLoader.class.getSimpleName();
	private String searchToken;

    private int providerId;

	private String tripId;

	/**
	 * The three values are only stored here and are used to build the URL when loading runs.
	 */
	public SeatLayoutLoader(Context context, String searchToken, int providerId, String tripId){
		super(context);
		this.searchToken = searchToken;
		this.providerId = providerId;
		this.tripId = tripId;
	}

	@Override
	public Object loadInBackground() {
		// AsyncTaskLoader calls this on a worker thread, and the returned entity, which may be
		// null, is what the loader delivers.
		return loadSeatLayout();
	}

	public BusSeatEntity loadSeatLayout(){
		BusSeatEntity busSeatEntity = null;

		String url = BusUrls.getInstance().buildSeatMapUrl(searchToken, providerId, tripId);
		// A null URL skips the request, and the method returns null.
		if(url != null){
			try {
				busSeatEntity = parseSeatLayout(HttpClient.getInstance().executeGet(JSONObject.class, url));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return busSeatEntity;
	}

	/**
	 * Builds the seat layout from the response; returns null when there is no lower deck or the JSON is malformed.
	 */
	private BusSeatEntity parseSeatLayout(JSONObject seatJsonObject) {
		BusSeatEntity busSeatEntity = new BusSeatEntity();
		int maxLowerRow = -1;
		try {
			// Without a lower deck there is nothing to lay out, so null is returned even when an
			// upper deck is present.
			if(!seatJsonObject.has("lowerDeck") || seatJsonObject.isNull("lowerDeck")){
				return null;
			}
			JSONArray arrLowerDeck = seatJsonObject.getJSONArray("lowerDeck");
			for(int i = 0; i < arrLowerDeck.length(); i++){
				JSONObject j = arrLowerDeck.getJSONObject(i);
				BusSeatDetail seatDetail = parseSeatDetail(j);
				// The largest "row" seen sets the row count below. Rows 0, 2 and 1 give a maximum
				// of 2 and so 3 rows, while an empty array leaves -1 and gives 0 rows.
				if(JsonUtils.getIntegerVal(j, "row") > maxLowerRow)
					maxLowerRow = JsonUtils.getIntegerVal(j, "row");

				Map<Integer, BusSeatDetail> rowBreak = null;
				// Seats are grouped by column and then keyed by row inside that column, so a
				// second seat with the same column and row replaces the first. Writes go into the
				// map returned by getLowerDeck().
				if(busSeatEntity.getLowerDeck().containsKey(seatDetail.getColumn())){
					busSeatEntity.getLowerDeck().get(seatDetail.getColumn()).put(seatDetail.getRow(), seatDetail);
				}
				else{
					rowBreak = new HashMap<Integer, BusSeatDetail>();
					rowBreak.put(seatDetail.getRow(), seatDetail);
					busSeatEntity.getLowerDeck().put(seatDetail.getColumn(), rowBreak);
				}
			}

			// Lower columns are counted as distinct column keys, so columns 0, 1 and 3 give 3. The
			// upper deck below uses the largest column plus one, which gives 4 for the same seats.
			busSeatEntity.setNoOfLowerColumns(busSeatEntity.getLowerDeck().size());
			busSeatEntity.setNoOfLowerRows(maxLowerRow + 1);



			// When the upper deck is absent or null, its row and column counts are not set here.
			if(seatJsonObject.has("upperDeck") && !seatJsonObject.isNull("upperDeck")){
				JSONArray arrUpperDeck = seatJsonObject.getJSONArray("upperDeck");
				int maxUpperRow = -1;
				int maxUpperColumn = -1;

				for(int i = 0; i < arrUpperDeck.length(); i++){
					JSONObject j = arrUpperDeck.getJSONObject(i);
					BusSeatDetail seatDetail = parseSeatDetail(j);
					if(JsonUtils.getIntegerVal(j, "row") > maxUpperRow)
						maxUpperRow = JsonUtils.getIntegerVal(j, "row");

					if(JsonUtils.getIntegerVal(j, "column") > maxUpperColumn)
						maxUpperColumn = JsonUtils.getIntegerVal(j, "column");

					Map<Integer, BusSeatDetail> rowBreak = null;
					if(busSeatEntity.getUpperDeck().containsKey(seatDetail.getColumn())){
						busSeatEntity.getUpperDeck().get(seatDetail.getColumn()).put(seatDetail.getRow(), seatDetail);
					}
					else{
						rowBreak = new HashMap<Integer, BusSeatDetail>();
						rowBreak.put(seatDetail.getRow(), seatDetail);
						busSeatEntity.getUpperDeck().put(seatDetail.getColumn(), rowBreak);
					}
				}

				busSeatEntity.setNoOfUpperColumns(maxUpperColumn + 1);
				busSeatEntity.setNoOfUpperRows(maxUpperRow + 1);
			}




			// Missing pickup points are not an error: the layout is returned with none added.
			if(!seatJsonObject.has("pickupPoints") || seatJsonObject.isNull("pickupPoints")){
				return busSeatEntity;
			}
			JSONArray pickupPoints = seatJsonObject.getJSONArray("pickupPoints");
			busSeatEntity.getPickUpPoints().addAll(BusSearchTask.parsePickupPoints(pickupPoints));

		} catch (JSONException je) {
			// A JSONException anywhere, including in pickup-point parsing, discards everything
			// built so far.
			busSeatEntity = null;
		}

		return busSeatEntity;
	}

	// Maps one seat object of a deck array
	private BusSeatDetail parseSeatDetail(JSONObject seatJsonObject) {

		// Every field is read by key through JsonUtils. The caller reads row and column again
		// itself to work out the deck sizes.
		BusSeatDetail seatDetail = new BusSeatDetail();
		seatDetail.setSeatNumber(JsonUtils.getStringVal(seatJsonObject, "seatNumber"));
		seatDetail.setColumn(JsonUtils.getIntegerVal(seatJsonObject, "column"));
		seatDetail.setRow(JsonUtils.getIntegerVal(seatJsonObject, "row"));
		seatDetail.setSeatType(JsonUtils.getStringVal(seatJsonObject, "seatType"));;
		seatDetail.setSeatStatus(JsonUtils.getStringVal(seatJsonObject, "seatStatus"));
		seatDetail.setGender(JsonUtils.getStringVal(seatJsonObject, "gender"));
		seatDetail.setSeatDeck(JsonUtils.getStringVal(seatJsonObject,"seatDeck"));
		seatDetail.setSeatFare(JsonUtils.getDoubleVal(seatJsonObject, "seatFare"));
		seatDetail.setVerticalBerth(JsonUtils.getStringVal(seatJsonObject,"verticalBerth"));
		seatDetail.setReservedFor(JsonUtils.getStringVal(seatJsonObject,"reservedFor"));

		return seatDetail;
	}


}
