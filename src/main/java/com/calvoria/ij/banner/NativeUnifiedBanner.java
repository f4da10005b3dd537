/*
 * Shows a banner ad drawn from one native, self-rendered ad fetched through NativeUnifiedAD and
 * placed in a container view that is looked up by ID, passed in, or created as a FrameLayout
 * overlay on the activity. Each constructor clears earlier state, records the config, listener and
 * height, then runs initSlot and createAd, which check preconditions, build the loader with its
 * callback and request one ad. A loaded non-video ad is rendered through handler by renderBanner,
 * which binds click tracking and arms refreshTask. refreshTask checks on a worker thread whether
 * the app process is foreground or visible and messages handler, which either reloads or only
 * re-arms the timer. The retryAllowed flag and the refresh interval decide whether a failure
 * reaches the listener or turns into a silent retry.
 */
package com.calvoria.ij.banner;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.api.ADListener;
import com.calvoria.ij.api.BannerPosition;
import com.calvoria.ij.h.ADError;
import com.calvoria.ij.h.ADShow;
import com.calvoria.ij.h.ao.ABanner;
import com.calvoria.ij.util.AdHelper;
import com.calvoria.ij.util.AdReporter;
import com.calvoria.ij.util.DeviceInfo;
import com.calvoria.ij.util.Logger;
import com.calvoria.ij.util.ResourceFinder;
import com.calvoria.ij.v.view.AdNativeBanner;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

/**
 * State shared with the base class (slot, activity, bannerContainer, bannerView, refresh and the
 * style fields) is read here both by the SDK callbacks and by the public setters.
 */
public final class NativeUnifiedBanner extends ABanner {

    /**
     * Built once in createAd and then reused by loadAd, by handler's reload message and by the
     * immediate reload in onADLoaded; it stays null if createAd throws first.
     */
    private NativeUnifiedAD unifiedAd;
    private String posId = "";
    /**
     * Set to null at the start of each non-empty load and then to the first non-video ad;
     * renderBanner reads it and needs it non-null.
     */
    private NativeUnifiedADData nativeData = null;
    private int adCount = 1;
    /**
     * True after construction and after each loadAd; cleared once an error is sent to the listener
     * or an ad loads. While it is false and refresh is nonzero, failures retry quietly: with
     * refresh 30, the first onNoAD calls onError, and a later onNoAD only posts refreshTask 30
     * seconds out.
     */
    private boolean retryAllowed = true;
    private NativeUnifiedBanner() {

    }

    /**
     * banner
     * @param a 当前页面
     * @param id 容器ID
     * @param showAd 是否自动显示广告
     * @param adTarget ad平台
     * @param listen 监听器
     * @param config 广告位
     */


    public NativeUnifiedBanner(Activity a, int id, boolean showAd, String adTarget, ADListener listen, AdConfig config) throws Exception{
        // 清除过去的
        try {
            // Runs before any field is set in this constructor, so it acts only on what field
            // initializers already hold; a failure is logged and construction goes on.
            this.releaseBanner();
        } catch (Exception e) {
            Logger.logError("ad","initBanner.destory", e);
        }
        slot = config;


        activity = a;

        autoShow = showAd;
        listener = listen;
        target = adTarget;

        // 50dp converted to pixels is kept unless the container declares a positive height:
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2) keep the default, while a fixed 120px height
        // becomes 120.
        defaultHeight = DeviceInfo.dp2px(activity,50f);
        if (activity != null) {
            try {

                // An ID not present in the layout gives null rather than an exception; the
                // container then stays null and checkPreconditions reports it.
                bannerContainer = activity.findViewById(id);
                if (bannerContainer != null) {
                    int h = bannerContainer.getLayoutParams().height;
                    if (h>0) {
                        defaultHeight = h;
                    }

                }

            } catch (Exception e) {
                Logger.logError("ad","initBanner", e);
                bannerContainer = null;
                throw new Exception("初始化失败,广告容器未找到");
            }

        }
        // checkPreconditions can throw through @SneakyThrows, so all three constructors can end in
        // an exception even where none is declared.
        this.initSlot();
    }

    /**
     * Takes the container as given with no lookup; its layout params decide the height as in the
     * ID-based constructor.
     */
    public NativeUnifiedBanner(Activity a, ViewGroup group, boolean showAd, String adTarget, ADListener listen,AdConfig config) {
        // 清除过去的
        try {
            this.releaseBanner();
        } catch (Exception e) {
            e.printStackTrace();
        }

        slot = config;
        activity = a;

        autoShow = showAd;
        bannerContainer = group;
        target = adTarget;
        listener = listen;
        defaultHeight = DeviceInfo.dp2px(activity,50f);
        if (bannerContainer != null) {
            int h = bannerContainer.getLayoutParams().height;
            if (h>0) {
                defaultHeight = h;
            }

        }

        this.initSlot();
    }

    /**
     *
     * @param a 当前页面
     * @param position 广告位置
     * @param margin 偏移量
     * @param showAd 自动显示
     * @param adTarget 渠道
     * @param listen 监听器
     * @param config 广告位
     */
    public NativeUnifiedBanner(Activity a, BannerPosition position, int margin, boolean showAd, String adTarget, ADListener listen, AdConfig config) {
        // Unlike the other constructors, this one creates its own container and places it over the
        // activity's content.
        try {
            this.releaseBanner();
        } catch (Exception e) {
            Logger.logError("ad","initBanner.destory", e);
        }
        slot = config;
        activity = a;
        autoShow = showAd;
        listener = listen;
        target = adTarget;
        defaultHeight = DeviceInfo.dp2px(activity,50f);
        if (activity != null) {

            // 以当前页面最下方为参照
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight);
            // 根据入参来决定显示在页面上方还是下方
            int gravity = Gravity.BOTTOM;
            // Only TOP uses a top margin; any other value, including null, anchors to the bottom.
            // Example: BOTTOM with margin 20 gives a full-width strip defaultHeight tall sitting
            // 20px above the bottom edge.
            if (position == BannerPosition.TOP) {
                params.topMargin = margin;
                gravity = Gravity.TOP;
            } else {
                params.bottomMargin = margin;
            }
            params.gravity = gravity | Gravity.CENTER_HORIZONTAL;
            bannerContainer = new FrameLayout(activity);
            // addContentView adds the container next to the existing content instead of replacing
            // it.
            activity.addContentView(bannerContainer, params);

            // Set only here, where the container was created by this object rather than supplied.
            isWindow = true;
        }

        this.initSlot();
    }

    /**
     * Must run before createAd, which reads isReport and posId; whether reporting is on is decided
     * once per instance.
     */
    private void initSlot() {
        isReport = ADShow.shouldReport(activity);
        posId = slot.positionCode;
        this.createAd();
    }

    private void createAd() {
        // 验证效的广告对象
        this.checkPreconditions();

        // The app ID comes from the slot when set, otherwise from the lookup in resolveAppId.
        unifiedAd = new NativeUnifiedAD(activity,
        resolveAppId(),
        slot.positionCode,
        new NativeADUnifiedListener() {
        @Override
        public void onADLoaded(List<NativeUnifiedADData> ads) {
            // An empty result reaches no listener; a new request is scheduled 30 seconds later.
            if (ads == null || ads.size() == 0) {
                try {
                    handler.removeCallbacks(refreshTask);
                    handler.postDelayed(refreshTask, 30*1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }

            nativeData = null;
            // Takes the first non-video entry: for [video, image, image] it picks index 1.
            for (int i=0;i<ads.size();i++) {
                // 跳过视频类型的广告
                if (ads.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                    nativeData = ads.get(i);
                    break;
                }
            }


            // Every entry was video. With a listener, the error is reported on the first failure
            // or when refresh is off; otherwise, including when there is no listener, the loader
            // asks again at once without a delay.
            if (nativeData == null) {

                try {
                    // 清除加载失败后刷新机制
                    handler.removeCallbacks(refreshTask);
                    // 当证正回调并且不是自刷新的时候才调用错误回调
                    if (listener != null && (retryAllowed || refresh == 0)) {

                        Logger.logInfo("ad","没有取到原生自渲染(video)");
                        retryAllowed = false;
                        listener.onError(new ADError(-1, "没有取到原生自渲染(video)"));

                    } else {
                        unifiedAd.loadData(adCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                return;
            }

            // After a success, later failures during refresh cycles retry instead of reaching
            // onError.
            retryAllowed = false;
            if (isReport) {
                AdReporter.reportLoad(activity,1, 10, posId);
            }
            // 以上做为加载成功的处理的话，以下可以理为显示处理
            handler.post(new Runnable() {
                @Override
                public void run() {
                    renderBanner();
                }
            });

        }

        @Override
        public void onNoAD(AdError adError) {
            // 取消掉内存中的拉取频率
            Logger.logInfo("ad","原生自渲染onNoAD:"+adError.getErrorCode()+";"+adError.getErrorMsg());
            // Drops any pending refresh so that at most one retry is queued after this failure.
            handler.removeCallbacks(refreshTask);
            if (isReport) {
                AdReporter.reportWithCode(activity,1, 10, posId, adError.getErrorMsg());
            }
            try {

                if (listener != null && (retryAllowed || refresh == 0)) {

                    Logger.logInfo("ad","没有原生自渲染");
                    retryAllowed = false;
                    listener.onError(new ADError(-1, "没有取到原生自渲染"));

                } else {
                    // The retry waits a fixed 30 seconds whatever the refresh setting is.
                    handler.postDelayed(refreshTask, 30*1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Reached if the listener's own onError throws; the error is then reported again
                // with the SDK's code and message.
                if (listener != null && activity != null) {
                    listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
                }
            }

        }
    });
        // A request is reported before the first load; loadAd reports again on each manual load.
        if (isReport) {
            AdReporter.report(activity,1, 10, posId);
        }
        // 加载广告，一次加载一条广告
        unifiedAd.loadData(adCount);
    }


    private void renderBanner() {
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
        // Picks images in order of preference: the icon alone if present, else the main image,
        // else the whole image list. An empty icon with imgUrl "a.png" gives ["a.png"].
        List<String> urls = new ArrayList<>();
        if (!AdHelper.isEmpty(nativeData.getIconUrl())) {
            urls.add(nativeData.getIconUrl());
        } else if (!AdHelper.isEmpty(nativeData.getImgUrl())) {
            urls.add(nativeData.getImgUrl());
        } else {
            urls.addAll(nativeData.getImgList());
        }

        // The SDK binds to this container, so the banner view goes inside it rather than straight
        // into bannerContainer.
        NativeAdContainer container = new NativeAdContainer(activity);

        AdNativeBanner banner = new AdNativeBanner(activity);
        banner.setHeight(defaultHeight);
        banner.setImages(urls);
        banner.setTitle(nativeData.getTitle());
        banner.setText(nativeData.getDesc());
        banner.setTitleFontSize(titleFontSize);
        banner.setSubtitleFontSize(subtitleFontSize);
        banner.setTitleColor(titleColor);
        banner.setSubtitleColor(subtitleColor);

        // With showClose off, the button is hidden and has no click listener.
        banner.closeButton.setVisibility(showClose?View.VISIBLE:View.GONE);
        banner.closeButton.setOnClickListener((showClose?new CloseClickListener(banner, nativeData):null));

        try {
            // Failures in finding or setting the background image are only printed, so rendering
            // continues without it.
            int bgid = ResourceFinder.getInstance(activity).getDrawableId(defaultBgImage);
            banner.bigImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            banner.setBigImage(bgid);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }



        // The whole banner is the one clickable view, so a tap anywhere on it counts as an ad
        // click.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(banner);
        container.addView(
                banner,
                new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
        );
        // Binding registers the container and click targets with the SDK; the event listener set
        // next routes click and error events to eventListener.
        nativeData.bindAdToView(activity,container,null,clickableViews);
        nativeData.setNativeAdEventListener(eventListener);

        // From here on the style setters apply their values to this view at once.
        bannerView = banner;

        try {
            // An unparsable colour string leaves the background as it was.
            bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
        } catch (Exception ignored) {
        }

        bannerContainer.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));

        // 轮询机制
        handler.removeCallbacks(refreshTask);

        if (refresh > 0) {
            handler.postDelayed(refreshTask, refresh*1000);
        }

        if (listener != null && activity != null) {
            listener.onSuccess();
        }

        // Also sends a show report when autoShow is true.
        this.setVisible(autoShow);

    }

    /**
     * Receives results from refreshTask's worker thread: -1 (check failed) and 0 (app not
     * foreground or visible) only re-arm the timer, while 1 reloads if the activity is alive. With
     * refresh 60 and the app in background, the check repeats every 60 seconds without loading.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                // 之前是后台或者判断是后台的时候、错误的时候
                case -1:
                case 0:
                    // 自渲染没有轮询
                    if (bannerView != null && bannerView instanceof UnifiedBannerView) {

                    } else {

                        try {
                            handler.removeCallbacks(refreshTask);
                            if (refresh>0) {
                                handler.postDelayed(refreshTask, refresh*1000);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                // 之前是后台或者判断是前台的时候
                case 1:
                    if (unifiedAd != null && AdHelper.isActivityAlive(activity)) {
                        unifiedAd.loadData(adCount);
                    }
                    break;
            }
        }
    };

    /**
     * Stops the timer and empties the container; the container itself stays attached and visible
     * and bannerView keeps its old value.
     */
    private void releaseBanner() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }

        if (bannerView != null && bannerView instanceof UnifiedBannerView) {
            ((UnifiedBannerView) bannerView).setRefresh(0);
            ((UnifiedBannerView) bannerView).destroy();
        }
        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }
    }

    @SneakyThrows
    private void checkPreconditions() {
        if (!AdHelper.isActivityAlive(activity)) {
            if (listener != null) {
                listener.onError(new ADError(-1, "Activity is not running"));
            }
            Exception err = new Exception("Activity is not running");
            Logger.logError("ad","adbanner.precondition",err);
            throw err;
        }

        if (bannerContainer == null) {
            if (listener != null) {
                listener.onError(new ADError(-1, "广告位置容器不能为null"));
            }
            Exception err = new Exception("广告位置容器不能为null");
            Logger.logError("ad","adbanner.precondition",err);
            throw err;
        }
    }

    /**
     * Falls back to an ID looked up through ADShow when the slot has none.
     */
    private String resolveAppId() {
        return AdHelper.isEmpty(slot.appId) ?
                ADShow.getInstance().getAppId(activity,10, target, 1) :
                slot.appId;
    }


    // region 实现基类
    @Override
    public void loadAd() {
        // Cancels a pending refresh so a manual load is not followed by a second, timer-driven
        // one.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        // The next failure after a manual load is reported to the listener again.
        retryAllowed = true;
        if (unifiedAd != null) {
            if (isReport) {
                AdReporter.report(activity,1, 10, posId);
            }
            unifiedAd.loadData(adCount);
        } else {
            if (listener != null) {
                listener.onError(new ADError(-1, "未创建对象"));
            }
        }
    }

    /**
     * 显示AD
     * @param visible 是否显示
     */
    @Override
    public void setVisible(boolean visible) {
        // Every call with true sends a show report, repeats included.
        autoShow = visible;
        if (isReport && autoShow) {
            AdReporter.reportShow(activity,1, 10, slot.positionCode);
        }
        if (bannerContainer != null) {
            bannerContainer.setVisibility((visible?View.VISIBLE:View.GONE));
        }

    }

    /**
     * 移除Banner占用空间
     */
    @Override
    public void removeBanner() {
        try {
            this.releaseBanner();
        } catch (Exception e) {
            Logger.logError("ad","remove banner", e);
        }
    }

    /**
     * 设置背景颜色
     * @param clr HEX颜色 #AARRGGBB
     */
    @Override
    public void setBackgroupColor(String clr) {
        // Empty input gives fully transparent black; the value is also kept for the next render.
        defaultBgColor = (AdHelper.isEmpty(clr)?"#00000000":clr);
        if (bannerView != null) {
            try {
                bannerView.setBackgroundColor(Color.parseColor(defaultBgColor));
            } catch (Exception ignored) { }
        }
    }

    /**
     * 设置轮播时间/秒
     * @param sec 0不轮播、30~120可以轮播
     */
    @Override
    public void setRefresh(int sec) {
        // Clamps to 0 or 30..120 seconds: 10 becomes 30, 200 becomes 120, 0 stays 0, and a
        // negative value such as -5 becomes 30 because it is nonzero and below 30.
        refresh = sec;
        if (refresh < 30 && refresh != 0) {
            refresh = 30;
        }
        if (refresh > 120) {
            refresh = 120;
        }

        // Before any banner is shown the value is only stored; renderBanner arms the timer later.
        if (bannerView != null) {
            handler.removeCallbacks(refreshTask);
            if (refresh > 0) {
                handler.postDelayed(refreshTask, refresh*1000);
            }
        }
    }

    /**
     * 设置是否显示关闭按钮
     * @param clsBtn 显示或者
     */
    @Override
    public void setShowClose(boolean clsBtn) {
        showClose = clsBtn;
        if (bannerView != null) {
            // The cast fails if bannerView is not an AdNativeBanner; that is logged and the stored
            // flag still applies to the next render.
            try {
                ((AdNativeBanner) bannerView).closeButton.setVisibility(showClose?View.VISIBLE:View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.logError("ad","banner setShowClose:", ex);
            }
        }
    }

    /**
     * 设置标题字号
     * @param fontSize 字号大小
     */
    @Override
    public void setTitleFontSize(float fontSize) {
        titleFontSize = fontSize;
        // The stored size is also used by the next renderBanner; the same pattern holds for the
        // three setters below.
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleFontSize(fontSize);
        }
    }

    /**
     * 设置标题颜色
     * @param clr HEX颜色 #AARRGGBB
     */
    @Override
    public void setTitleColor(String clr) {
        titleColor = clr;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setTitleColor(clr);
        }
    }

    /**
     * 设置副标题字号
     * @param fontSize 字号大小
     */
    @Override
    public void setSubtitleFontSize(float fontSize) {
        subtitleFontSize = fontSize;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleFontSize(fontSize);
        }
    }

    /**
     * 设置副标题颜色
     * @param clr HEX颜色 #AARRGGBB
     */
    @Override
    public void setSubtitleColor(String clr) {
        subtitleColor = clr;
        if (bannerView != null && bannerView instanceof AdNativeBanner) {
            ((AdNativeBanner) bannerView).setSubtitleColor(clr);
        }
    }
    // endregion

    // region 逻辑
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // True when the activity is finishing or destroyed, and refreshing stops.
            boolean isGone = false;
            // A finishing activity stops the refresh chain: no message is sent and no timer is
            // re-armed.
            if (activity == null || activity.isFinishing()) {
                isGone = true;
            }

            // isDestroyed exists only from API 17, so older devices check isFinishing alone.
            if (!isGone && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity == null || activity.isDestroyed()) {
                    isGone = true;
                }
            }

            if (unifiedAd == null || isGone) {
                return;
            }

            // Captured into finals for the worker thread, which posts its result back to handler.
            final Handler rHandler = handler;
            final Activity rAct = activity;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ActivityManager am = (ActivityManager) rAct.getSystemService(Context.ACTIVITY_SERVICE);
                        // Only the entry for this app's package matters; if none matches, no
                        // message is sent and the refresh chain ends. A null process list throws
                        // inside the loop and is reported as -1.
                        for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses()) {
                            if (appProcess.processName.equals(rAct.getPackageName())) {
                                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                        && appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                                    rHandler.sendEmptyMessage(0);
                                    Logger.logDebug("ad","loop banner BACKGROUND");
                                    return;
                                } else {
                                    rHandler.sendEmptyMessage(1);
                                    Logger.logDebug("ad","loop banner FOREGROUND");
                                    return;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        rHandler.sendEmptyMessage(-1);
                        Logger.logDebug("ad","loop banner err:" + ex);
                    }
                }
            }).start();
        }
    };
    // endregion

    private NativeADEventListener eventListener = new NativeADEventListener() {
        @Override
        public void onADExposed() {
            //展现回调

        }

        @Override
        public void onADClicked() {
            //点击回调
            if (isReport) {
                AdReporter.reportClick(activity,1, 10, posId);
            }
        }

        @Override
        public void onADError(AdError adError) {
            // Cancels a pending refresh so that the branch below queues exactly one retry.
            handler.removeCallbacks(refreshTask);
            if (isReport) {
                AdReporter.reportWithCode(activity,1, 10, posId, adError.getErrorMsg());
            }
            // 根据错误码延时刷新
            int errorCode = adError.getErrorCode();
            // These listed codes retry silently with their own delay, 1800 seconds for 5005, 60
            // for 5009 and 30 for the rest, and never reach the listener.
            if (errorCode == 5005 || errorCode == 5004 || errorCode == 5009 || errorCode == 3001 || errorCode == 3003) {
                int delay = 30;
                if (errorCode == 5005) {
                    delay = 1800;
                } else if (errorCode == 5009) {
                    delay = 60;
                }
                try {
                    handler.postDelayed(refreshTask, delay*1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return;
            }
            // 其他错误
            if (listener != null && activity != null) {
                listener.onError(new ADError(adError.getErrorCode(), adError.getErrorMsg()));
            }
        }

        @Override
        public void onADStatusChanged() {
            //状态回调
        }
    };

    /**
     * Handles the close button: the listener is told first, then the banner is released.
     */
    final class CloseClickListener implements View.OnClickListener {

        private ViewGroup group;
        private NativeUnifiedADData data;

        private CloseClickListener(ViewGroup container, NativeUnifiedADData nativeData) {
            this.group = container;
            this.data = nativeData;
        }

        @Override
        public void onClick(View view) {
            try {
                if (listener != null) {
                    listener.onClose();
                }
                // If onClose throws, the catch below still releases the banner, so the views are
                // cleared either way.
                NativeUnifiedBanner.this.releaseBanner();
            } catch (Exception e) {
                Logger.logError("ad","adnativecustombanner.closedClick", e);
                try {
                    NativeUnifiedBanner.this.releaseBanner();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }
}
