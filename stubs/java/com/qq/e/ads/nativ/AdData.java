// Stand-in for the ad network's SDK, which is not served: what its native ads have in common.
// An ad is made by a test or an example and handed to the stand-in that serves it.
package com.qq.e.ads.nativ;

import android.view.View;

import java.util.List;

abstract class AdData {
    private final int patternType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final List<String> imgList;
    /** How often the ad was shown and clicked, as the network would count them. */
    public int exposureCount;
    public int clickCount;

    AdData(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList) {
        this.patternType = patternType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
        this.imgList = imgList;
    }

    public int getAdPatternType() {
        return patternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return imgList;
    }

    /** The stand-in serves no app-download ads. */
    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    /**
     * Only counts here; the SDK also reports the exposure to the ad network.
     */
    public void onExposured(View view) {
        exposureCount++;
    }

    public void onClicked(View view) {
        clickCount++;
    }
}
