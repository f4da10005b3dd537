/*
 * Holds the SDK's global ad state. init posts MediumCode and device info to the ad server, and the
 * reply is parsed by load into a flat config list and an AdSelector, both static. Splash ads are
 * built through the shared instance or one from create: its setters collect the activity,
 * containers and listener, and getADSplash copies them into an ADSplash. ADSplash.show asks the
 * selector for a splash config and forwards the platform's callbacks to the ADSplashListener.
 * Until a reply has been loaded, getSelector returns null and show fails.
 */
package com.calvoria.ij.h;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.ads.AdSelector;
import com.calvoria.ij.net.ApiService;
import com.calvoria.ij.net.HttpResponse;
import com.calvoria.ij.net.ResponseCallback;
import com.calvoria.ij.util.AdHelper;
import com.calvoria.ij.util.DeviceInfo;
import com.calvoria.ij.util.Logger;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * SDK entry: loads the ad config from the ad server and shows splash ads.
 */
public final class ADShow {

    /**
     * Return values of ADSplash.show.
     */
    public static final int SUCCESS = 0;
    public static final int FAIL = -1;

    /**
     * The scene of the splash configs in the ad config.
     */
    public static final String SPLASH_SCENE = "splash";

    /*媒体编码, set by the app before init*/
    public static String MediumCode = "";

    /**
     * Shared builder: setter calls on it are seen by every caller of getInstance, while create
     * gives an independent one.
     */
    private static final ADShow instance = new ADShow();

    /**
     * Both are replaced by load and shared by all instances, so the last reply loaded applies
     * everywhere.
     */
    private static AdSelector selector;
    /**
     * Starts empty, so getAppId returns "" until a reply is loaded.
     */
    private static List<AdConfig> configs = new ArrayList<>();

    private Activity activity;
    private ViewGroup splashContainer;
    private View skipContainer;
    private ADSplashListener splashListener;

    private ADShow() {
    }

    public static ADShow getInstance() {
        return instance;
    }

    public static ADShow create() {
        return new ADShow();
    }

    /**
     * Keeps MediumCode for the reports and asks the ad server for the config. With no server
     * address set, nothing is loaded.
     */
    public static void init(Context context) {
        // MediumCode is saved under "AD_MediumCode" even when no server is set, so MediumCode must
        // be assigned before this call; apply writes to disk asynchronously.
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit()
                .putString("AD_MediumCode", MediumCode).apply();
        // Without a server address nothing is requested, so selector stays null and every
        // ADSplash.show fails.
        if (!shouldReport(context)) {
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("MediumCode", MediumCode);
            body.put("DeviceInfo", DeviceInfo.collectDeviceInfo(context));
            // Failures are only logged. A failed request, or a body that is not a JSON array,
            // leaves the previous configs and selector in place, or null before the first load.
            ApiService.postJson(body.toString(), new ResponseCallback() {
                @Override
                public void onComplete(HttpResponse response) {
                    try {
                        load(new JSONArray(response.body));
                    } catch (Exception e) {
                        Logger.logError("ad", "init config", e);
                    }
                }

                @Override
                public void onError(Throwable th) {
                    Logger.logError("ad", "init", th);
                }
            });
        } catch (Exception e) {
            Logger.logError("ad", "init", e);
        }
    }

    /**
     * Expects an array of entries, each with a "Data" object mapping scene names to arrays of
     * config objects; entries without Data are skipped. Every config of every scene goes into one
     * flat list. For example, [{"Data":{"splash":[a,b],"home":[c]}}] yields three configs in the
     * order of Data's key iteration.
     */
    private static void load(JSONArray array) {
        List<AdConfig> loaded = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            JSONObject data = entry == null ? null : entry.optJSONObject("Data");
            if (data == null) continue;
            Iterator<String> scenes = data.keys();
            while (scenes.hasNext()) {
                JSONArray scene = data.optJSONArray(scenes.next());
                for (int j = 0; scene != null && j < scene.length(); j++) {
                    loaded.add(new AdConfig(scene.optJSONObject(j)));
                }
            }
        }
        // Assigned only after the whole array is parsed, so an exception thrown by an AdConfig
        // leaves the old list.
        configs = loaded;
        // The selector is built from the raw array, not from the flattened list.
        selector = new AdSelector(array);
    }

    /**
     * True exactly when shouldReport is, that is, when a server address is set.
     */
    public static boolean isDebug() {
        return shouldReport(null);
    }

    /**
     * Whether reports are sent: they are when a server address is set.
     */
    public static boolean shouldReport(Context context) {
        return !AdHelper.isEmpty(ApiService.getBaseUrl());
    }

    /**
     * The loaded selector, null before the config has come.
     */
    public static AdSelector getSelector() {
        return selector;
    }

    /**
     * The app id that the loaded config gives for the platform, "" when none.
     */
    public String getAppId(Context context, int adType, String target, int platform) {
        // Returns the first config in load order whose platform matches and whose appId is
        // non-empty. With configs for platform 1 whose appIds are "" and then "A", it returns "A".
        for (AdConfig config : configs) {
            if (config.platform == platform && !AdHelper.isEmpty(config.appId)) {
                return config.appId;
            }
        }
        return "";
    }

    /**
     * Setters return this so calls chain.
     */
    public ADShow setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ADShow setSplashContainer(ViewGroup container) {
        this.splashContainer = container;
        return this;
    }

    public ADShow setSkipContainer(View skipContainer) {
        this.skipContainer = skipContainer;
        return this;
    }

    public ADShow setADSplashListener(ADSplashListener listener) {
        this.splashListener = listener;
        return this;
    }

    /**
     * Copies the current values, so later setter calls do not affect an ADSplash already made.
     */
    public ADSplash getADSplash() {
        return new ADSplash(activity, splashContainer, skipContainer, splashListener);
    }

    /**
     * A splash ad of the platform that the config chooses, shown in the container.
     */
    public static final class ADSplash {
        private final Activity activity;
        private final ViewGroup container;
        private final View skipContainer;
        private final ADSplashListener listener;

        private ADSplash(Activity activity, ViewGroup container, View skipContainer, ADSplashListener listener) {
            this.activity = activity;
            this.container = container;
            this.skipContainer = skipContainer;
            this.listener = listener;
        }

        public int show() {
            // selector is read when show runs, not when the ADSplash was built, so a splash built
            // before the config arrived still works if show is called later.
            AdConfig config = selector == null ? null
                    : selector.selectSplash((int) (System.currentTimeMillis() / 1000), SPLASH_SCENE);
            // Platform 1 is the only ad network this SDK holds a splash for.
            if (config == null || config.platform != 1) {
                // The listener may be null, so every callback below checks it before use.
                if (listener != null) {
                    listener.onError(new ADError(-1, "没有开屏广告配置"));
                }
                return FAIL;
            }
            // config.appId and positionCode identify the platform's ad, skipContainer is handed to
            // SplashAD, and the ad is fetched and shown in container.
            new SplashAD(activity, skipContainer, config.appId, config.positionCode, new SplashADListener() {
                @Override
                public void onADPresent() {
                    if (listener != null) listener.onSuccess();
                }

                @Override
                public void onADTick(long millisUntilFinished) {
                    if (listener != null) listener.onTick(millisUntilFinished);
                }

                @Override
                public void onADClicked() {
                    if (listener != null) listener.onClicked();
                }

                @Override
                public void onADDismissed() {
                    if (listener != null) listener.onDismissed();
                }

                @Override
                public void onNoAD(AdError error) {
                    // The platform's AdError is converted to an ADError with the same code and
                    // message.
                    if (listener != null) listener.onError(new ADError(error.getErrorCode(), error.getErrorMsg()));
                }
            }).fetchAndShowIn(container);
            // SUCCESS only means the fetch started; a missing ad arrives later through onNoAD as
            // onError.
            return SUCCESS;
        }
    }
}
