/*
 * Reads device, build and network details and converts between dp and px. collectDeviceInfo
 * gathers Build fields, Java system properties and the current connection type into one
 * JSONObject. getNetworkState classifies the active connection as wifi, a mobile generation
 * constant or unknown. The remaining helpers each wrap one Build field, system property or
 * manifest meta-data lookup.
 */
package com.calvoria.ij.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {

    public static final String WIFI = "wifi";
    public static final String NETWORK_2G = "";
    public static final String NETWORK_3G = "";
    public static final String NETWORK_4G = "";
    public static final String UNKNOWN_NETWORK = "unknown";



    /**
     * Rounds to nearest by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5 + 0.5 = 28
     * px. Zero returns at once without touching context, so a null context works only for 0.
     */
    public static int dp2px(Context context, float dpValue) {
        if (dpValue == 0) {
            return 0;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * density + 0.5f);
        }
    }

    private static String getReleaseVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Reads a String from the application's manifest meta-data; if the package lookup fails, the
     * error is printed and null is returned.
     */
    private static String getMetaData(Context context, String key) {
        String value;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            value = null;
            e.printStackTrace();
        }
        return value;
    }

    /**
     * A JSONException stops filling at the failing key, and the keys added so far are returned
     * instead of an exception. Needs a non-null context, which getNetworkState uses without a
     * check.
     */
    public static JSONObject collectDeviceInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("version", getReleaseVersion());
            json.put("sdk_int", getSdkInt());
            json.put("phone_model", getModel());
            json.put("phone_brand", getBrand());
            json.put("phone_product", getProduct());
            json.put("hardware", getHardware());
            json.put("serial_no", getSerial());
            json.put("manufacturer", getManufacturer());
            json.put("", getCpuAbi());
            json.put("", getCpuAbi2());
            json.put("board", getBoard());
            json.put("bootloader", getBootloader());
            json.put("os_version", getOsVersion());
            json.put("os_name", getOsName());
            json.put("os_arch", getOsArch());
            json.put("java_version", getJavaVersion());
            json.put("java_vendor", getJavaVendor());
            json.put("net", getNetworkState(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Numeric API level, as opposed to the release string from getReleaseVersion.
     */
    private static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Divides by density and rounds to nearest: 28 px at density 2.75 is 10.18 + 0.5 = 10.68,
     * truncated to 10 dp. As in dp2px, zero skips the context.
     */
    public static int px2dp(Context context, float pxValue) {
        if (pxValue == 0) {
            return 0;
        } else {
            float density = context.getResources().getDisplayMetrics().density;
            return (int) (pxValue / density + 0.5f);
        }
    }

    /**
     * 判断手机是否有网络连接
     */
    private static boolean isNetworkAvailable(Context context) {
        // False for a null context or when there is no active network; otherwise it reports
        // isAvailable, unlike getNetworkState, which requires isConnected.
        if (null != context) {
            NetworkInfo networkInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (null != networkInfo) {
                return networkInfo.isAvailable();
            }
        }
        return false;
    }

    private static String getModel() {
        return Build.MODEL;
    }

    /**
     * Classifies only by the telephony network type, without checking that mobile data is the
     * active connection. 1xRTT, EDGE, CDMA, GPRS and iDEN map to NETWORK_2G; eHRPD, the EVDO
     * types, the HSPA family and UMTS map to NETWORK_3G; LTE maps to NETWORK_4G. Everything else,
     * including newer types such as NR, maps to UNKNOWN_NETWORK.
     */
    private static String getNetworkTypeName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return UNKNOWN_NETWORK;
        }
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    private static String getNetworkState(Context context) {
        // Kept when no active network is connected, for types other than wifi and mobile, and for
        // mobile types the switch doesn't list.
        String ret = UNKNOWN_NETWORK;
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Requires isConnected, not just an active network, so a network that is still connecting
        // gives unknown.
        if (network != null && network.isConnected()) {
            int type = network.getType();

            if (type == ConnectivityManager.TYPE_WIFI) {
                ret = WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Same grouping as getNetworkTypeName but with no default case, so an unlisted
                // type keeps the unknown value set above.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                switch (tm.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        ret = NETWORK_2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        ret = NETWORK_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        ret = NETWORK_4G;
                        break;
                }
            }
        }
        return ret;
    }

    private static String getProduct() {
        return Build.PRODUCT;
    }

    private static String getDevice() {
        return Build.DEVICE;
    }

    /**
     * Build.SERIAL is deprecated since API 26 in favour of Build.getSerial, which needs a
     * phone-state permission.
     */
    private static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Build.CPU_ABI and CPU_ABI2 are deprecated since API 21 in favour of Build.SUPPORTED_ABIS.
     */
    private static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    private static String getCpuAbi2() {
        return Build.CPU_ABI2;
    }

    private static String getHardware() {
        return Build.HARDWARE;
    }


    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getHost() {
        return Build.HOST;
    }

    private static String getUser() {
        return Build.USER;
    }

    private static String getBoard() {
        return Build.BOARD;
    }

    private static String getId() {
        return Build.ID;
    }

    private static String getBootloader() {
        return Build.BOOTLOADER;
    }

    /**
     * Like the other System.getProperty wrappers below, returns null when the property is not set.
     */
    private static String getOsVersion() {
        return System.getProperty("os.version");
    }

    private static String getOsName() {
        return System.getProperty("os.name");
    }

    private static String getOsArch() {
        return System.getProperty("os.arch");
    }

    private static String getTimezone() {
        return System.getProperty("user.timezone");
    }

    private static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    private static String getJavaVendor() {
        return System.getProperty("java.vendor");
    }
}
