// Stand-in for SuperToast under the app's short names: hands on to the served SuperToast 1.3.4, which creates and shows a real toast.
package com.github.johnpersano.supertoasts;

import android.content.Context;

public class c {

    private final SuperToast toast;

    private c(SuperToast toast) {
        this.toast = toast;
    }

    public static c a(Context context, CharSequence text, int durationMs,
                      com.github.johnpersano.supertoasts.a.a_2 style) {
        return new c(SuperToast.create(context, text, durationMs, style.toStyle()));
    }

    /**
     * Shows the toast.
     */
    public void a() {
        toast.show();
    }

    /**
     * Animations, named as SuperToast.Animations names them.
     */
    public enum a_2 {
        FLYIN
    }
}
