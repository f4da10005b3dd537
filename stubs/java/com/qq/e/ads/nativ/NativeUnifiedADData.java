// Stand-in for the ad network's SDK, which is not served: a native ad of the unified kind, which
// counts its exposure once bound and its clicks on the views it was bound to.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public class NativeUnifiedADData extends AdData {
    private NativeADEventListener listener;

    public NativeUnifiedADData(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList) {
        super(patternType, title, desc, iconUrl, imgUrl, imgList);
    }

    /**
     * logoParams is ignored and no logo is added, unlike the SDK, which places one there.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked(v);
                    if (listener != null) listener.onADClicked();
                }
            });
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onExposured(container);
                if (listener != null) listener.onADExposed();
            }
        });
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }
}
