/*
 * Runs one pull of the country code through an HttpFetchTask and retries through
 * RequestScheduler's timer until a pull succeeds. onError, onNoNetwork and onRequestComplete each
 * call scheduleDefault, and when that timer fires onTimeout starts a fresh pull. onSuccess stores
 * the answer and schedules nothing, which ends the chain.
 */
package adlib.core;

import android.content.Context;

import app.net.fetch.HttpFetchTask;
import app.net.fetch.RequestScheduler;

/**
 * Pulls the device's country code from the geo service and stores it, with the pull time, in the
 * prefs file that LocationTask reads. A failed pull is retried after RETRY_DELAY_MS.
 */
public class GeoRequest extends RequestScheduler {

    /**
     * The geo service's address when the system property adlib.geo.url is unset.
     */
    private final static String DEFAULT_GEO_URL = "http://127.0.0.1:8765/geo";

    /**
     * Used both to build each HttpFetchTask and to reach the adlib_dt preferences file.
     */
    private final Context context;

    public GeoRequest(Context context) {

        this.context = context;
    }

    public void fetch() {

        onStart();
    }

    /**
     * adlib.geo.url is read on every pull, so changing the property between pulls sends the next
     * retry to the new address; GeoRequestTest relies on this.
     */
    @Override
    protected void onStart() {

        // A task runs only once, so every pull gets a new one.
        new HttpFetchTask(context, this).startGet(System.getProperty("adlib.geo.url", DEFAULT_GEO_URL));
    }

    @Override
    protected void onRequestComplete() {

        scheduleDefault();
    }

    @Override
    public void onTimeout() {

        onStart();
    }

    @Override
    protected void onError(Exception e) {

        scheduleDefault();
    }

    @Override
    protected void onSuccess(String result) {

        // The body is stored as it came. cnr gets the time just after, and GeoLocator reads both
        // keys from adlib_dt.
        PrefsHelper.putString(context, "adlib_dt", "cn", result);
        PrefsHelper.putLong(context, "adlib_dt", "cnr", System.currentTimeMillis());
    }

    @Override
    protected void onNoNetwork() {

        scheduleDefault();
    }
}
