/*
 * Checks that AdUrlBuilder.fillPlaceholders swaps each PLACE_FOR_ token of a template for a device
 * or locator value. The last argument chooses URL-encoded or raw output, and a token whose value
 * is null stays as it is. setDevice fixes the device values through Robolectric shadows and system
 * properties, and restore puts the JVM-wide ones back.
 */
package app.device.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.net.fetch.Await;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnsweringGeocoder.class)
public class AdUrlBuilderTest {

    /**
     * Nineteen tokens joined by "|", so each expected string has nineteen fields in the same
     * order.
     */
    private final static String TEMPLATE = "PLACE_FOR_USER_AGENT|PLACE_FOR_ANDROID_ID|PLACE_FOR_DEVICE_MODEL"
            + "|PLACE_FOR_DEVICE_MANUFACTURER|PLACE_FOR_DEVICE_PRODUCT|PLACE_FOR_DEVICE_API|PLACE_FOR_DEVICE_LOCALE"
            + "|PLACE_FOR_DEVICE_OS_VERSION|PLACE_FOR_MCC|PLACE_FOR_MNC|PLACE_FOR_LATITUDE|PLACE_FOR_LONGTITUDE"
            + "|PLACE_FOR_COUNTRY_CODE|PLACE_FOR_COUNTRY_NAME|PLACE_FOR_ADMIN_AREA|PLACE_FOR_POSTAL_CODE"
            + "|PLACE_FOR_FEATURE_NAME|PLACE_FOR_LOCALITY|PLACE_FOR_FULL_ADDRESS";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Taken before setDevice changes it, so restore can put the runner's default back.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setDevice() {

        System.setProperty("http.agent", "Agent 1.0");
        // The values carry spaces, so the encoded output shows them as "+": "id 42" becomes
        // "id+42".
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "id 42");
        ShadowBuild.setModel("Model X");
        ShadowBuild.setManufacturer("Maker Co");
        ShadowBuild.setProduct("product x");
        ShadowBuild.setVersionRelease("15 beta");
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {

        System.clearProperty("http.agent");
        Locale.setDefault(locale);
    }

    /**
     * A network operator string is the MCC digits followed by the MNC digits.
     */
    private void setOperator(String operator) {

        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    }

    @Test
    public void everyTokenIsFilledEncodedOrRaw() throws Exception {

        // "46001" is expected as MCC "460" and MNC "1": the first three digits, then "01" read as
        // a number.
        setOperator("46001");
        // The fix gives latitude 31.25 and longitude 121.5. The address lines "1 Main St" and
        // "Shanghai" come out as "1 Main St Shanghai ", each line followed by a space.
        ShadowAnsweringGeocoder.locate(context, 31.25, 121.5, ShadowAnsweringGeocoder.address("CN", "1 Main St", "Shanghai"));
        ShadowAnsweringGeocoder.answer.setCountryName("China");
        ShadowAnsweringGeocoder.answer.setAdminArea("Shang hai");
        ShadowAnsweringGeocoder.answer.setPostalCode("200 000");
        ShadowAnsweringGeocoder.answer.setFeatureName("Main St");
        ShadowAnsweringGeocoder.answer.setLocality("Pu dong");
        GeoLocator locator = new GeoLocator();
        locator.start(context);
        // start finishes asynchronously; the full address is the value the test waits on.
        Await.until(() -> locator.getFullAddress() != null);

        // "35" is not set here; it comes from the SDK level that the runner emulates. Values such
        // as "en-US" and "31.25" need no encoding.
        assertEquals("Agent+1.0|id+42|Model+X|Maker+Co|product+x|35|en-US|15+beta|460|1|31.25|121.5"
                        + "|CN|China|Shang+hai|200+000|Main+St|Pu+dong|1+Main+St+Shanghai+",
                AdUrlBuilder.fillPlaceholders(context, locator, TEMPLATE, true));
        assertEquals("Agent 1.0|id 42|Model X|Maker Co|product x|35|en-US|15 beta|460|1|31.25|121.5"
                        + "|CN|China|Shang hai|200 000|Main St|Pu dong|1 Main St Shanghai ",
                AdUrlBuilder.fillPlaceholders(context, locator, TEMPLATE, false));
    }

    @Test
    public void nullValuesLeaveTheirTokensAndShortOperatorGivesZeros() {

        // With no agent property, the token stays in the output.
        System.clearProperty("http.agent");
        // Three digits leave nothing for the MNC, and both MCC and MNC are expected as 0.
        setOperator("460");

        // A GeoLocator that was never started gives 0.0 coordinates and null address fields, so
        // those tokens remain.
        assertEquals("PLACE_FOR_USER_AGENT|id 42|Model X|Maker Co|product x|35|en-US|15 beta|0|0|0.0|0.0"
                        + "|PLACE_FOR_COUNTRY_CODE|PLACE_FOR_COUNTRY_NAME|PLACE_FOR_ADMIN_AREA|PLACE_FOR_POSTAL_CODE"
                        + "|PLACE_FOR_FEATURE_NAME|PLACE_FOR_LOCALITY|PLACE_FOR_FULL_ADDRESS",
                AdUrlBuilder.fillPlaceholders(context, new GeoLocator(), TEMPLATE, false));
    }
}
