/*
 * Holds the margins, size, display flags, host activity, container, config slot and listener for a
 * custom native ad. setVisible, loadAd and destroy have empty bodies in this class, so calling
 * them here has no effect.
 */
package com.calvoria.ij.h.ao;

import android.app.Activity;
import android.view.ViewGroup;

import com.calvoria.ij.ads.AdConfig;
import com.calvoria.ij.h.ADNativeCustomListener;

public class ANativeCustom {

    protected int leftMargin;
    protected int topMargin;
    public int width;
    public int height;
    protected boolean autoShow;
    protected boolean isWindow;

    public boolean canClosed = true;
    public int loadCount = 1;

    protected String target = "GroupIndex";

    public boolean isReport = false;

    public Activity activity;

    public ViewGroup container;

    protected AdConfig slot;

    public ADNativeCustomListener listener;

    public void setVisible(boolean visible) {

    }

    public void loadAd(final int adCount) {

    }

    public void destroy() {

    }

}
