// Stand-in for the ad network's SDK, which is not served: a self-rendered native ad.
package com.qq.e.ads.nativ;

import java.util.List;

public class NativeADDataRef extends AdData {
    public NativeADDataRef(int patternType, String title, String desc, String iconUrl, String imgUrl, List<String> imgList) {
        super(patternType, title, desc, iconUrl, imgUrl, imgList);
    }
}
