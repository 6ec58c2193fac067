/*
 * Checks DeviceInfo's pixel metrics under a Robolectric screen qualifier, and its time-zone and
 * locale strings under chosen JVM defaults.
 */
package app.device.location;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeAdHeightFollowsTheShorterSide() {

        // 640×360 dp at xhdpi (density 2.0) gives 1280×720 px. The shorter side is 720, and the ad
        // height is 112, the same as for the portrait screen in MainActivityTest.
        DeviceInfo.initScreenMetrics(Robolectric.buildActivity(Activity.class).setup().get());
        assertEquals(1280, DeviceInfo.getScreenWidth());
        assertEquals(720, DeviceInfo.getScreenHeight());
        assertEquals(2.0f, DeviceInfo.getDensity(), 0);
        assertEquals(720, DeviceInfo.getMinScreenSide());
        assertEquals(112, DeviceInfo.getAdHeight());
    }

    @Test
    public void timeZoneAndLocaleFollowTheDefaults() {

        TimeZone zone = TimeZone.getDefault();
        Locale locale = Locale.getDefault();
        try {
            // Asia/Shanghai is UTC+8, giving "+0800": a sign and four digits.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Locale.setDefault(Locale.US);
            assertEquals("+0800", DeviceInfo.getTimeZoneOffset());
            assertEquals("en-US", DeviceInfo.getLocale());
            assertEquals("en", DeviceInfo.getLanguage());
        } finally {
            TimeZone.setDefault(zone);
            Locale.setDefault(locale);
        }
    }
}
