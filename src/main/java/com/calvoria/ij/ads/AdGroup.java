package com.calvoria.ij.ads;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The configs of one ad type, keyed by scene name. Each scene holds an array of config objects in
 * AdConfig's format; a scene whose array is empty or missing is not stored.
 */
final class AdGroup {

    /**
     * Only scenes with at least one config become keys, so a present key never maps to an empty
     * list.
     */
    final Map<String, List<AdConfig>> platforms = new HashMap<>();

    /**
     * A scene whose value is not an array is skipped. Array entries that are not objects are
     * skipped as well.
     */
    AdGroup(JSONObject data) {
        Iterator<String> scenes = data.keys();
        while (scenes.hasNext()) {
            String scene = scenes.next();
            JSONArray array = data.optJSONArray(scene);
            if (array == null) continue;
            List<AdConfig> configs = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    configs.add(new AdConfig(object));
                }
            }
            if (!configs.isEmpty()) {
                platforms.put(scene, configs);
            }
        }
    }

    /**
     * Returns the stored list itself, so a caller that sorts it sorts the group, or null for an
     * unknown scene.
     */
    List<AdConfig> getPlatforms(String scene) {
        return platforms.get(scene);
    }
}
