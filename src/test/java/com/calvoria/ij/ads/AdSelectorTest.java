/*
 * Tests AdSelector, which is built from a JSON array of groups, each holding an AdType and a Data
 * map from scene name to a list of configs. The tests check that a number picks the config owning
 * that slot, where each config owns as many consecutive slots as its Proportion, ordered by
 * OrderIndex. They also check that the find...Order methods step to the next config by OrderIndex
 * and wrap around. Types, scenes and entries that are absent or incomplete give null, or an empty
 * selector.
 */
package com.calvoria.ij.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdSelectorTest {

    private static String config(String code, int proportion, int orderIndex) {
        return "{\"AdPlatform\":1,\"AppID\":\"app\",\"PositionCode\":\"" + code + "\",\"Proportion\":" + proportion
                + ",\"OrderIndex\":" + orderIndex + "}";
    }

    private static String group(int type, String data) {
        return "{\"AdType\":" + type + ",\"Data\":{" + data + "}}";
    }

    private static AdSelector selector() throws Exception {
        // "late" (Proportion 2, OrderIndex 2) is listed before "early" (Proportion 3, OrderIndex
        // 1), so slot order follows OrderIndex, not array order: "early" owns slots 1 to 3 and
        // "late" owns 4 to 5.
        String weighted = "[" + config("late", 2, 2) + "," + config("early", 3, 1) + "]";
        // Each config has Proportion 1, so ordered by OrderIndex "a" owns slot 1, "b" owns 2 and
        // "c" owns 3, out of a total of 3.
        String chain = "[" + config("c", 1, 3) + "," + config("a", 1, 1) + "," + config("b", 1, 2) + "]";
        return new AdSelector(new JSONArray("["
                + group(0, "\"home\":" + weighted + ",\"list\":" + chain) + ","
                + group(1, "\"splash\":" + weighted + ",\"list\":" + chain) + ","
                + group(3, "\"home\":" + weighted + ",\"list\":" + chain) + ","
                + group(4, "\"home\":" + weighted + ",\"list\":" + chain) + "]"));
    }

    @Test
    public void selectsTheConfigWhoseSlotsHoldTheSecond() throws Exception {
        AdSelector selector = selector();
        assertFalse(selector.isEmpty());
        // OrderIndex 1 owns slots 1..3, OrderIndex 2 owns 4..5; the second wraps at the total, 5
        assertEquals("early", selector.selectBanner(1, "home").positionCode);
        assertEquals("early", selector.selectBanner(3, "home").positionCode);
        assertEquals("late", selector.selectBanner(4, "home").positionCode);
        // 10 wraps to slot 5, which belongs to "late"; 11 wraps to slot 1, which belongs to
        // "early".
        assertEquals("late", selector.selectBanner(10, "home").positionCode);
        assertEquals("early", selector.selectBanner(11, "home").positionCode);
        // "splash" exists only in the AdType 1 group; 9 is slot 4 of 5, which belongs to "late".
        assertEquals("late", selector.selectSplash(9, "splash").positionCode);
        assertEquals("early", selector.selectReward(2, "home").positionCode);
        assertEquals("late", selector.selectRewardNative(5, "home").positionCode);
        assertEquals("early", selector.selectNativeCustom(6, "home").positionCode);
        // a slot cached for one scene is not taken for another
        assertEquals("a", selector.selectBanner(1, "list").positionCode);
        assertEquals("a", selector.selectSplash(4, "list").positionCode);
        assertEquals("b", selector.selectReward(2, "list").positionCode);
        assertEquals("b", selector.selectRewardNative(5, "list").positionCode);
        assertEquals("c", selector.selectNativeCustom(3, "list").positionCode);
    }

    @Test
    public void orderChainFollowsOrderIndexAndWraps() throws Exception {
        AdSelector selector = selector();
        AdConfig a = selector.selectBanner(1, "list");
        // Each call returns the config with the next OrderIndex, a then b then c, and c wraps back
        // to a.
        AdConfig b = selector.findBannerOrder("list", a);
        AdConfig c = selector.findBannerOrder("list", b);
        assertEquals("abc", a.positionCode + b.positionCode + c.positionCode);
        assertEquals(a, selector.findBannerOrder("list", c));
        assertEquals("b", selector.findSplashOrder("list", a).positionCode);
        assertEquals("a", selector.findSplashOrder("list", c).positionCode);
        assertEquals("b", selector.findRewardOrder("list", a).positionCode);
        assertEquals("c", selector.findRewardNativeOrder("list", b).positionCode);
        assertEquals("a", selector.findNativeCustomOrder("list", c).positionCode);
    }

    @Test
    public void unconfiguredTypesScenesAndEntriesGiveNothing() throws Exception {
        AdSelector selector = selector();
        AdConfig any = selector.selectBanner(1, "home");
        // No group in this array gives interstitial configs, so both selecting and finding return
        // null; an unknown scene also gives null.
        assertNull(selector.selectInterstitial(1, "home"));
        assertNull(selector.findInterstitialOrder("home", any));
        assertNull(selector.selectBanner(1, "nowhere"));
        assertNull(selector.findBannerOrder("nowhere", any));

        // An empty config list, a group without Data, a group without AdType and a bare string
        // each add nothing, so the selector is empty and every selection gives null instead of
        // failing.
        AdSelector empty = new AdSelector(new JSONArray("[" + group(0, "\"home\":[]") + ",{\"AdType\":1},"
                + "{\"Data\":{\"home\":[" + config("x", 1, 1) + "]}},\"text\"]"));
        assertTrue(empty.isEmpty());
        assertNull(empty.selectBanner(1, "home"));
        assertNull(empty.selectSplash(1, "home"));
    }
}
