package com.jalrono.lib.components.activity;

import android.support.v7.app.AppCompatActivity;

import com.jalrono.lib.utils.RemoteConstants;

/**
 * Base of the app's screens with an action bar. Each resume offers the update prompt from the
 * remote constants; RemoteConstants shows it once per run unless the update is forced.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        RemoteConstants.showUpdateDialog(this);
    }
}
