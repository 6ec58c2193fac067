/*
 * Checks NetworkUtil's connectivity queries against the active NetworkInfo set in the shadowed
 * ConnectivityManager: none, a connected Wi-Fi network, and a disconnected mobile one.
 */
package app.net.fetch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * null removes the active network.
     */
    private void setActive(NetworkInfo info) {

        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void noActiveNetworkFailsEveryCheck() {

        setActive(null);
        assertNull(NetworkUtil.getActiveNetworkInfo(context));
        assertFalse(NetworkUtil.isConnected(context));
        assertFalse(NetworkUtil.isWifiConnected(context));
        assertFalse(NetworkUtil.isMobileConnected(context));
    }

    @Test
    public void connectedWifiIsWifiOnly() {

        // Arguments: detailed state, network type, subtype 0, available true, then state.
        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isConnected(context));
        assertTrue(NetworkUtil.isWifiConnected(context));
        assertFalse(NetworkUtil.isMobileConnected(context));
    }

    @Test
    public void networkNotConnectedFailsEveryCheck() {

        // The network is available and of mobile type but DISCONNECTED, so isMobileConnected must
        // check the connection state as well as the type.
        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtil.isConnected(context));
        assertFalse(NetworkUtil.isMobileConnected(context));
    }
}
