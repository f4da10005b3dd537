package com.calvoria.ij.ads;

/**
 * Extra parameters nested in a report.
 */
public final class AdParams {
    /**
     * ReportData.toString writes these as MediumCode, Extra and serial_no.
     */
    public String mediumCode;
    /*广告位编码*/
    public String extra;
    public String serialNo;
}
