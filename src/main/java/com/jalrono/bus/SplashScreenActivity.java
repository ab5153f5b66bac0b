/*
 * Shows the app version on a splash screen, waits a remotely configured time on a loader thread,
 * then opens BusBetweenActivity and finishes. onResume restarts loader 1 with the delay stored in
 * a Bundle. onCreateLoader reads that delay back to build SplashDelayLoader, and onLoadFinished
 * navigates. onStart and onStop pair analytics tracking and a Branch session open and close around
 * the visible period.
 */
package com.jalrono.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.TextView;

import com.jalrono.analytics.AnalyticsTracker;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.RemoteConstants;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONObject;

/**
 * An activity to show the splash-screen.
 */
public class SplashScreenActivity extends FragmentActivity {

    /**
     * The loader's only work is sleeping delayMillis off the main thread. Its null result only
     * signals that the wait is over.
     */
    private static final class SplashDelayLoader extends AsyncTaskLoader<Void> {
        private long delayMillis;

        public SplashDelayLoader(Context context, long delay) {
            super(context);
            delayMillis = delay;
        }

        @Override
        public Void loadInBackground() {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private LoaderManager.LoaderCallbacks<Void> loaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {

        @Override
        public void onLoaderReset(Loader<Void> loader) {
            // no-op
        }

        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            // args is the Bundle built in onResume, which always holds the duration under
            // KEY_DURATION_SPLASH.
            return new SplashDelayLoader(SplashScreenActivity.this, args.getLong(KEY_DURATION_SPLASH));
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            navigateToBusBetween(loader, data);
        }

        public void navigateToBusBetween(Loader<Void> loader, Void data) {
            Intent intent = new Intent(SplashScreenActivity.this, BusBetweenActivity.class);
            // This is true only when the intent action is ACTION_MAIN, compared ignoring case, for
            // example a launcher start. A missing or different action gives false.
            intent.putExtra(KEY_STARTED_INDEPENDENTLY,
                    getIntent().getAction() != null && getIntent().getAction().equalsIgnoreCase(Intent.ACTION_MAIN));
            startActivity(intent);
            // This must follow startActivity so the slide animation applies to that transition.
            // finish then removes the splash from the back stack.
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
            finish();
        }
    };

    private static final String KEY_DURATION_SPLASH = "KEY_DURATION_SPLASH";

    private static final String KEY_STARTED_INDEPENDENTLY = "KEY_STARTED_INDEPENDENTLY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        ((TextView) findViewById(R.id.versionField)).setText("v." + PackageUtils.getVersionName(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        // 1200 is the default passed to RemoteConstants. The int widens to the long that the
        // loader reads.
        int sleepDuration = RemoteConstants.getInteger("splashAdTime", 1200).intValue();
        bundle.putLong(KEY_DURATION_SPLASH, sleepDuration);
        // restartLoader discards any earlier loader with id 1, so each resume starts a fresh full
        // wait. forceLoad is needed because an AsyncTaskLoader does not begin loading by itself.
        getSupportLoaderManager().restartLoader(1, bundle, loaderCallbacks).forceLoad();
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().onActivityStart(this);
        Branch.getInstance(getApplicationContext()).initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // The session is only initialised here; the referring data is not used.
            }
        }, this.getIntent().getData(), this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().onActivityStop(this);
        // This closes the Branch session opened in onStart, keeping one open and one close per
        // visible period.
        Branch.getInstance(getApplicationContext()).closeSession();
    }
}
