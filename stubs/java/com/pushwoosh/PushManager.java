// Stand-in for the Pushwoosh SDK: no push server can be reached, so there is no push token, and tags are kept in memory and reported sent.
package com.pushwoosh;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    private static final Map<String, Object> TAGS = new HashMap<String, Object>();
    private static PushManager instance;

    public interface GetTagsListener {
        void onTagsReceived(Map<String, Object> tags);

        void onError(Exception e);
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
    }

    public void registerForPushNotifications() {
        // No push service to register with.
    }

    /**
     * Null: no push service has handed out a token.
     */
    public static String getPushToken(Context context) {
        return null;
    }

    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callback) {
        callback.taskStarted();
        Map<String, String> sent = new HashMap<String, String>();
        synchronized (TAGS) {
            for (Map.Entry<String, Object> tag : tags.entrySet()) {
                TAGS.put(tag.getKey(), tag.getValue());
                sent.put(tag.getKey(), String.valueOf(tag.getValue()));
            }
        }
        callback.onSentTagsSuccess(sent);
    }

    public static void getTagsAsync(Context context, GetTagsListener listener) {
        Map<String, Object> tags;
        synchronized (TAGS) {
            tags = new HashMap<String, Object>(TAGS);
        }
        listener.onTagsReceived(tags);
    }
}
