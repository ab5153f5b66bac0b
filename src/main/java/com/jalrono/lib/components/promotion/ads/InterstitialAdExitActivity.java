package com.jalrono.lib.components.promotion.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.lib.components.AppResources;
import com.jalrono.lib.utils.PackageUtils;

/**
 * Shows the app's name and icon, then finishes itself after about 1.5 seconds.
 */
public class InterstitialAdExitActivity extends FragmentActivity {

    public static final String TAG = InterstitialAdExitActivity.class.getSimpleName();

    private LoaderManager.LoaderCallbacks<Void> loaderCallbacks = new LoaderManager.LoaderCallbacks<Void>() {
        @Override
        public Loader<Void> onCreateLoader(int id, Bundle args) {
            return new ExitDelayLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Void> loader, Void data) {
            finishActivity(loader, data);
        }

        public void finishActivity(Loader<Void> loader, Void data) {
            finish();
        }

        @Override
        public void onLoaderReset(Loader<Void> loader) {

        }
    };

    /**
     * Its only job is to wait. It is static and is given the application context, so it holds no
     * reference to the activity.
     */
    private static final class ExitDelayLoader extends AsyncTaskLoader<Void> {

        public ExitDelayLoader(Context context) {
            super(context);
        }

        @Override
        public Void loadInBackground() {
            return delayLoad();
        }

        public Void delayLoad() {
            try {
                // The wait is 1500 ms. An interrupt ends it early, and the activity still
                // finishes.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.cmp_activity_interstitial_exit);
        ((TextView)findViewById(AppResources.Id.tv_app_name)).setText(PackageUtils.getName(this));

        // If the package icon cannot be found, the icon view keeps whatever its layout sets.
        try {
            Drawable icon = getPackageManager().getApplicationIcon(getPackageName());
            ((ImageView)findViewById(AppResources.Id.iv_app_icon)).setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // restartLoader drops any earlier loader with id 1, so a recreated activity waits afresh.
        // forceLoad is needed because AsyncTaskLoader does not start on its own.
        getSupportLoaderManager().restartLoader(1, null, loaderCallbacks).forceLoad();
    }
}
