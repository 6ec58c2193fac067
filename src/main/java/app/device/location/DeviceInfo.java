/*
 * Static accessors for device properties, drawn from Build constants, the default Locale, system
 * properties, telephony, secure settings and traffic stats. It also holds screen metrics cached in
 * static fields. The screen getters return 0 until initScreenMetrics has been called once with an
 * Activity, which fills every cached field together.
 */
package app.device.location;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {

    /**
     * The banner height in pixels, set to 50/320 of the shorter screen side by initScreenMetrics.
     */
    private static int adHeight;

    private static int densityDpi;

    private static int screenHeight;

    private static int screenWidth;

    private static int minScreenSide;

    private static float density;

    public static String getProduct() {

        return Build.PRODUCT;
    }

    public static int getMinScreenSide() {

        return minScreenSide;
    }

    public static int getSdkVersion() {

        return Build.VERSION.SDK_INT;
    }

    public static String getModel() {

        return Build.MODEL;
    }

    public static String getUserAgent() {

        // Reads the "http.agent" system property, which can be null; AdUrlBuilder skips the
        // substitution in that case.
        return System.getProperty("http.agent");
    }

    public static String getManufacturer() {

        return Build.MANUFACTURER;
    }

    public static String getNetworkOperator(Context context) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The result is the MCC+MNC digits of the registered network and may be empty when there
        // is no network.
        return telephonyManager.getNetworkOperator();
    }

    public static float getDensity() {

        return density;
    }

    public static int getDensityDpi() {

        return densityDpi;
    }

    public static int getScreenHeight() {

        return screenHeight;
    }

    public static int getScreenWidth() {

        return screenWidth;
    }

    public static String getOsVersion() {

        return Build.VERSION.RELEASE;
    }

    public static int getAdHeight() {

        return adHeight;
    }

    public static String getLanguage() {

        return Locale.getDefault().getLanguage();
    }

    public static long getTrafficBytes(Context context) {

        long bytes = 0;

        // Adds received and sent bytes for this app's uid. Any exception yields 0.
        try {
            long rx = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
            long tx = TrafficStats.getUidTxBytes(context.getApplicationInfo().uid);
            bytes = rx + tx;
        } catch (Exception e) {

        }

        return bytes;
    }

    public static String getAndroidId(Context context) {

        String androidId = null;

        try {

            // Returns null when the settings lookup throws, because any Throwable is swallowed.
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {

            //Nothing to do
        }
        return androidId;
    }

    public static String getTimeZoneOffset() {

        // Pattern "Z" formats the offset in RFC 822 style, for example "+0800" for UTC+8.
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date());
    }

    public static void initScreenMetrics(Activity activity) {

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        densityDpi = dm.densityDpi;
        // Both branches use the shorter side, so the result does not depend on orientation. For
        // example, 1080x1920 gives minScreenSide 1080 and adHeight 1080*50/320 = 168 after integer
        // division.
        if (screenWidth <= screenHeight) {
            minScreenSide = screenWidth;
            adHeight = minScreenSide * 50 / 320;
        } else {
            minScreenSide = screenHeight;
            adHeight = minScreenSide * 50 / 320;
        }
    }

    public static String getLocale() {

        // Converts the locale form "en_US" into the tag style "en-US".
        return Locale.getDefault().toString().replace('_', '-');
    }
}
