/*
 * Drives GeoLocator.start against a shadowed last-known network fix and geocoder answer, with a
 * local geo service that answers "DE" to loopback callers. The tests cover a full address, no fix,
 * an address with no country, and no address at all. A pull result reaches only the adlib_dt
 * preferences, not the locator, and "FR" is the stored country the fallbacks should use. start
 * finishes asynchronously, so tests wait on preferences or getters through Await.
 */
package app.device.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adlib.core.PrefsHelper;
import android.content.Context;
import android.location.Address;
import android.os.Looper;

import app.net.fetch.Await;
import app.net.fetch.GeoServiceRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAnsweringGeocoder.class)
public class GeoLocatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh locator.
     */
    private final GeoLocator locator = new GeoLocator();

    @Rule
    public final GeoServiceRule geoService = new GeoServiceRule();

    @Before
    public void startGeoService() throws Exception {

        // "127." matches the loopback caller, so any pull in these tests stores "DE". That keeps a
        // pulled country apart from the address's "US" and the stored "FR".
        geoService.serve("127.", "DE");
    }

    @Test
    public void startFillsEveryFieldAndStoresTheCountry() throws Exception {

        Address address = ShadowAnsweringGeocoder.address("US", "1 Main St", "Springfield");
        address.setCountryName("United States");
        address.setAdminArea("Illinois");
        address.setPostalCode("62701");
        address.setFeatureName("1");
        address.setLocality("Springfield");
        ShadowAnsweringGeocoder.locate(context, 52.52, 13.40, address);

        locator.start(context);
        // The geo service would store "DE", so "US" here can only come from the locator storing
        // the address's country.
        Await.until(() -> "US".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));

        assertEquals(52.52, locator.getLatitude(), 0);
        assertEquals(13.40, locator.getLongitude(), 0);
        assertEquals("US", locator.getCountryCode());
        assertEquals("United States", locator.getCountryName());
        assertEquals("Illinois", locator.getAdminArea());
        assertEquals("62701", locator.getPostalCode());
        assertEquals("1", locator.getFeatureName());
        assertEquals("Springfield", locator.getLocality());
        // Each address line is followed by a space.
        assertEquals("1 Main St Springfield ", locator.getFullAddress());
    }

    @Test
    public void noFixLeavesEveryField() throws Exception {

        // answer is set without locate, so no last-known fix exists. countryCode is preset to show
        // that nothing overwrites it.
        ShadowAnsweringGeocoder.answer = ShadowAnsweringGeocoder.address("US", "1 Main St");
        locator.countryCode = "FR";

        locator.start(context);
        // Nothing is expected to happen, so there is no condition to wait on; the sleep only gives
        // stray work time to show up.
        Thread.sleep(500);

        assertEquals("FR", locator.getCountryCode());
        assertEquals(0, locator.getLatitude(), 0);
        assertNull(locator.getFullAddress());
        assertNull(PrefsHelper.getString(context, "adlib_dt", "cn"));
    }

    @Test
    public void noCountryUsesTheStoredOneAndPullsWhenItIsOld() throws Exception {

        // An address with no country code and no lines, which gives an empty full address rather
        // than null.
        ShadowAnsweringGeocoder.locate(context, 52.52, 13.40, ShadowAnsweringGeocoder.address(null));
        PrefsHelper.putString(context, "adlib_dt", "cn", "FR");
        // A pull time 25 hours old.
        PrefsHelper.putLong(context, "adlib_dt", "cnr", System.currentTimeMillis() - 25 * 3600 * 1000L);
        long before = System.currentTimeMillis();

        locator.start(context);
        Await.until(() -> "DE".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));

        // The pulled "DE" goes only to preferences; the locator keeps the stored "FR".
        assertEquals("FR", locator.getCountryCode());
        assertEquals("", locator.getFullAddress());
        assertTrue(PrefsHelper.getLong(context, "adlib_dt", "cnr") >= before);
    }

    @Test
    public void noAddressUsesTheStoredCountry() throws Exception {

        // A null answer makes the geocoder return an empty list, so no address is set but the
        // stored country is still used.
        ShadowAnsweringGeocoder.locate(context, 52.52, 13.40, null);
        PrefsHelper.putString(context, "adlib_dt", "cn", "FR");
        PrefsHelper.putLong(context, "adlib_dt", "cnr", System.currentTimeMillis());

        locator.start(context);
        Await.until(() -> "FR".equals(locator.getCountryCode()));

        assertNull(locator.getFullAddress());
    }

    @Test
    public void noCountryWithAFreshPullTimeMakesNoPull() throws Exception {

        ShadowAnsweringGeocoder.locate(context, 52.52, 13.40, ShadowAnsweringGeocoder.address(null));
        PrefsHelper.putString(context, "adlib_dt", "cn", "FR");
        // One hour old. Together with the 25-hour case, this shows the age limit for a new pull
        // lies between the two.
        long fresh = System.currentTimeMillis() - 3600 * 1000L;
        PrefsHelper.putLong(context, "adlib_dt", "cnr", fresh);

        locator.start(context);
        Await.until(() -> "FR".equals(locator.getCountryCode()));
        // The sleep and the looper idle let any pull that had started finish before the stored
        // values are compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("FR", PrefsHelper.getString(context, "adlib_dt", "cn"));
        assertEquals(fresh, PrefsHelper.getLong(context, "adlib_dt", "cnr"));
    }
}
