/*
 * Opens web, service and app-scheme links as view intents and checks the intent the link screen
 * starts. The link is first resolved through the package manager, so the manifest must route it to
 * DeepLinkingActivity. The started intent then tells which form opens, and with which origin and
 * destination. One test also builds the search form from that intent and turns the screen.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Deep links open the search form, pre-filled from the path, with an optional toast.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Activities started by the link screen are read from the application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private DeepLinkingActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Asserts that the manifest's intent filters route the link to DeepLinkingActivity before
        // the link is run.
        assertEquals(DeepLinkingActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DeepLinkingActivity activity = Robolectric.buildActivity(DeepLinkingActivity.class, view).setup().get();
        // The link screen gets 1100 ms of idle time before the caller reads what it started.
        Host.idle(1100);
        return activity;
    }

    /** A route link pre-fills the form, shows its toast and closes the link screen; a turned form keeps what was changed since. */
    @Test
    public void routeLinkPrefillsTheForm() {
        DeepLinkingActivity link = open("https://roadly.example/search/bus/new-delhi/jaipur/?toast=Happy%20journey");
        // Reading the next started activity consumes it, so each link's intent is read exactly
        // once.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("ACTION_OPEN_BUS_BETWEEN_FOR_DEEPLINK", started.getAction());
        // City names come from the path, with hyphens made into spaces and each word capitalised:
        // new-delhi gives New Delhi.
        assertEquals("New Delhi", started.getStringExtra("or"));
        assertEquals("Jaipur", started.getStringExtra("des"));
        assertTrue(link.isFinishing());
        // The toast shows the link's toast parameter decoded, with %20 turned into a space.
        Host.waitUntil("the toast", () -> SearchFormTest.superToastShows("Happy journey"));

        ActivityController<BusBetweenActivity> controller = Robolectric.buildActivity(BusBetweenActivity.class, started).setup();
        BusBetweenActivity form = controller.get();
        assertEquals("New Delhi", ((TextView) form.findViewById(R.id.tv_origin)).getText().toString());
        assertEquals("Jaipur", ((TextView) form.findViewById(R.id.tv_destination)).getText().toString());
        // The seat count starts at 1; the add button raises it to 2, and the recreated form must
        // keep both that count and the destination.
        assertEquals("1 Seat", ((TextView) form.findViewById(R.id.no_of_seats)).getText().toString());
        form.findViewById(R.id.add).performClick();
        BusBetweenActivity turned = controller.recreate().get();
        assertEquals("2 Seats", ((TextView) turned.findViewById(R.id.no_of_seats)).getText().toString());
        assertEquals("Jaipur", ((TextView) turned.findViewById(R.id.tv_destination)).getText().toString());
    }

    /** The path rules: service links name both cities, a search link needs its trailing slash, other paths and app links open the plain form. */
    @Test
    public void pathRules() {
        // A service link names both cities around "-to-": navi-mumbai-to-pune gives Navi Mumbai
        // and Pune.
        open("http://roadly.example/by-bus-service/navi-mumbai-to-pune-by-bus");
        Intent service = shadowOf(app).getNextStartedActivity();
        assertEquals("Navi Mumbai", service.getStringExtra("or"));
        assertEquals("Pune", service.getStringExtra("des"));

        // Without its trailing slash the search path is not matched, so the started intent has no
        // origin, and the link screen still closes.
        DeepLinkingActivity unmatched = open("https://roadly.example/search/bus/pune/mumbai");
        assertNull(shadowOf(app).getNextStartedActivity().getStringExtra("or"));
        assertTrue(unmatched.isFinishing());

        // A path that matches no rule opens the search form without an action.
        open("https://roadly.example/buses");
        Intent plain = shadowOf(app).getNextStartedActivity();
        assertEquals(BusBetweenActivity.class.getName(), plain.getComponent().getClassName());
        assertNull(plain.getAction());

        // An app-scheme link also opens the plain form, with no origin.
        open("jalrono://open?link_click_id=42");
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        assertEquals(BusBetweenActivity.class.getName(), fromApp.getComponent().getClassName());
        assertNull(fromApp.getStringExtra("or"));
    }
}
