// Stand-in for a SuperToast style under the app's short name: hands on to the served SuperToast 1.3.4 Style.
package com.github.johnpersano.supertoasts.a;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.c;
import com.github.johnpersano.supertoasts.util.Style;

public class a_2 {

    private final Style style;

    private a_2(Style style) {
        this.style = style;
    }

    /**
     * The style of the given colour (a Style colour constant, e.g. 2 for GRAY) with the given animation.
     */
    public static a_2 a(int color, c.a_2 animation) {
        return new a_2(Style.getStyle(color, SuperToast.Animations.valueOf(animation.name())));
    }

    public Style toStyle() {
        return style;
    }
}
