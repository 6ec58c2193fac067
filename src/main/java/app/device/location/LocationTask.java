/*
 * Background job that copies the network provider's last known location into the owning GeoLocator
 * and reverse-geocodes it. It also keeps a cached country code in preferences. When geocoding
 * yields no country code, it falls back to the stored one and, if the stored timestamp is more
 * than a day old, starts a GeoRequest fetch. Otherwise it stores the new code. If there is no last
 * known location nothing changes, and every exception is swallowed.
 */
package app.device.location;

import adlib.core.GeoRequest;
import adlib.core.PrefsHelper;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

class LocationTask implements Runnable {

    private final Context context;

    final GeoLocator owner;

    LocationTask(GeoLocator owner, Context context) {

        this.owner = owner;
        this.context = context;
    }

    @Override
    public void run() {

        try {
            // Uses owner.context; both it and this.context come from the argument passed to
            // GeoLocator.start.
            LocationManager locationManager = (LocationManager) owner.context.getSystemService(Context.LOCATION_SERVICE);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                owner.latitude = location.getLatitude();
                owner.longitude = location.getLongitude();
                owner.reverseGeocode();
                // countryCode is still null here only if no geocoding run has produced one, since
                // an empty geocoder result keeps the previous value.
                if (owner.countryCode == null) {
                    //直接从本地偏好取
                    owner.countryCode = PrefsHelper.getString(context, "adlib_dt", "cn");
                    long last = PrefsHelper.getLong(context, "adlib_dt", "cnr");
                    // The stored timestamp is compared against refreshIntervalMs, so a fetch
                    // starts only when more than 86,400,000 ms have passed.
                    if (System.currentTimeMillis() - last > owner.refreshIntervalMs) {
                        //取的时候触发拉取
                        new GeoRequest(context).fetch();
                    }
                } else {
                    //取到则覆盖到本地
                    PrefsHelper.putString(context, "adlib_dt", "cn", owner.countryCode);
                }
            }
        } catch (Exception e) {
            //locate failure.
        }
    }
}
