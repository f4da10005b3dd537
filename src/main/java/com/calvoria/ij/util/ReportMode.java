package com.calvoria.ij.util;

public final class ReportMode {

    public static final int MODE_FIRST = 0x0001;
    public static final int MODE_SECOND = 0x0002;

    private static final int[] modes = {0x0001,0x0002};

    private ReportMode(){
    }

    public static int[] values() {
        return modes.clone();
    }
}
