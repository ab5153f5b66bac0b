package com.jalrono.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The API environment the app talks to, and the state of the network. The environment is chosen
 * at run time by the About screen's hidden toggle and lasts for the process.
 */
public class NetworkUtils {

    /**
     * Declaration order is the order the toggle lists them in.
     */
    public enum Environment {
        PRODUCTION("https", "www.travelsite.example", "edge.travelsite.example", "images.travelsite.example"),
        // The local bus API server on this machine (stubs/server).
        LOCAL("http", "localhost:8765", "localhost:8765", "localhost:8765");

        private final String scheme;
        private final String host;
        private final String edgeHost;
        private final String imageHost;

        Environment(String scheme, String host, String edgeHost, String imageHost) {
            this.scheme = scheme;
            this.host = host;
            this.edgeHost = edgeHost;
            this.imageHost = imageHost;
        }

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }
    }

    private static Environment environment = Environment.PRODUCTION;

    public static Environment getEnvironment() {
        return environment;
    }

    public static void setEnvironment(Context context, Environment selected) {
        environment = selected;
    }

    /**
     * scheme://host with no trailing slash; callers append paths starting with "/".
     */
    public static String getJalronoPrefixHost() {
        return environment.scheme + "://" + environment.host;
    }

    public static String getJalronoPrefixEdgeHost() {
        return "http://" + environment.edgeHost;
    }

    public static String getJalronoPrefixImageHost() {
        return environment.scheme + "://" + environment.imageHost + "/image/upload";
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
