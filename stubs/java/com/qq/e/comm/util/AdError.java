// Stand-in for the ad network's SDK, which is not served: an error that it reports.
package com.qq.e.comm.util;

public class AdError {
    /** The code of a request that found no ad to serve. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
