package com.calvoria.ij.ads;

import java.util.Comparator;

/**
 * Sorts AdConfig by ascending orderIndex; equal indices compare as equal.
 */
final class SplashPriorityComparator implements Comparator<AdConfig> {
    final AdSelector adSelector;

    SplashPriorityComparator(AdSelector adSelector) {
        this.adSelector = adSelector;
    }

    /**
     * Lower orderIndex sorts first; Integer.compare cannot overflow the way subtraction could.
     */
    public final int compare(AdConfig s1, AdConfig s2) {
        return Integer.compare(s1.orderIndex, s2.orderIndex);
    }
}
