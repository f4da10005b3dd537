/*
 * Two report mode flags, 1 and 2; values returns a copy, so callers cannot alter the shared array.
 */
package com.calvoria.ij.util;

public final class ReportMode {

    public static final int MODE_CONTENT = 0x0001;
    public static final int MODE_AD = 0x0002;

    private static final int[] modes = {MODE_CONTENT, MODE_AD};

    private ReportMode(){
    }

    public static int[] values() {
        return modes.clone();
    }
}
