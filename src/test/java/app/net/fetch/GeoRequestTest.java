package app.net.fetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adlib.core.GeoRequest;
import adlib.core.PrefsHelper;
import adlib.service.GeoService;
import android.content.Context;
import android.net.ConnectivityManager;

import java.util.Collections;

import org.junit.After;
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

    private final RequestScheduler scheduler = request;

    private GeoService geoService;

    private void serve(String prefix, String code) throws Exception {

        geoService = new GeoService(0, Collections.singletonMap(prefix, code));
        System.setProperty("adlib.geo.url", geoService.url());
    }

    @After
    public void stop() {

        if (scheduler.timer != null) {
            scheduler.timer.cancel();
        }
        geoService.stop();
        System.clearProperty("adlib.geo.url");
    }

    @Test
    public void failedPullStoresNothingAndRetriesUntilItGetsTheCountry() throws Exception {

        serve("10.", "XX");
        request.fetch();
        Await.until(() -> scheduler.timer != null);
        assertNull(PrefsHelper.getString(context, "adlib_dt", "cn"));
        assertEquals(0, PrefsHelper.getLong(context, "adlib_dt", "cnr"));

        geoService.stop();
        serve("127.", "JP");
        long before = System.currentTimeMillis();
        scheduler.timerTask.run();
        Await.until(() -> "JP".equals(PrefsHelper.getString(context, "adlib_dt", "cn")));
        assertTrue(PrefsHelper.getLong(context, "adlib_dt", "cnr") >= before);
    }

    @Test
    public void noNetworkSchedulesARetry() throws Exception {

        serve("127.", "JP");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        request.fetch();
        assertNotNull(scheduler.timerTask);
    }
}
