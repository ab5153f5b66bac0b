package com.jalrono.lib.components.view;

public class SlidingTabLayout {

    /**
     * Chooses the indicator and divider colours of each tab in SlidingTabStrip.
     */
    public interface TabColorizer {

        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
