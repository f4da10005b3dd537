/*
 * Carries one event's fields and turns them into the JSON body by hand. The nested AdParams object
 * is included only when adParams is set.
 */
package com.calvoria.ij.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event as it is posted to the ad server; toString gives the JSON body.
 */
public final class ReportData {
    public String mediumCode;
    public String packageName;
    public int reportType;
    public String message;
    public int code;
    /*广告平台*/
    public int adType;
    public String serialNo;
    public AdParams adParams;

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            // Android's org.json drops a key whose put value is null, so unset String fields are
            // absent from the body rather than null. For example, mediumCode "example" with
            // reportType 2 gives {"MediumCode":"example","ReportType":2,"Code":0,"AdType":0} when
            // every other String is null.
            object.put("MediumCode", mediumCode);
            object.put("PackageName", packageName);
            object.put("ReportType", reportType);
            object.put("Message", message);
            object.put("Code", code);
            object.put("AdType", adType);
            object.put("serial_no", serialNo);
            if (adParams != null) {
                JSONObject params = new JSONObject();
                params.put("MediumCode", adParams.mediumCode);
                params.put("Extra", adParams.extra);
                params.put("serial_no", adParams.serialNo);
                object.put("AdParams", params);
            }
        } catch (JSONException e) {
            // On a JSONException the body built so far is still returned.
            e.printStackTrace();
        }
        return object.toString();
    }
}
