/*
 * Holds shared integer constants for a timeout and a retry limit.
 */
package com.jalrono.bus.helper;

public final class BusConstants {

    public static final Integer TIMEOUT_MS = 30000;

    public static final Integer MAX_RETRIES = 3;

}
