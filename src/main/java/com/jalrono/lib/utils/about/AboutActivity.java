/*
 * Shows the about screen: it loads the about layout, makes links in the legal text tappable, and
 * turns on the action bar's up arrow from API level 14. It shows or hides one download button per
 * related app, based on a boolean resource for each. Each shown button gets an
 * AppLaunchClickListener, which opens the app if it is installed and otherwise opens the app's
 * store listing. Pressing home or up closes the activity.
 */
package com.jalrono.lib.utils.about;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalrono.lib.utils.EnvironmentToggleOnClickListener;
import com.jalrono.lib.utils.PackageUtils;
import com.jalrono.lib.utils.R;

/**
 * Activity which displays the about screen. {@link R.layout#about}
 * 
 */
public class AboutActivity extends ActionBarActivity {

    /**
     * Set in onCreate. setButton then either wires each of these buttons to a listener or hides
     * it, so they are not used after onCreate.
     */
    private View trainButton = null;
    private View onthewayButton = null;
    private View mypnrButton = null;
    private View jalronoButton = null;
    private View busesButton = null;
    private View cabButton = null;

    /**
     * The legal text view is optional in the layout, so it is null-checked before use, unlike the
     * buttons.
     */
    private TextView legal = null;

    // Inherited

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        legal = (TextView) findViewById(R.id.about_legal);
        if (legal != null) {
            // LinkMovementMethod makes links in the text respond to taps. The click listener on
            // the whole view is attached alongside it.
            legal.setMovementMethod(LinkMovementMethod.getInstance());
            legal.setOnClickListener(new EnvironmentToggleOnClickListener());
        }

        // The home button and up arrow are turned on only from API level 14. onOptionsItemSelected
        // closes the activity when that item is pressed.
        if (Build.VERSION.SDK_INT >= 14) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        trainButton = findViewById(R.id.download_train);
        onthewayButton = findViewById(R.id.download_ontheway);
        mypnrButton = findViewById(R.id.download_mypnr);
        jalronoButton = findViewById(R.id.download_jalrono);
        busesButton = findViewById(R.id.download_buses);
        cabButton = findViewById(R.id.download_cab);

        // The package name is used twice: to launch the app and to build its store URI. Because
        // the visibility flags are resources, resource qualifiers can change which apps are
        // listed.
        setButton(trainButton, new AppLaunchClickListener("com.jalrono.train.ixitrain", this), getResources().getBoolean(
                R.bool.aboutus_trains_enabled));
        setButton(onthewayButton, new AppLaunchClickListener("com.jalrono.ontheway", this), getResources().getBoolean(
                R.bool.aboutus_ontheway_enabled));
        setButton(mypnrButton, new AppLaunchClickListener("com.jalrono.mypnr", this), getResources().getBoolean(
                R.bool.aboutus_mypnr_enabled));
        setButton(jalronoButton, new AppLaunchClickListener("com.jalrono", this), getResources().getBoolean(
                R.bool.aboutus_jalrono_enabled));
        setButton(busesButton, new AppLaunchClickListener("com.jalrono.bus", this), getResources().getBoolean(
                R.bool.aboutus_buses_enabled));
        setButton(cabButton, new AppLaunchClickListener("com.jalrono.cabs", this), getResources().getBoolean(
                R.bool.aboutus_cab_enabled));
    }

    /**
     * When visibility is true, the button gets the listener and is shown. Otherwise it is set to
     * GONE, so it takes no space and never gets a listener. The button must not be null, so the
     * layout has to contain all six download ids.
     */
    private void setButton(View button, AppLaunchClickListener clickListener, Boolean visibility) {
        if (visibility) {
            button.setOnClickListener(clickListener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    // Overriden

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        // android.R.id.home is the item behind the up arrow. Finishing the activity returns to
        // whatever screen is under it in the back stack.
        case android.R.id.home:
            finish();
            handled = true;
            break;

        default:
            // Every other menu item is handed to the superclass, and its answer becomes the return
            // value.
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    // An onClick class which launches the package specified, or opens its store page if it is not installed
    public static class AppLaunchClickListener implements View.OnClickListener {
        /**
         * The Context given at construction, here the activity itself, is used both to check
         * whether the package is installed and to start activities.
         */
        private Context ctx = null;
        private String app = null;

        public AppLaunchClickListener(String app, Context ctx) {
            this.ctx = ctx;
            this.app = app;
        }

        @Override
        public void onClick(View v) {

            if (PackageUtils.isPackagePresent(ctx, app)) {
                Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(app);
                ctx.startActivity(launch);
            } else {
                // The market: URI needs an installed app that can handle it. If none can,
                // startActivity throws ActivityNotFoundException, and the web store page for the
                // same package id is opened instead.
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
                } catch (ActivityNotFoundException anfe) {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://play.google.com/store/apps/details?id=" + app)));
                }
            }

        }

    }
}
