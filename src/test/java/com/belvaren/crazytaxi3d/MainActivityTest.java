package com.belvaren.crazytaxi3d;

import static org.junit.Assert.assertEquals;

import adlib.core.PrefsHelper;
import adlib.service.GeoService;
import android.content.Context;

import app.device.location.DeviceInfo;
import app.device.location.ShadowAnsweringGeocoder;
import app.net.fetch.Await;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start run: launches the app in its host with the geo service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowAnsweringGeocoder.class)
public class MainActivityTest {

    private GeoService geoService;

    @Before
    public void startGeoService() throws Exception {

        geoService = new GeoService(0, Collections.singletonMap("127.", "NZ"));
        System.setProperty("adlib.geo.url", geoService.url());
    }

    @After
    public void stopGeoService() {

        geoService.stop();
        System.clearProperty("adlib.geo.url");
    }

    @Test
    public void startMeasuresTheScreenAndPullsTheCountry() throws Exception {

        Context context = RuntimeEnvironment.getApplication();
        ShadowAnsweringGeocoder.locate(context, -41.29, 174.78, ShadowAnsweringGeocoder.address(null, "1 Main St"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(720, DeviceInfo.getScreenWidth());
        assertEquals(1280, DeviceInfo.getScreenHeight());
        assertEquals(320, DeviceInfo.getDensityDpi());
        assertEquals(720, DeviceInfo.getMinScreenSide());
        assertEquals(112, DeviceInfo.getAdHeight());
        Await.until(() -> "NZ".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));
    }
}
