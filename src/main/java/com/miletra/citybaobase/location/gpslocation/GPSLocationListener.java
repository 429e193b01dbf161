/*
 * Callback contract a GPS source uses to push location fixes, provider status changes and GPS
 * status integers to a listener.
 */
package com.miletra.citybaobase.location.gpslocation;

import android.location.Location;
import android.os.Bundle;

public interface GPSLocationListener {
    public void UpdateLocation(Location location);
    public void UpdateStatus(String provider, int status, Bundle extras);
    public void UpdateGPSProviderStatus(int gpsStatus);
}
