/*
 * Builds an ad request URL by replacing fixed placeholder tokens in a template with device
 * properties from DeviceInfo and location data from a GeoLocator. Each string value is read,
 * URL-encoded as UTF-8 when toEncode is true, and then substituted for every occurrence of its
 * token. A null value leaves its token in the URL as it was. Numeric values (API level, MCC, MNC,
 * latitude, longitude) are always substituted. GeoLocator fields are written by a background task,
 * so this method sees whatever that task has stored so far, which may still be 0.0 or null.
 */
package app.device.location;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AdUrlBuilder {


    private final static String OS_VERSION_PLACEHOLDER = "PLACE_FOR_DEVICE_OS_VERSION";

    private final static String MANUFACTURER_PLACEHOLDER = "PLACE_FOR_DEVICE_MANUFACTURER";

    private final static String PRODUCT_PLACEHOLDER = "PLACE_FOR_DEVICE_PRODUCT";

    private final static String LATITUDE_PLACEHOLDER = "PLACE_FOR_LATITUDE";

    /**
     * The token text reads "LONGTITUDE", so a template must use exactly that spelling or the
     * longitude is never inserted.
     */
    private final static String LONGITUDE_PLACEHOLDER = "PLACE_FOR_LONGTITUDE";

    private final static String ANDROID_ID_PLACEHOLDER = "PLACE_FOR_ANDROID_ID";

    private final static String FEATURE_NAME_PLACEHOLDER = "PLACE_FOR_FEATURE_NAME";

    private final static String MNC_PLACEHOLDER = "PLACE_FOR_MNC";

    private final static String LOCALE_PLACEHOLDER = "PLACE_FOR_DEVICE_LOCALE";

    private final static String API_PLACEHOLDER = "PLACE_FOR_DEVICE_API";

    private final static String ADMIN_AREA_PLACEHOLDER = "PLACE_FOR_ADMIN_AREA";

    private final static String MCC_PLACEHOLDER = "PLACE_FOR_MCC";

    private final static String COUNTRY_NAME_PLACEHOLDER = "PLACE_FOR_COUNTRY_NAME";

    private final static String USER_AGENT_PLACEHOLDER = "PLACE_FOR_USER_AGENT";

    private final static String FULL_ADDRESS_PLACEHOLDER = "PLACE_FOR_FULL_ADDRESS";

    private final static String POSTAL_CODE_PLACEHOLDER = "PLACE_FOR_POSTAL_CODE";

    private final static String MODEL_PLACEHOLDER = "PLACE_FOR_DEVICE_MODEL";

    private final static String COUNTRY_CODE_PLACEHOLDER = "PLACE_FOR_COUNTRY_CODE";

    private final static String LOCALITY_PLACEHOLDER = "PLACE_FOR_LOCALITY";

    /**
     * 填充广告路径占位符
     *
     * @param context  上下文
     * @param locator  GPS
     * @param urlTemplate url缩略
     * @param toEncode 是否URL编码
     * @return 返回填充的路径
     */
    public static String fillPlaceholders(Context context, GeoLocator locator, String urlTemplate, boolean toEncode) {

        // Strings are immutable, so each replace returns a new string and resultUrl must be
        // reassigned after every substitution.
        String resultUrl = urlTemplate;
        //UA
        String ua = DeviceInfo.getUserAgent();
        if (ua != null) {
            // URLEncoder encodes spaces as "+" and reserved characters as %XX; for example, "Nexus
            // 5" becomes "Nexus+5". If the encoding call throws, the unencoded value is
            // substituted instead.
            if (toEncode) {
                try {
                    ua = URLEncoder.encode(ua, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            // String.replace matches the token literally rather than as a regex, and it replaces
            // every occurrence.
            resultUrl = resultUrl.replace(USER_AGENT_PLACEHOLDER, ua);
        }

        //ANDROID ID
        String androidId = DeviceInfo.getAndroidId(context);
        if (androidId != null) {
            if (toEncode) {
                try {
                    androidId = URLEncoder.encode(androidId, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(ANDROID_ID_PLACEHOLDER, androidId);
        }

        //model
        String model = DeviceInfo.getModel();
        if (model != null) {
            if (toEncode) {
                try {
                    model = URLEncoder.encode(model, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(MODEL_PLACEHOLDER, model);
        }

        //manufacturer
        String manufacturer = DeviceInfo.getManufacturer();
        if (manufacturer != null) {
            if (toEncode) {
                try {
                    manufacturer = URLEncoder.encode(manufacturer, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(MANUFACTURER_PLACEHOLDER, manufacturer);
        }

        //product
        String product = DeviceInfo.getProduct();
        if (product != null) {
            if (toEncode) {
                try {
                    product = URLEncoder.encode(product, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(PRODUCT_PLACEHOLDER, product);
        }

        //API
        int api = DeviceInfo.getSdkVersion();
        // The SDK level is a primitive int, so this token is always filled; for example, level 23
        // becomes "23".
        resultUrl = resultUrl.replace(API_PLACEHOLDER, api + "");

        //locale
        String locale = DeviceInfo.getLocale();
        if (locale != null) {
            if (toEncode) {
                try {
                    locale = URLEncoder.encode(locale, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(LOCALE_PLACEHOLDER, locale);
        }

        //os version
        String osVersion = DeviceInfo.getOsVersion();
        if (osVersion != null) {
            if (toEncode) {
                try {
                    osVersion = URLEncoder.encode(osVersion, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(OS_VERSION_PLACEHOLDER, osVersion);
        }

        //MCC MNC
        String plmn = DeviceInfo.getNetworkOperator(context);
        int mnc = 0;
        int mcc = 0;
        // The operator string is a three-digit MCC followed by the MNC. For example, "46001" gives
        // mcc 460 and mnc 1, because parseInt drops the leading zero. A null string, or one of
        // three or fewer characters, leaves both values at 0. A string with non-digits throws
        // NumberFormatException out of this method.
        if (plmn != null && plmn.length() > 3) {
            mcc = Integer.parseInt(plmn.substring(0, 3));
            mnc = Integer.parseInt(plmn.substring(3));
        }
        resultUrl = resultUrl.replace(MCC_PLACEHOLDER, mcc + "");
        resultUrl = resultUrl.replace(MNC_PLACEHOLDER, mnc + "");


        //latitude, longtitude
        resultUrl = resultUrl.replace(LATITUDE_PLACEHOLDER, locator.getLatitude() + "");
        resultUrl = resultUrl.replace(LONGITUDE_PLACEHOLDER, locator.getLongitude() + "");


        //country code
        String countryCode = locator.getCountryCode();
        if (countryCode != null) {
            if (toEncode) {
                try {
                    countryCode = URLEncoder.encode(countryCode, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(COUNTRY_CODE_PLACEHOLDER, countryCode);
        }

        //country name
        String countryName = locator.getCountryName();
        if (countryName != null) {
            if (toEncode) {
                try {
                    countryName = URLEncoder.encode(countryName, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(COUNTRY_NAME_PLACEHOLDER, countryName);
        }

        //admin area
        String adminArea = locator.getAdminArea();
        if (adminArea != null) {
            if (toEncode) {
                try {
                    adminArea = URLEncoder.encode(adminArea, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(ADMIN_AREA_PLACEHOLDER, adminArea);
        }

        //postal code
        String postalCode = locator.getPostalCode();
        if (postalCode != null) {
            if (toEncode) {
                try {
                    postalCode = URLEncoder.encode(postalCode, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(POSTAL_CODE_PLACEHOLDER, postalCode);
        }

        //feature name
        String featureName = locator.getFeatureName();
        if (featureName != null) {
            if (toEncode) {
                try {
                    featureName = URLEncoder.encode(featureName, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(FEATURE_NAME_PLACEHOLDER, featureName);
        }

        //locality
        String locality = locator.getLocality();
        if (locality != null) {
            if (toEncode) {
                try {
                    locality = URLEncoder.encode(locality, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(LOCALITY_PLACEHOLDER, locality);
        }

        //full address
        String fullAddress = locator.getFullAddress();
        // The joined address ends with a trailing space, which becomes a trailing "+" when
        // toEncode is true.
        if (fullAddress != null) {
            if (toEncode) {
                try {
                    fullAddress = URLEncoder.encode(fullAddress, "UTF-8");
                } catch (UnsupportedEncodingException e) {

                }
            }
            resultUrl = resultUrl.replace(FULL_ADDRESS_PLACEHOLDER, fullAddress);
        }

        return resultUrl;
    }
}
