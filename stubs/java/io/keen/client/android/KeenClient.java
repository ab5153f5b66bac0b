// Stand-in for the Keen IO client: no Keen server can be reached, so events are kept in memory and written to the log.
package io.keen.client.android;

import android.util.Log;

import io.keen.client.android.exceptions.KeenException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeenClient {

    private static final String TAG = "KeenClient";
    private static final KeenClient CLIENT = new KeenClient();

    private final Map<String, List<Map<String, Object>>> events = new HashMap<String, List<Map<String, Object>>>();

    public static KeenClient client() {
        return CLIENT;
    }

    /**
     * Keeps the event, with its Keen properties under "keen", in the given collection.
     */
    public synchronized void addEvent(String collection, Map<String, Object> event,
                                      Map<String, Object> keenProperties) throws KeenException {
        Map<String, Object> kept = new HashMap<String, Object>(event);
        kept.put("keen", keenProperties);
        List<Map<String, Object>> inCollection = events.get(collection);
        if (inCollection == null) {
            inCollection = new ArrayList<Map<String, Object>>();
            events.put(collection, inCollection);
        }
        inCollection.add(kept);
        Log.i(TAG, collection + ": " + kept);
    }

    /**
     * There is no server to send the kept events to; the callback is called at once.
     */
    public void upload(UploadFinishedCallback callback) {
        synchronized (this) {
            Log.i(TAG, "Nothing uploaded; events kept by collection: " + events.keySet());
        }
        callback.callback();
    }
}
