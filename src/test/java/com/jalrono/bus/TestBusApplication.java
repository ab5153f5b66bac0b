package com.jalrono.bus;

import android.os.SystemClock;
import android.provider.Settings;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.bus.db.BusDbManager;
import com.jalrono.lib.components.promotion.ads.InterstitialAdManager;
import com.jalrono.lib.utils.EnvironmentToggleOnClickListener;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.RemoteConstants;

import java.lang.reflect.Field;

/**
 * The host's part before the app starts (Robolectric loads this in place of BusApplication, see
 * robolectric.properties): the device gets an ANDROID_ID and the current time, as a real one has
 * (Robolectric's own clock starts in 1970), and the app is pointed
 * at the bus API stand-in server through the same call as the About screen's environment toggle.
 * Each test starts as a new process would: the static state an earlier test's app left is
 * cleared.
 */
public class TestBusApplication extends BusApplication {

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2d3a4b6c7d");
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        BusApiStub.start();
        NetworkUtils.setEnvironment(this, NetworkUtils.Environment.LOCAL);
        setStatic(RemoteConstants.class, "currentVersion", 0);
        setStatic(RemoteConstants.class, "updaterShowed", false);
        setStatic(RemoteConstants.class, "dialog", null);
        setStatic(InterstitialAdManager.class, "lastShownTime", null);
        setStatic(BusDbManager.class, "dao", null);
        setStatic(EnvironmentToggleOnClickListener.class, "clickCount", 0);
        SuperToast.cancelAllSuperToasts();
        super.onCreate();
    }

    static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
