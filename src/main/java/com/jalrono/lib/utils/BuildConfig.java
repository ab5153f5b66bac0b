package com.jalrono.lib.utils;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
