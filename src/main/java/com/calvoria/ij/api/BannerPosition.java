/*
 * Two banner placements; ExampleHome passes BOTTOM to NativeUnifiedBanner.
 */
package com.calvoria.ij.api;

public enum BannerPosition {
    TOP,
    BOTTOM
}
