package com.jalrono.lib.components.push;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.Utils;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device with Pushwoosh when created, then uploads the user's emails as a tag
 * unless the KEY_USER_EMAILS_SENT preference is already true.
 */
public class PushRegistrar {

    private static PushRegistrar instance;

    public static final String TAG = PushRegistrar.class.getSimpleName();

    private Context context;

    /**
     * Each call builds a new registrar, so startup, push registration and the email sync all run
     * again.
     */
    public static void init(Context context) {
        instance = new PushRegistrar(context);
    }

    private PushRegistrar(Context context) {
        PushManager pushManager = PushManager.getInstance(context);

        // A failure in onStartup is logged and swallowed, so push registration still runs after
        // it.
        try {
            pushManager.onStartup(context);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        //Register for push!
        pushManager.registerForPushNotifications();

        new StringBuilder("Push Token: ").append(PushManager.getPushToken(context));

        // context must be set before syncUserEmails, which reads preferences through it and passes
        // it on to sendTags.
        this.context = context;

        syncUserEmails();
    }

    private void syncUserEmails(){
        Map<String, Object> tags = new HashMap<String, Object>();
        if (!PreferenceManager.getDefaultSharedPreferences(context).
                getBoolean("KEY_USER_EMAILS_SENT", false))
            tags.put("userEmails", Utils.getEmails(context));

        // An empty map means the emails were already sent, so no tag request is made.
        if (!tags.isEmpty())
            sendTags(tags);
    }

    private void sendTags(Map<String, Object> tags) {
        PushManager.sendTags(context, tags, new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                // The e-mails are sent once; syncUserEmails skips them from now on.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putBoolean("KEY_USER_EMAILS_SENT", true).apply();
                // Tags are read back only in debuggable builds, and only after a successful send.
                if (PackageUtils.isDebuggable(context)) {
                    PushManager.getTagsAsync(context, new PushManager.GetTagsListener() {
                        @Override
                        public void onTagsReceived(Map<String, Object> map) {
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                new StringBuilder("Tag: ").append(entry.getKey()).append(", Value: ")
                                        .append(entry.getValue());
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            }

            @Override
            public void onSentTagsError(Exception e) {
            }
        });
    }
}
