/*
 * Draws a colored selection indicator, a full-width bottom border and vertical dividers beneath
 * and between its child tab views. Callers report scroll progress through setScrollPosition, which
 * stores the selected index and an offset toward the next tab and then redraws. onDraw slides the
 * indicator between the two tabs and blends its color. Colors come from a caller-supplied
 * TabColorizer when one is set, otherwise from the built-in SimpleTabColorizer, and setting either
 * default color list discards the custom colorizer. Sizes and the border color are fixed in the
 * constructor from screen density and the theme's foreground color.
 */
package com.jalrono.lib.components.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A custom {@link LinearLayout} that draws the indicator strip under the tabs.
 */
final class SlidingTabStrip extends LinearLayout {

    /**
     * Allows complete control over the colors drawn in the tab layout. Set with
     * {@link #setCustomTabColorizer(SlidingTabLayout.TabColorizer)}.
     */
    private SlidingTabLayout.TabColorizer customTabColorizer;
    /**
     * Fallback colorizer; the constructor gives it both color arrays, so its lookups have data
     * before the first draw.
     */
    private final SimpleTabColorizer defaultTabColorizer;

    /**
     * Border thickness and color are set once at construction and nothing changes them later.
     */
    private final int borderThickness;
    private final Paint borderPaint;
    private final int borderColor;

    /**
     * Height in pixels of the selection indicator, measured up from the bottom edge.
     */
    private final int indicatorThickness;
    private final Paint indicatorPaint;

    private final float dividerHeight;
    private final Paint dividerPaint;

    /**
     * Index of the tab the indicator starts from, and how far it has moved toward the next tab;
     * only setScrollPosition writes them.
     */
    private int selectedPosition;
    private float selectionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so this turns drawing on and lets the strip be
        // painted.
        setWillNotDraw(false);

        // Sizes below are dp scaled by density and truncated: at density 1.5 the border is 3 px,
        // the indicator 6 px and the divider stroke 1 px.
        final float density = getResources().getDisplayMetrics().density;

        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // The border and the default divider colors keep the theme foreground's RGB and replace
        // only its alpha.
        borderColor = withAlpha(themeForegroundColor, (byte)38);
        defaultTabColorizer = new SimpleTabColorizer();
        defaultTabColorizer.setIndicatorColors(0xFF33B5E5);
        defaultTabColorizer.setDividerColors(withAlpha(themeForegroundColor, (byte)32));
        borderThickness = (int)(2 * density);
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        indicatorThickness = (int)(4 * density);
        indicatorPaint = new Paint();
        dividerHeight = 0.5f; // as a fraction of the tab height
        dividerPaint = new Paint();
        dividerPaint.setStrokeWidth((int)(1 * density));
    }

    /**
     * Takes precedence over the default colorizer in onDraw until one of the color setters below
     * clears it.
     */
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        this.customTabColorizer = customTabColorizer;
        invalidate();
    }

    /**
     * Colors cycle by tab index. Passing no colors stores an empty array, and the modulo lookup
     * then throws ArithmeticException once a tab is drawn.
     */
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void setDividerColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customTabColorizer = null;
        defaultTabColorizer.setDividerColors(colors);
        invalidate();
    }

    /**
     * Only stores the state; the indicator position and color are recomputed on the next draw.
     */
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamps the divider fraction to 0..1 before scaling: a 48 px strip with 0.5 gives 24 px
        // dividers starting at y 12.
        final int dividerHeightPx = (int)(Math.min(Math.max(0f, dividerHeight), 1f) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = customTabColorizer != null ? customTabColorizer : defaultTabColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must index an existing child; for any other index getChildAt
            // returns null and reading its bounds fails.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);

            // Interpolates only while moving toward a next tab that exists; at the last tab or at
            // zero offset the indicator sits exactly under the selected tab.
            if (selectionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // blendColors weights its first argument by the offset: at 0.25, a red channel
                    // going from 100 to 200 becomes 125.
                    color = blendColors(nextColor, color, selectionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Example: the current tab spans 0..100 and the next spans 100..250; at offset 0.4
                // the indicator spans 40..160.
                left = (int)(selectionOffset * nextTitle.getLeft() +
                        (1.0f - selectionOffset) * left);
                right = (int)(selectionOffset * nextTitle.getRight() +
                        (1.0f - selectionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // The indicator is painted first, so the border drawn next lies over its lowest
            // pixels.
            canvas.drawRect(left, height - indicatorThickness, right,
                    height, indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - borderThickness, getWidth(), height, borderPaint);

        // Vertical separators between the titles
        int separatorTop = (height - dividerHeightPx) / 2;
        // Draws one divider at the right edge of every tab except the last, so zero or one child
        // draws none; the paint color is reset per divider because colors can differ by index.
        for (int i = 0; i < childCount - 1; i++) {
            View child = getChildAt(i);
            dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(child.getRight(), separatorTop, child.getRight(),
                    separatorTop + dividerHeightPx, dividerPaint);
        }
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Mixes RGB linearly, with weight ratio on color1 and 1 - ratio on color2; channels truncate
     * and the result is fully opaque whatever the inputs' alpha.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int)r, (int)g, (int)b);
    }

    /**
     * Default colorizer backed by two arrays that the outer constructor fills.
     */
    private static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        private int[] indicatorColors;
        private int[] dividerColors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles through the colors: with two colors, tab 5 uses index 1.
            return indicatorColors[position % indicatorColors.length];
        }

        @Override
        public final int getDividerColor(int position) {
            return dividerColors[position % dividerColors.length];
        }

        void setIndicatorColors(int... colors) {
            indicatorColors = colors;
        }

        void setDividerColors(int... colors) {
            dividerColors = colors;
        }
    }
}
