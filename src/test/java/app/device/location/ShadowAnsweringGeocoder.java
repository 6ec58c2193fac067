/*
 * A Robolectric shadow of Geocoder for tests that name it in @Config(shadows). Every Geocoder
 * returns the single static answer, whatever the coordinates. locate also plants the matching
 * last-known network fix in the shadowed LocationManager. answer is static and is not reset here,
 * so each test sets it, either through locate or directly.
 */
package app.device.location;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder, the host's part: every Geocoder answers the address that the test gives.
 */
@Implements(Geocoder.class)
public class ShadowAnsweringGeocoder {

    /** The address to answer; null answers none. */
    public static Address answer;

    /**
     * An address with the given lines and country code (null for none).
     */
    public static Address address(String countryCode, String... lines) {

        // The locale is fixed to English whatever the device locale is.
        Address address = new Address(Locale.ENGLISH);
        address.setCountryCode(countryCode);
        // Lines take indexes 0 to n-1 in the order given; with no lines, none is set.
        for (int i = 0; i < lines.length; i++) {
            address.setAddressLine(i, lines[i]);
        }
        return address;
    }

    /**
     * Gives the host a last known network fix, and the geocoder the address to answer for it.
     */
    public static void locate(Context context, double latitude, double longitude, Address address) {

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // A null address is stored too, making the geocoder answer an empty list.
        answer = address;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {

        List<Address> list = new ArrayList<>();
        if (answer != null) {
            list.add(answer);
        }
        return list;
    }
}
