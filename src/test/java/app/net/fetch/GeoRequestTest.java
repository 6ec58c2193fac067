/*
 * Tests GeoRequest's retry chain. This package can read RequestScheduler's timer and timerTask
 * fields, so the test sees whether a retry is pending and can run it at once.
 */
package app.net.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adlib.core.GeoRequest;
import adlib.core.PrefsHelper;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GeoRequest is the program's RequestScheduler; this package sees its pending timer.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final GeoRequest request = new GeoRequest(context);

    /**
     * The same object as request, typed as RequestScheduler to reach those fields.
     */
    private final RequestScheduler scheduler = request;

    @Rule
    public final GeoServiceRule geoService = new GeoServiceRule();

    /**
     * A pending retry would otherwise fire during later tests.
     */
    @After
    public void cancelRetry() {

        if (scheduler.timer != null) {
            scheduler.timer.cancel();
        }
    }

    @Test
    public void failedPullStoresNothingAndRetriesUntilItGetsTheCountry() throws Exception {

        // A loopback caller does not match "10.", so the service answers 404. The pull fails,
        // nothing is stored, and a retry gets scheduled.
        geoService.serve("10.", "XX");
        request.fetch();
        Await.until(() -> scheduler.timer != null);
        assertNull(PrefsHelper.getString(context, "adlib_dt", "cn"));
        assertEquals(0, PrefsHelper.getLong(context, "adlib_dt", "cnr"));

        geoService.serve("127.", "JP");
        long before = System.currentTimeMillis();
        // Runs the retry at once instead of waiting for the delay. serve has just moved
        // adlib.geo.url to a service that answers "JP".
        scheduler.timerTask.run();
        Await.until(() -> "JP".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));
        assertTrue(PrefsHelper.getLong(context, "adlib_dt", "cnr") >= before);
    }

    @Test
    public void noNetworkSchedulesARetry() throws Exception {

        geoService.serve("127.", "JP");
        // With no active network, the retry is expected right after fetch returns, with no wait.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request.fetch();
        assertNotNull(scheduler.timerTask);
    }
}
