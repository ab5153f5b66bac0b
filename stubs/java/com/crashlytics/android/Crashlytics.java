// Stand-in for the Crashlytics SDK: no crash server can be reached, so logged exceptions go to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void logException(Throwable throwable) {
        Log.w(TAG, "Logged exception", throwable);
    }

    public static void setUserEmail(String email) {
        // No report is ever sent, so there is nothing to attach the address to.
    }

    public static class Builder {

        public Builder disabled(boolean disabled) {
            // Nothing is sent either way; logException still writes to the log.
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
