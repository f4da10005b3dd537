package com.calvoria.ij.ads;

import java.util.Comparator;

/**
 * Sorts AdConfig by ascending orderIndex; equal indices compare as equal.
 */
final class BannerPriorityComparator implements Comparator {
    final AdSelector adSelector;

    BannerPriorityComparator(AdSelector adSelector) {
        this.adSelector = adSelector;
    }

    public final int compare(Object o1, Object o2) {
        AdConfig s1 = (AdConfig)o1;
        AdConfig s2 = (AdConfig)o2;
        return Integer.compare(s1.orderIndex, s2.orderIndex);
    }
}
