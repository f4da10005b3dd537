/*
 * Turns a JSON array of ad settings into groups keyed by an integer ad type, then answers two
 * questions for each ad kind. The select methods map the caller's time in seconds onto a slot
 * table in which each config holds as many consecutive slots as its proportion. The find-order
 * methods return the config that follows a given one in ascending orderIndex order, wrapping
 * around, so a caller can move on to another config. Slot tables are kept per ad kind and reused
 * between calls, while order maps are built lazily and cached per scene. The comparator classes
 * sort by the same orderIndex rule that the order builders rely on.
 */
package com.calvoria.ij.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.calvoria.ij.util.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * After the constructor, adGroups is only read; every later change happens in the weight and order
 * caches and in the in-place sorting of the lists that getPlatforms returns.
 */
public final class AdSelector {
	/**
	 * Keyed by the AdType value. Key 0 is read by the banner methods, 1 by splash, 2 by
	 * interstitial, 3 by both reward and reward-native, and 4 by native custom.
	 */
	private Map<Integer, AdGroup> adGroups;
	/**
	 * Weight tables map slot numbers 1..totalProportion to configs. They hold one scene at a time
	 * and are rebuilt when a lookup misses or the slot's config is not of the asked scene.
	 */
	private Map<Integer,AdConfig> bannerWeights;
    private Map<Integer,AdConfig> interstitialWeights;
    private Map<Integer,AdConfig> rewardWeights;
    private Map<Integer,AdConfig> rewardNativeWeights;
    private Map<Integer,AdConfig> splashWeights;
    private Map<Integer,AdConfig> nativeCustomWeights;

    /**
     * Outer key is the scene and inner key is "platform&positionCode". A scene whose builder
     * returned null keeps a null entry, and since HashMap.containsKey is then true, that scene is
     * not rebuilt on later calls.
     */
    private Map<String,Map<String,AdConfig>> bannerOrders;
    private Map<String,Map<String,AdConfig>> interstitialOrders;
    private Map<String,Map<String,AdConfig>> rewardOrders;
    private Map<String,Map<String,AdConfig>> rewardNativeOrders;
    private Map<String,Map<String,AdConfig>> splashOrders;
    private Map<String,Map<String,AdConfig>> nativeCustomOrders;

    /**
     * adConfigArray must be non-null, because length() is called on it directly; an empty array
     * leaves every group map empty.
     */
    public AdSelector(JSONArray adConfigArray) {
        adGroups = new HashMap<>();

        bannerWeights = new HashMap<>();
        interstitialWeights = new HashMap<>();
        rewardWeights = new HashMap<>();
        rewardNativeWeights = new HashMap<>();
        splashWeights = new HashMap<>();
        nativeCustomWeights = new HashMap<>();

        bannerOrders = new HashMap<>();
        interstitialOrders = new HashMap<>();
        rewardOrders = new HashMap<>();
        rewardNativeOrders = new HashMap<>();
        splashOrders = new HashMap<>();
        nativeCustomOrders = new HashMap<>();

        if(adConfigArray.length()>0){
            for (int i=0;i<adConfigArray.length();i++) {
                JSONObject adObj = adConfigArray.optJSONObject(i);
                // An entry is skipped unless it is a JSON object that has both keys; entries that
                // fail any test are dropped silently, with no logging.
                if(adObj != null && adObj.has("AdType") && adObj.has("Data")){
                    // optInt falls back to -1 when AdType is absent or not numeric, and the next
                    // check then drops the entry.
                    int type = adObj.optInt("AdType", -1);
                    JSONObject data = adObj.optJSONObject("Data");
                    if(type != -1 && data != null){
                        AdGroup adGroup = new AdGroup(data);
                        // Groups that have no platforms are dropped, so isEmpty reports whether
                        // any usable group exists. When two entries share an AdType, the later one
                        // replaces the earlier one.
                        if(!adGroup.platforms.isEmpty()) {
                            adGroups.put(type, adGroup);
                        }
                    }
                }
            }
        }
    }
    /**
     * Returns true when the constructor kept no group, for example when the array was empty or
     * every entry was rejected.
     */
    public final boolean isEmpty() {
	    return adGroups.isEmpty();
    }

    /**
     * Builds running totals so that index i owns the range (total before i, total through i]. It
     * then draws rnd in 1..sum and returns the first index whose total reaches rnd. For weights
     * {2,3}, the totals are 2 and 5, so rnd 1–2 gives index 0 and rnd 3–5 gives index 1. The sum
     * must be positive, since Random.nextInt throws IllegalArgumentException otherwise.
     */
    private static int pickWeightedIndex(int[] weights) {
        int sum=0;
        int[][] rndWeights = new int[weights.length][2];
        for(int i=0;i<weights.length;i++){
            sum = sum + weights[i];
            rndWeights[i][0] = i;
            rndWeights[i][1] = sum;
        }

        int rnd = new Random().nextInt(sum);
        rnd=rnd+1;
        for (int[] rndWeight : rndWeights) {
            if (rnd <= rndWeight[1]) {
                return rndWeight[0];
            }
        }
        return rndWeights[0][0];
    }
    /**
     * Does the same running-total draw as pickWeightedIndex, but over the configs' proportions,
     * and returns the config itself. A null list or an empty list yields null.
     */
    private static AdConfig pickWeightedPlatform(List<AdConfig> platforms) {
        if(platforms==null) return null;
        int platformCount = platforms.size();
        int[] weights = new int[platformCount];
        for(int i=0;i<platforms.size();i++){
            // Proportions of zero or less leave the weight at 0, so that config's range is empty
            // and it can never be drawn.
            if(platforms.get(i).proportion > 0){
                weights[i] = platforms.get(i).proportion;
            }
        }
        // This test comes after the weight loop, which does nothing for an empty list, so an empty
        // list returns null before any draw.
        if(platformCount == 0) return null;
        int sum=0;
        int[][] rndWeights = new int[weights.length][2];
        for(int i=0;i<weights.length;i++){
            sum = sum + weights[i];
            rndWeights[i][0] = i;
            rndWeights[i][1] = sum;
        }

        // nextInt needs sum > 0, so at least one config must have a positive proportion. If all
        // are zero, the call throws instead of returning null.
        int rnd = new Random().nextInt(sum);
        rnd=rnd+1;
        for (int[] rndWeight : rndWeights) {
            if (rnd <= rndWeight[1]) {
                return platforms.get(rndWeight[0]);
            }
        }
        return platforms.get(rndWeights[0][0]);
    }
    private AdGroup getAdGroup(int type) {
        return adGroups.get(type);
    }

    // Maps each "platform&positionCode" to the config that follows it in priority order (wrapping to the first).
    private Map<String,AdConfig> buildBannerOrders(String scene){
        // Returns null when there is no group 0 or the scene has no configs. findBannerOrder
        // stores that null as the scene's cache entry.
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(0);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        // Sorts the list returned by getPlatforms in place. Collections.sort is stable, so configs
        // with equal orderIndex keep the order the group gave them.
        Collections.sort(platforms, new BannerPriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        // i is advanced inside the body so that the step can look at the following element. For
        // example, the sorted keys [A&1, A&1, B&2] give A&1→B&2 and B&2→A&1.
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            // The last element wraps around to the first. As a result, a scene with a single
            // config maps that config to itself, and the last key can even map to a config with
            // the same key.
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                // Skipping while the next key is equal means a run of same-key configs is stored
                // only once, from its last member, so the run points past itself to the next
                // distinct key.
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            // If the same key appears again later in the order but not next to the earlier run,
            // this put overwrites the earlier successor.
            orders.put(curNo,nextAd);
        }
        return orders;
    }
    /**
     * Follows the same walk as buildBannerOrders, but over group 2 with
     * InterstitialPriorityComparator, which also orders by ascending orderIndex.
     */
    private Map<String,AdConfig> buildInterstitialOrders(String scene){
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(2);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        Collections.sort(platforms, new InterstitialPriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            orders.put(curNo,nextAd);
        }
        return orders;
    }
    /**
     * Follows the same walk as buildBannerOrders, but over group 3 with RewardPriorityComparator.
     */
    private Map<String,AdConfig> buildRewardOrders(String scene){
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(3);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        Collections.sort(platforms, new RewardPriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            orders.put(curNo,nextAd);
        }
        return orders;
    }
    /**
     * Also reads group 3 and sorts by the same orderIndex rule as buildRewardOrders, so for a
     * given scene it yields the same mapping; the result is cached separately in
     * rewardNativeOrders.
     */
    private Map<String,AdConfig> buildRewardNativeOrders(String scene){
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(3);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        Collections.sort(platforms, new RewardNativePriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            orders.put(curNo,nextAd);
        }
        return orders;
    }
    /**
     * Follows the same walk as buildBannerOrders, but over group 1 with SplashPriorityComparator.
     */
    private Map<String,AdConfig> buildSplashOrders(String scene){
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(1);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        Collections.sort(platforms, new SplashPriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            orders.put(curNo,nextAd);
        }
        return orders;
    }
    /**
     * Follows the same walk as buildBannerOrders, but over group 4 with
     * NativeCustomPriorityComparator.
     */
    private Map<String,AdConfig> buildNativeCustomOrders(String scene){
        List<AdConfig> platforms = null;
        AdGroup ag = getAdGroup(4);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms == null || platforms.size()==0){
            return null;
        }
        Collections.sort(platforms, new NativeCustomPriorityComparator(this));

        Map<String,AdConfig> orders = null;
        int size = platforms.size();
        AdConfig curAd,nextAd;
        String curNo,nextNo;
        orders = new HashMap<>();
        for(int i=0;i<size;){
            curAd = platforms.get(i);
            curNo = curAd.platform + "&" + curAd.positionCode;

            i++;
            if(i==size){
                nextAd = platforms.get(0);
            }else{
                nextAd = platforms.get(i);
                nextNo = nextAd.platform + "&" + nextAd.positionCode;
                if(curNo.equals(nextNo)){
                    continue;
                }
            }
            orders.put(curNo,nextAd);
        }
        return orders;
    }

    /**
     * Picks a banner config for a scene by using timeSecond as a position within the slot table.
     * As timeSecond advances, successive calls step through the slots, so each config comes up in
     * proportion to its weight. The method returns null after logging when nothing can be chosen.
     */
    public final synchronized AdConfig selectBanner(int timeSecond, String scene) {
        int totalProportion = 0;
        // Starting from an empty list means a missing group leaves the total at 0. From the zero
        // check onward, platforms is never null.
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(0);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        // Reached when there is no group 0, the scene has no configs, or the proportions add up to
        // 0.
        if(totalProportion==0){
            Logger.logError("ad","banner未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        // weight slots are numbered 1..totalProportion
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        // A cached slot is reused only when its config is one of this scene's; configs are parsed
        // per scene, so the cached table then came from this scene.
        if (!bannerWeights.isEmpty() && bannerWeights.containsKey(key) && platforms.contains(bannerWeights.get(key))){
            return bannerWeights.get(key);
        }
        // Everything from the previous scene or the previous configs is discarded before the table
        // is refilled.
        bannerWeights.clear();
        // The slot order follows ascending orderIndex, so lower indices take the lower slot
        // numbers.
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        // Each config takes the next proportion-many slot numbers after the ones already filled.
        // For A(orderIndex 0, proportion 2) and B(orderIndex 1, proportion 3), slots 1–2 hold A
        // and slots 3–5 hold B.
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            // Configs with a proportion of zero or less get no slots, but their proportion was
            // still added to the total above.
            if (item != null && item.proportion > 0) {
                int weights_size = bannerWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    bannerWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","banner platform weight:"+bannerWeights);
        // The key can still be absent, for example when timeSecond is negative, because Java's %
        // then gives a negative key and no slot has that number.
        if (!bannerWeights.isEmpty() && bannerWeights.containsKey(key)){
            return bannerWeights.get(key);
        } else {
            Logger.logError("ad","banner未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Returns the config that follows ruleConfig in this scene's priority order. The order map is
     * built on the first request for a scene and reused after that. The method returns null if the
     * scene has no configs or if ruleConfig's platform and position pair is not in the map.
     */
    public final synchronized AdConfig findBannerOrder(String scene, AdConfig ruleConfig) {
        // Because a null result is stored too, a scene with no configs is not rebuilt on later
        // calls.
        if(bannerOrders.size()==0 || !bannerOrders.containsKey(scene)){
            bannerOrders.put(scene,buildBannerOrders(scene));
        }
        Map<String,AdConfig> orderMaps = bannerOrders.get(scene);
        Logger.logDebug("ad","banner platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            // ruleConfig is dereferenced only when a non-empty map exists, so it must be non-null
            // in that case.
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }

    /**
     * Uses the same slot scheme as selectBanner, but over group 2, and keeps its own
     * interstitialWeights table.
     */
    public final synchronized AdConfig selectInterstitial(int timeSecond, String scene) {
        int totalProportion = 0;
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(2);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        if(totalProportion==0){
            Logger.logError("ad","interstitial未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        if (!interstitialWeights.isEmpty() && interstitialWeights.containsKey(key) && platforms.contains(interstitialWeights.get(key))){
            return interstitialWeights.get(key);
        }
        interstitialWeights.clear();
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            if (item != null && item.proportion > 0) {
                int weights_size = interstitialWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    interstitialWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","interstitial platform weight:"+interstitialWeights);
        if (!interstitialWeights.isEmpty() && interstitialWeights.containsKey(key)){
            return interstitialWeights.get(key);
        } else {
            Logger.logError("ad","interstitial未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Uses the same lookup as findBannerOrder, cached per scene in interstitialOrders.
     */
    public final synchronized AdConfig findInterstitialOrder(String scene, AdConfig ruleConfig) {
        if(interstitialOrders.size()==0 || !interstitialOrders.containsKey(scene)){
            interstitialOrders.put(scene,buildInterstitialOrders(scene));
        }
        Map<String,AdConfig> orderMaps = interstitialOrders.get(scene);
        Logger.logDebug("ad","interstital platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }

    /**
     * Uses the same slot scheme as selectBanner, but over group 3, and keeps its own rewardWeights
     * table.
     */
    public final AdConfig selectReward(int timeSecond, String scene) {
        int totalProportion = 0;
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(3);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        if(totalProportion==0){
            Logger.logError("ad","reward未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        // The cached slot is reused only if its config belongs to this scene's list; otherwise the
        // table is rebuilt for this scene.
        if (rewardWeights.size() > 0 && rewardWeights.containsKey(key) && platforms.contains(rewardWeights.get(key))){
            return rewardWeights.get(key);
        }
        rewardWeights.clear();
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            if (item != null && item.proportion > 0) {
                int weights_size = rewardWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    rewardWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","reward platform weight:"+rewardWeights);
        if (!rewardWeights.isEmpty() && rewardWeights.containsKey(key)){
            return rewardWeights.get(key);
        } else {
            Logger.logError("ad","reward未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Uses the same lookup as findBannerOrder, cached per scene in rewardOrders.
     */
    public final synchronized AdConfig findRewardOrder(String scene, AdConfig ruleConfig) {
        if(rewardOrders.size()==0 || !rewardOrders.containsKey(scene)){
            rewardOrders.put(scene,buildRewardOrders(scene));
        }
        Map<String,AdConfig> orderMaps = rewardOrders.get(scene);
        Logger.logDebug("ad","reward platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }

    /**
     * Reads group 3, the same group as selectReward, but fills the separate rewardNativeWeights
     * table. For the same scene and the same timeSecond, the two methods therefore pick from
     * identically built slots.
     */
    public final AdConfig selectRewardNative(int timeSecond, String scene) {
        int totalProportion = 0;
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(3);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        if(totalProportion==0){
            Logger.logError("ad","rewardNative未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        if (rewardNativeWeights.size() > 0 && rewardNativeWeights.containsKey(key) && platforms.contains(rewardNativeWeights.get(key))){
            return rewardNativeWeights.get(key);
        }
        rewardNativeWeights.clear();
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            if (item != null && item.proportion > 0) {
                int weights_size = rewardNativeWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    rewardNativeWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","rewardnative platform weight:"+rewardNativeWeights);
        if (!rewardNativeWeights.isEmpty() && rewardNativeWeights.containsKey(key)){
            return rewardNativeWeights.get(key);
        } else {
            Logger.logError("ad","rewardNative未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Uses the same lookup as findBannerOrder, with maps from buildRewardNativeOrders cached in
     * rewardNativeOrders.
     */
    public final synchronized AdConfig findRewardNativeOrder(String scene, AdConfig ruleConfig) {
        if(rewardNativeOrders.size()==0 || !rewardNativeOrders.containsKey(scene)){
            rewardNativeOrders.put(scene,buildRewardNativeOrders(scene));
        }
        Map<String,AdConfig> orderMaps = rewardNativeOrders.get(scene);
        Logger.logDebug("ad","rewardnative platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }

    /**
     * Uses the same slot scheme as selectBanner, but over group 1, and keeps its own splashWeights
     * table.
     */
    public final synchronized AdConfig selectSplash(int timeSecond, String scene) {
        int totalProportion = 0;
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(1);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        if(totalProportion==0){
            Logger.logError("ad","splash未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        if (splashWeights.size() > 0 && splashWeights.containsKey(key) && platforms.contains(splashWeights.get(key))){
            return splashWeights.get(key);
        }
        splashWeights.clear();
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            if (item != null && item.proportion > 0) {
                int weights_size = splashWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    splashWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","splash platform weight:"+splashWeights);
        if (!splashWeights.isEmpty() && splashWeights.containsKey(key)){
            return splashWeights.get(key);
        } else {
            Logger.logError("ad","splash未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Uses the same lookup as findBannerOrder, cached per scene in splashOrders.
     */
    public final synchronized AdConfig findSplashOrder(String scene, AdConfig ruleConfig) {
        if(splashOrders.size()==0 || !splashOrders.containsKey(scene)){
            splashOrders.put(scene,buildSplashOrders(scene));
        }
        Map<String,AdConfig> orderMaps = splashOrders.get(scene);
        Logger.logDebug("ad","splash platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }

    /**
     * Uses the same slot scheme as selectBanner, but over group 4, and keeps its own
     * nativeCustomWeights table.
     */
    public final AdConfig selectNativeCustom(int timeSecond, String scene) {
        int totalProportion = 0;
        List<AdConfig> platforms = new ArrayList<>();
        AdGroup ag = getAdGroup(4);
        if(ag!=null){
            platforms = ag.getPlatforms(scene);
        }
        if(platforms!=null) {
            for (AdConfig config1 : platforms) {
                totalProportion += config1.proportion;
            }
        }
        if(totalProportion==0){
            Logger.logError("ad","nativeCustom未找到任何配置["+scene+"]",new Exception(""));
            return null;
        }
        int key = timeSecond % totalProportion;
        if (key==0) key=totalProportion;

        // A hit requires a matching slot number and a config that is present in the current
        // scene's list; otherwise the table is refilled.
        if (nativeCustomWeights.size() > 0 && nativeCustomWeights.containsKey(key) && platforms.contains(nativeCustomWeights.get(key))){
            return nativeCustomWeights.get(key);
        }
        nativeCustomWeights.clear();
        Collections.sort(platforms, new Comparator<AdConfig>() {
            public int compare(AdConfig s1, AdConfig s2) {
                return Integer.compare(s1.orderIndex, s2.orderIndex);
            }
        });
        for (int j = 0; j < platforms.size(); j++) {
            AdConfig item = platforms.get(j);
            if (item != null && item.proportion > 0) {
                int weights_size = nativeCustomWeights.size();
                for (int i = 1; i <= item.proportion; i++) {
                    nativeCustomWeights.put(i + weights_size, item);
                }
            }
        }
        Logger.logDebug("ad","native custom platform weight:"+nativeCustomWeights);
        if (!nativeCustomWeights.isEmpty() && nativeCustomWeights.containsKey(key)){
            return nativeCustomWeights.get(key);
        } else {
            Logger.logError("ad","nativeCustom未找到任何配置["+scene+"]",new Exception(scene));
            return null;
        }
    }
    /**
     * Uses the same lookup as findBannerOrder, cached per scene in nativeCustomOrders.
     */
    public final synchronized AdConfig findNativeCustomOrder(String scene, AdConfig ruleConfig) {
        if(nativeCustomOrders.size()==0 || !nativeCustomOrders.containsKey(scene)){
            nativeCustomOrders.put(scene,buildNativeCustomOrders(scene));
        }
        Map<String,AdConfig> orderMaps = nativeCustomOrders.get(scene);
        Logger.logDebug("ad","native custom platform orders:"+orderMaps);
        if(orderMaps != null && !orderMaps.isEmpty()) {
            String key = ruleConfig.platform + "&" + ruleConfig.positionCode;
            return orderMaps.get(key);
        }
        return null;
    }
}
