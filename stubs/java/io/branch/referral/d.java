// Stand-in for the Branch attribution SDK (names as the app uses them): with no Branch server, a session ends with empty referring data and no error, as for a link Branch knows nothing about.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class d {

    private static d instance;

    public interface e {
        void a(JSONObject referringParams, f error);
    }

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /**
     * Starts a session; the callback is answered on the main thread.
     */
    public boolean a(final e callback, Uri data, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(new JSONObject(), null);
            }
        });
        return true;
    }

    /**
     * Closes the session; nothing is held open.
     */
    public void d() {
    }
}
