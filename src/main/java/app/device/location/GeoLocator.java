/*
 * Holds the device's last known coordinates and the address parts reverse-geocoded from them.
 * start stores the context and launches a LocationTask on a new thread. That task writes latitude
 * and longitude and then calls reverseGeocode. The getters are read from other threads, so the
 * fields are volatile. Until the task has stored values, the getters return 0.0 or null.
 */
package app.device.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoLocator {

    private volatile String adminArea;

    volatile double latitude;

    /**
     * 24 hours in milliseconds (86,400,000), the minimum age before LocationTask fetches the
     * country code again.
     */
    final long refreshIntervalMs = 3600L * 24 * 1000;

    volatile String countryCode;

    private volatile String countryName;

    private volatile String locality;

    private volatile String fullAddress;

    private volatile String featureName;

    private volatile String postalCode;

    /**
     * Set by start before the worker thread launches; reverseGeocode needs it to be non-null.
     */
    Context context;

    volatile double longitude;

    final void reverseGeocode() throws IOException {

        // Locale.ENGLISH makes the geocoder return English place names regardless of the device
        // locale. getFromLocation is a blocking call, and its IOException passes up to
        // LocationTask.
        Geocoder coder = new Geocoder(this.context, Locale.ENGLISH);
        List<Address> addressList = coder.getFromLocation(latitude, longitude, 1);
        // A null or empty list leaves every field, including countryCode, at its previous value.
        if (addressList == null || addressList.isEmpty()) {
            return;
        }
        Address address = addressList.get(0);
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        adminArea = address.getAdminArea();
        postalCode = address.getPostalCode();
        featureName = address.getFeatureName();
        locality = address.getLocality();
        StringBuilder fullAddress = new StringBuilder();
        // The loop bound is inclusive and each line is followed by a space; for example, lines "A"
        // and "B" give "A B ".
        for (int i = 0, len = address.getMaxAddressLineIndex(); i <= len; i++) {
            fullAddress.append(address.getAddressLine(i));
            fullAddress.append(" ");
        }
        this.fullAddress = fullAddress.toString();
    }

    public String getCountryName() {

        return countryName;
    }

    public String getLocality() {

        return locality;
    }

    public String getAdminArea() {

        return adminArea;
    }

    public double getLongitude() {

        return longitude;
    }

    public String getFeatureName() {

        return featureName;
    }

    public String getPostalCode() {

        return postalCode;
    }

    public double getLatitude() {

        return latitude;
    }

    public void start(Context context) {

        this.context = context;
        // No reference to the thread is kept, so each call to start launches an independent task.
        new Thread(new LocationTask(this, context)).start();
    }

    public String getFullAddress() {

        return fullAddress;
    }

    public String getCountryCode() {

        return countryCode;
    }
}
