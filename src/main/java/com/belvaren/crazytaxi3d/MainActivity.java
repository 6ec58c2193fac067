/*
 * The launcher activity records the screen metrics in DeviceInfo and then starts a GeoLocator with
 * itself as the Context.
 */
package com.belvaren.crazytaxi3d;

import android.app.Activity;
import android.os.Bundle;

import app.device.location.DeviceInfo;
import app.device.location.GeoLocator;

/**
 * The launcher activity: measures the screen and starts locating the device.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        DeviceInfo.initScreenMetrics(this);
        // The locator is not kept; only its own work uses it after this.
        new GeoLocator().start(this);
    }
}
