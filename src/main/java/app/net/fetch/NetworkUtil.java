/*
 * Static connectivity checks built on the active NetworkInfo from ConnectivityManager. All three
 * checks return false when there is no active network. isConnected accepts any network type, while
 * the mobile and Wi-Fi checks also require a matching type.
 */
package app.net.fetch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isMobileConnected(Context context) {

        boolean result = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null && networkInfo.isConnected()) {

            result = networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }

        return result;
    }

    public static boolean isConnected(Context context) {

        boolean result = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null) {

            result = networkInfo.isConnected();
        }

        return result;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and callers guard
        // against that.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {

        boolean result = false;
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo != null && networkInfo.isConnected()) {

            result = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }

        return result;
    }
}
