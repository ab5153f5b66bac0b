/*
 * Launches the app the way the home screen would, by resolving the package's launch intent and
 * building whatever activity it names, then checks the version text that activity shows. Once that
 * first activity is finishing, the search form is started from it and left to settle. The form's
 * decor view is then drawn into a bitmap and written out as a PNG.
 */
package com.jalrono.bus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): the app launched from the manifest's launcher, BusApplication then
 * SplashScreenActivity; the splash passes to the search form, whose screen is saved as
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesTheSearchForm() throws Exception {
        // Taking the activity from the launch intent, rather than naming a class, makes the test
        // follow whatever the manifest's launcher entry declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.jalrono.bus");
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        assertEquals("v.1.0", ((TextView) splash.findViewById(R.id.versionField)).getText().toString());
        Host.waitUntil("the splash to pass", splash::isFinishing);
        Activity form = Host.startNext(splash, BusBetweenActivity.class);
        Host.idle(500);
        View screen = form.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so the target folder must
        // already exist or opening the stream throws.
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
