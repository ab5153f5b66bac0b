// Stand-in for the Fabric SDK: the kits need no start-up, as none of them reaches a server.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
