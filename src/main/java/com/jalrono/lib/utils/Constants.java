/*
 * Holds shared static values for the library, such as a preference key, text separators, a one-day
 * interval, app package names and Play Store links. The line separator is read from system
 * properties when the class loads. Each market URI joins the fixed details prefix to the matching
 * package name.
 */
package com.jalrono.lib.utils;

public class Constants {

    public static final String PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME = "PREF_LAST_CURRENCY_RATES_TASK_COMPLETE_TIME";

    public static final String WHITESPACE = " ";
    
    public static final String NEW_LINE = System.getProperty("line.separator");
    
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, well within int range; CurrencyUtils.init compares elapsed
     * time against it.
     */
    public static final int INTERVAL_ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    
    /* Package Names */
    public static final String PACKAGE_NAME_BRAND_APP = "com.jalrono";
    
    public static final String PACKAGE_NAME_TRAIN_APP = "com.jalrono.train.ixitrain";
    
    public static final String PACKAGE_NAME_BUS_APP = "com.jalrono.bus";
    
    public static final String PACKAGE_NAME_CAB_APP = "com.jalrono.cabs";
    
    public static final String PACKAGE_NAME_PNR_APP = "com.jalrono.mypnr";

    /* Play Store Urls */
    public static final String PLAY_STORE_URI_BRAND_APP = "market://details?id=" + PACKAGE_NAME_BRAND_APP;
    
    public static final String PLAY_STORE_URI_TRAIN_APP = "market://details?id=" + PACKAGE_NAME_TRAIN_APP;
    
    public static final String PLAY_STORE_URI_BUS_APP = "market://details?id=" + PACKAGE_NAME_BUS_APP;
    
    public static final String PLAY_STORE_URI_CAB_APP = "market://details?id=" + PACKAGE_NAME_CAB_APP;
    
    public static final String PLAY_STORE_URI_PNR_APP = "market://details?id=" + PACKAGE_NAME_PNR_APP;
    
    public static final String URL_PARAM_DEVICE = "ixi_src=iximaad";
    
    public static final String CURR_CODE_INR = "INR";
    
}
