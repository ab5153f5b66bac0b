/*
 * A click listener that opens a dialog for choosing a NetworkUtils environment on every fifth
 * click, counted across all instances. The chosen entry is passed to NetworkUtils.setEnvironment
 * with the view's context.
 */
package com.jalrono.lib.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 *
 * Defines the OnClickListener for enabling environment toggle able to switch
 * between Environments easily. The state is a simple counter and accessible
 * across all activities of the app.
 *
 */
public class EnvironmentToggleOnClickListener implements View.OnClickListener {

    public static final String TAG = EnvironmentToggleOnClickListener.class
            .getSimpleName();
    /**
     * Static, so the clicks of every instance share one count for as long as the process lives.
     */
    private static int clickCount = 0;

    @Override
    public void onClick(final View v) {
        // Only the fifth click opens the dialog; earlier clicks just increment the count.
        if (++clickCount == 5) {
            final NetworkUtils.Environment[] hosts = NetworkUtils.Environment.values();
            String[] hostNames = new String[hosts.length];

            for (int i = 0; i < hosts.length; i++) {
                // Each dialog row is labelled with the host of an enum constant, in enum
                // declaration order.
                hostNames[i] = hosts[i].getHost();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(v
                    .getContext());
            builder.setTitle("Select Environment");
            builder.setItems(hostNames,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // which is the index of the tapped row, and rows were built in the
                            // order of hosts, so it maps straight back to the constant.
                            NetworkUtils.Environment selectedEnvironment = hosts[which];
                            NetworkUtils.setEnvironment(v.getContext(),
                                    selectedEnvironment);
                        }
                    }
            );

            builder.create().show();
            // Resetting means five more clicks are needed to open the dialog again.
            clickCount = 0;
        }
    }
}
