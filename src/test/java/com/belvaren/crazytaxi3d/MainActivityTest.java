/*
 * Launches MainActivity under Robolectric on a 360×640 dp xhdpi screen, with the geocoder shadow
 * and a local geo service that answers "NZ". Checks the title, the screen metrics stored in
 * DeviceInfo, and that the pulled country ends up in preferences.
 */
package com.belvaren.crazytaxi3d;

import static org.junit.Assert.assertEquals;

import adlib.core.PrefsHelper;
import android.content.Context;

import app.device.location.DeviceInfo;
import app.device.location.ShadowAnsweringGeocoder;
import app.net.fetch.Await;
import app.net.fetch.GeoServiceRule;

import org.junit.Rule;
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

    @Rule
    public final GeoServiceRule geoService = new GeoServiceRule();

    @Test
    public void startMeasuresTheScreenAndPullsTheCountry() throws Exception {

        geoService.serve("127.", "NZ");
        Context context = RuntimeEnvironment.getApplication();
        // The address has a line but no country code, and no country is stored. The only way "NZ"
        // reaches preferences is the pull from the service.
        ShadowAnsweringGeocoder.locate(context, -41.29, 174.78, ShadowAnsweringGeocoder.address(null, "1 Main St"));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
        // 360 dp and 640 dp at xhdpi (density 2.0, 320 dpi) give 720×1280 px.
        assertEquals(720, DeviceInfo.getScreenWidth());
        assertEquals(1280, DeviceInfo.getScreenHeight());
        assertEquals(320, DeviceInfo.getDensityDpi());
        assertEquals(720, DeviceInfo.getMinScreenSide());
        // This matches the landscape case in DeviceInfoTest, since both have a 720 px shorter
        // side.
        assertEquals(112, DeviceInfo.getAdHeight());
        Await.until(() -> "NZ".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));
    }
}
