/*
 * Turns one ad-position JSON object from the server into plain fields, using optInt and optString
 * so each missing key falls back to a default instead of throwing. The platform number is read
 * first because resolveAppId picks which app-id key to read from it. toString joins platform,
 * position code and position type into one query-style string.
 */
package com.calvoria.ij.ads;

import org.json.JSONObject;

public final class AdConfig {

    /*广告平台*/
    public int platform;
    /*id*/
    public String appId;

    /**
     * 1 is the default both here and when the key Direction is missing.
     */
    public int direction = 1;

    private int isLoad = 1;
    /*是否展示X*/
    private int showClose = 0;
    /*媒体名称*/
    private String mediumName;
    /*媒体编码*/
    private String mediumCode;

    int orderIndex;
    /*广告位编码*/
    public String positionCode;

    int proportion = 0;
    private String extraKey;
    /*广告位id*/
    private String positionId;
    /*广告位名称*/
    private String positionName;
    /* 刷新间隔时间 */
    private int refreshTime = 30;
    /*广告位类型*/
    public int positionType;

    public AdConfig(JSONObject jsonObject) {
        // With null input every field keeps its initializer: platform 0, appId null, direction 1,
        // isLoad 1, refreshTime 30.
        if (jsonObject == null) return;
        // Must stay above resolveAppId, which switches on platform; moved below it, appId would be
        // resolved for platform 0 and match no case.
        platform = jsonObject.optInt("AdPlatform", -1);
        appId = resolveAppId(jsonObject);
        direction = jsonObject.optInt("Direction", 1);
        extraKey = jsonObject.optString("", "");
        isLoad = jsonObject.optInt("IsLoad", 1);
        showClose = jsonObject.optInt("IsShowClose", 0);
        mediumCode = jsonObject.optString("MediumCode", "");
        mediumName = jsonObject.optString("MediumName", "");
        orderIndex = jsonObject.optInt("OrderIndex", 1);
        positionType = jsonObject.optInt("PositionType", -1);
        positionCode = jsonObject.optString("PositionCode", "");
        positionId = jsonObject.optString("PositionID", "");
        positionName = jsonObject.optString("PositionName", "");
        proportion = jsonObject.optInt("Proportion", 0);
        refreshTime = jsonObject.optInt("RefreshTime", 30);
    }

    private int getPlatform() {
        return platform;
    }

    /**
     * Maps platform to its key: 1 reads AppID, 2 AppID1, 4 AppID4 and 5 AppID5. Any other value,
     * including the -1 default and 3, matches no case and returns the initial value. Example:
     * AdPlatform 2 with AppID1 "abc" yields "abc".
     */
    private String resolveAppId(JSONObject jsonObject) {
        String ret = "";
        switch (platform) {
            case 1:
                ret = jsonObject.optString("AppID", "");
                break;
            case 2:
                ret = jsonObject.optString("AppID1", "");
                break;
            case 4:
                ret = jsonObject.optString("AppID4", "");
                break;
            case 5:
                ret = jsonObject.optString("AppID5", "");
        }
        return ret;
    }

    private String getAppId() {
        return appId;
    }

    private int getDirection() {
        return direction;
    }

    private String getExtraKey() {
        return extraKey;
    }

    private int isLoad() {
        return isLoad;
    }

    private int getShowClose() {
        return showClose;
    }

    private String getMediumCode() {
        return mediumCode;
    }

    private String getMediumName() {
        return mediumName;
    }

    private int getOrderIndex() {
        return orderIndex;
    }

    private int getPositionType() {
        return positionType;
    }

    private String getPositionCode() {
        return positionCode;
    }

    private String getPositionId() {
        return positionId;
    }

    private String getPositionName() {
        return positionName;
    }

    private int getProportion() {
        return proportion;
    }

    private int getRefreshTime() {
        return refreshTime;
    }

    @Override
    public final String toString() {
        // For platform 2, code "P01" and type 3 this gives platform=2&code=P01&type=3.
        return "platform=" + platform + "&code=" + positionCode + "&type=" + positionType;
    }
}
