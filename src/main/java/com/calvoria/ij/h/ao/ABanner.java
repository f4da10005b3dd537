package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.api.ADListener;

/**
 * Base holder for banner state and the operations that every banner offers.
 */
public abstract class ABanner {

    protected AdConfig slot;

    public Activity activity;

    protected boolean autoShow;

    public ADListener listener;

    protected String target = "GroupIndex";

    /**
     * Height of the banner in pixels.
     */
    protected int defaultHeight;

    /**
     * The view group that holds the banner.
     */
    protected ViewGroup bannerContainer;

    /**
     * The banner shown in bannerContainer, null before the first render.
     */
    protected ViewGroup bannerView;

    /**
     * True when the banner sits in a container of its own on top of the page.
     */
    protected boolean isWindow;

    /**
     * Starts false on every banner.
     */
    public boolean isReport = false;

    /**
     * Refresh period in seconds, 0 for none.
     */
    protected int refresh = 30;

    protected boolean showClose = true;

    protected float titleFontSize = 16f;

    protected float subtitleFontSize = 13f;

    /**
     * Colors are ARGB hex strings in "#AARRGGBB" form.
     */
    protected String titleColor = "#FF000000";

    protected String subtitleColor = "#FF808080";

    /**
     * Name of the drawable drawn behind the banner.
     */
    protected String defaultBgImage = "ad_banner_bg";

    /**
     * Alpha 00 makes the default background fully transparent.
     */
    protected String defaultBgColor = "#00000000";

    public abstract void loadAd();

    public abstract void setVisible(boolean visible);

    public abstract void removeBanner();

    public abstract void setBackgroupColor(String clr);

    /**
     * sec has the meaning of refresh: seconds, with 0 for no refresh.
     */
    public abstract void setRefresh(int sec);

    public abstract void setShowClose(boolean clsBtn);

    public abstract void setTitleFontSize(float fontSize);

    public abstract void setTitleColor(String clr);

    public abstract void setSubtitleFontSize(float fontSize);

    public abstract void setSubtitleColor(String clr);
}
