package com.calvoria.ij.v.view;

import android.graphics.Bitmap;

import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

/**
 * A native ad view: texts, images and, where the view plays one, the ad's video.
 */
public interface AdNativeView {

    void bindAd(NativeMediaADData nativeMediaADData, boolean autoPlay);

    void resumeVideo();

    void stopVideo();

    void setTitle(String text);

    void setText(String text);

    void setImages(List<String> list);

    void setMediaImage(String url);

    void setBigImage(String url);

    /**
     * The logo can be given either as a URL to load or as a bitmap already in memory.
     */
    void setLogoImage(String url);

    void setLogoImage(Bitmap bitmap);
}
