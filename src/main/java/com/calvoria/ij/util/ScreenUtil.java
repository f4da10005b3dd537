/*
 * Reports the screen width and height in pixels. From API 17 it uses Display.getRealSize and
 * caches the result per orientation in a two-slot array that both getters share. Below API 17,
 * when no WindowManager is available, or on any exception, it reads DisplayMetrics from the
 * activity's default display instead. A null activity ends up returning 0.
 */
package com.calvoria.ij.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtil {
    private static final int PORTRAIT_INDEX = 0;
    private static final int LANDSCAPE_INDEX = 1;

    /**
     * Slot 0 holds the portrait size and slot 1 every other orientation. A filled slot is never
     * refreshed, so a later change of display size in the same orientation is not seen.
     */
    private static volatile Point[] sizeCache = new Point[2];

    public static int getScreenWidth(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getMetricsWidth(activity);
        }
        try {

            // Any orientation other than portrait, including undefined, uses the landscape slot.
            int index = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_INDEX : LANDSCAPE_INDEX;

            if (sizeCache[index] == null) {

                WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return getMetricsWidth(activity);
                }
                Display display = windowManager.getDefaultDisplay();
                Point realSize = new Point();
                // getRealSize needs API 17, which the version check above guarantees. It reports
                // the display size without subtracting window decor.
                display.getRealSize(realSize);
                sizeCache[index] = realSize;
            }
            // For example, a portrait 1080×2340 display caches (1080, 2340) in slot 0, so this
            // returns 1080 and getScreenHeight returns 2340 from the same entry.
            return sizeCache[index].x;

        } catch (final Exception e) {
            // A null activity throws inside the try and reaches getMetricsWidth, which returns 0.
            e.printStackTrace();
        }
        return getMetricsWidth(activity);
    }

    private static boolean alwaysTrue() {
        return true;
    }

    public static int getScreenHeight(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getMetricsHeight(activity);
        } else {
            try {

                int index = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? PORTRAIT_INDEX : LANDSCAPE_INDEX;

                if (sizeCache[index] == null) {

                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

                    if (windowManager == null) {
                        return getMetricsHeight(activity);
                    }
                    Display display = windowManager.getDefaultDisplay();
                    Point realSize = new Point();
                    display.getRealSize(realSize);
                    sizeCache[index] = realSize;
                }
                return sizeCache[index].y;
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return getMetricsHeight(activity);
    }


    private static int getMetricsWidth(final Activity activity) {
        if (activity != null) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            // getMetrics may leave out areas taken by system decorations, so this can differ from
            // the cached real size.
            activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            return localDisplayMetrics.widthPixels;
        }
        return 0;
    }

    private static int getMetricsHeight(final Activity activity) {
        if (activity != null) {
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
            return localDisplayMetrics.heightPixels;
        }
        return 0;
    }
}
