/*
 * Static helpers for ad display that keep no state between calls. They turn app-download status
 * codes into button labels and map source codes to names. They also check whether an activity can
 * still show UI, show a long toast, test strings for emptiness, and produce random values and a
 * timestamp.
 */
package com.calvoria.ij.util;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public final class AdHelper {

    /**
     * With min 2 and max 5, nextInt(5) yields 0 to 4, the modulus by 4 keeps that in 0 to 3, and
     * adding 2 gives 2 to 5. max must be positive or nextInt throws.
     */
    private static int randomInRange(int min, int max) {
        Random random = new Random();
        return random.nextInt(max) % (max - min + 1) + min;
    }

    private static String formatNow() {
        // A new formatter is made on each call, so callers share no SimpleDateFormat. The time
        // uses the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    private static String getDownloadActionText(int downloadAction) {
        // Codes not listed keep this default label.
        String buttonText = "浏览";
        switch (downloadAction) {
            case 0:
                buttonText = "下载";
                break;
            case 1:
                buttonText = "启动";
                break;
            case 2:
                buttonText = "更新";
                break;
            case 4:
                buttonText = "下载中";
                break;
            case 8:
                buttonText = "安装";
                break;
            case 16:
                buttonText = "下载失败";
                break;
        }
        return buttonText;
    }


    private static String getAdActionText(NativeADDataRef ad) {
        // A null ad and a non-app ad each get a fixed label before the status switch is reached.
        if (ad == null)
            return "……";
        if (!ad.isAPP())
            return "查看详情";
        String text = "";
        int apkAction = ad.getAPPStatus();
        switch (apkAction) {
            case 0:
                text = "点击下载";
                break;
            case 1:
                text = "点击启动";
                break;
            case 2:
                text = "点击更新";
                break;
            case 4:
                int progress = ad.getProgress();
                text = "下载中";
                // Zero or negative progress shows the downloading label alone, while a progress of
                // 37 appends 37%.
                if (progress > 0) {
                    text += progress + "%";
                }
                break;
            case 8:
                text = "下载完成";
                break;
            case 16:
                text = "下载失败,点击重试";
                break;
            default:
                text = "查看详情";
                break;
        }

        return text;
    }

    private static String getMediaActionText(NativeMediaADData ad) {
        // There is no null check here, so ad must not be null.
        if (!ad.isAPP())
            return "浏览";
        String text = "";
        switch (ad.getAPPStatus()) {
            case 0:
                text = "下载";
                break;
            case 1:
                text = "启动";
                break;
            case 2:
                text = "更新";
                break;
            case 4:
                // Shows only the progress number with a percent sign, with no zero check.
                text = ad.getProgress() + "%";
                break;
            case 8:
                text = "安装";
                break;
            case 16:
                text = "下载失败，重新下载";
                break;
            default:
                text = "浏览";
                break;
        }

        return text;
    }

    public static void showToast(Activity activity, String toast) {
        // && binds tighter than ||, so isDestroyed, added in API 17, is called only on API 17 and
        // later. Older versions rely on the null and finishing checks alone.
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
            return;
        Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
    }

    public static boolean isActivityAlive(Activity activity) {
        // Negates the same three conditions that showToast tests.
        return !(activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    private static int randomBit() {
        Random rand = new Random();
        int num = rand.nextInt(10);
        // The method returns one entry of this ten-entry table at a uniformly random index.
        int[] c = {0, 0, 1, 1, 1, 1, 0, 1, 1, 0};
        return c[num];
    }

    private static String getAdSourceName(int adSource) {
        String name = "";
        // Source codes not listed return the empty string.
        switch (adSource) {
            case 1:// 广点通
                name = "广点通";
                break;
            case 2:// 头条
                name = "头条";
                break;
            case 3:
                name = "谷歌";
                break;
            case 4:
                name = "FAD";
                break;
        }

        return name;
    }
}
