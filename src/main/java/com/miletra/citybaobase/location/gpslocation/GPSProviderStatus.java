/*
 * Five int constants, 0 to 4, naming GPS provider states; as plain ints, any int value fits where
 * they are expected.
 */
package com.miletra.citybaobase.location.gpslocation;

public class GPSProviderStatus {
    public  static final int GPS_ENABLED = 0;
    public static final int GPS_DISABLED = 1;
    public static final int GPS_OUT_OF_SERVICE = 2;
    public static  final int GPS_TEMPORARILY_UNAVAILABLE = 3;
    public static  final int GPS_AVAILABLE = 4;
}
