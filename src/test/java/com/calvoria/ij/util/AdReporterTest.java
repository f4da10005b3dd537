/*
 * Checks the JSON bodies that AdReporter and Logger post to an AdServer from Hosts. After init,
 * whose own request is body 0, the five AdReporter calls each post one body with ReportType 0 to 4
 * in the order report, reportLoad, reportWithCode, reportShow, reportClick. Each body carries the
 * MediumCode kept by ADShow, the package name, AdType, Message and Code. Only reportWithCode adds
 * AdParams, and a null context leaves out PackageName.
 */
package com.calvoria.ij.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import adserver.AdServer;

import com.calvoria.ij.Hosts;
import com.calvoria.ij.h.ADShow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest {
    private AdServer server;

    @After
    public void stopServer() {
        Hosts.stop(server);
    }

    @Test
    public void eachReportPostsOneBodyWithItsTypeAndTheKeptMediumCode() throws Exception {
        server = Hosts.adServer("[]");
        Application app = RuntimeEnvironment.getApplication();
        ADShow.MediumCode = "M-7";
        ADShow.init(app);
        // init posts one request first, so the reports are counted from body 1.
        Hosts.await(() -> server.bodies.size() == 1);
        AdReporter.report(app, 1, 10, "m0");
        AdReporter.reportLoad(app, 1, 11, "m1");
        AdReporter.reportWithCode(app, 1, 12, "m2", "pos-2");
        AdReporter.reportShow(app, 1, 13, "m3");
        AdReporter.reportClick(app, 1, 14, "m4");
        Hosts.await(() -> server.bodies.size() == 6);
        AdReporter.report(null, 1, 15, "no context");
        Hosts.await(() -> server.bodies.size() == 7);
        assertFalse(new JSONObject(server.bodies.get(6)).has("PackageName"));

        Map<Integer, JSONObject> byType = new HashMap<>();
        // Reports are keyed by ReportType instead of relying on arrival order; body 6, the
        // null-context one, is left out.
        for (String body : server.bodies.subList(1, 6)) {
            JSONObject report = new JSONObject(body);
            byType.put(report.getInt("ReportType"), report);
        }
        for (int type = 0; type <= 4; type++) {
            JSONObject report = byType.get(type);
            assertEquals("M-7", report.getString("MediumCode"));
            assertEquals(app.getPackageName(), report.getString("PackageName"));
            assertEquals(1, report.getInt("AdType"));
            assertEquals("m" + type, report.getString("Message"));
            // e.g. ReportType 2 carries Code 12 and Message "m2".
            assertEquals(10 + type, report.getInt("Code"));
            assertEquals(type == 2, report.has("AdParams"));
        }
        JSONObject params = byType.get(2).getJSONObject("AdParams");
        assertEquals("M-7", params.getString("MediumCode"));
        assertEquals("pos-2", params.getString("Extra"));
        assertFalse(params.getString("serial_no").isEmpty());
    }

    @Test
    public void logErrorPostsTheErrorLog() throws Exception {
        server = Hosts.adServer("[]");
        ADShow.MediumCode = "M-7";
        Logger.logError("ad", "broken", new IllegalStateException("why"));
        Hosts.await(() -> server.bodies.size() == 1);
        JSONObject log = new JSONObject(server.bodies.get(0));
        assertEquals("M-7", log.getString("MediumCode"));
        // Tag, message and the throwable's toString are joined with no separator: "ad" + "broken"
        // + "java.lang.IllegalStateException: why".
        assertEquals("adbrokenjava.lang.IllegalStateException: why", log.getString("Description"));
        assertFalse(log.getString("serial_no").isEmpty());
        assertEquals(19, log.getString("LogTime").length());
    }
}
