/*
 * Checks ADShow.init against an AdServer started by Hosts. With a server address set, init keeps
 * MediumCode in default shared preferences, sends it in its first request, and loads the served
 * config into the selector for splash and banner slots. With the server address property cleared,
 * init sends nothing and the selector object stays the same.
 */
package com.calvoria.ij.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import adserver.AdServer;

import com.calvoria.ij.Hosts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ADShowTest {
    private AdServer server;

    @After
    public void stopServer() {
        Hosts.stop(server);
    }

    @Test
    public void initKeepsTheMediumCodeAndLoadsTheServedConfig() throws Exception {
        server = Hosts.adServer(Hosts.CONFIG);
        Application app = RuntimeEnvironment.getApplication();
        ADShow.MediumCode = "M-1";
        ADShow.init(app);
        assertEquals("M-1", PreferenceManager.getDefaultSharedPreferences(app).getString("AD_MediumCode", ""));
        // The config is loaded asynchronously, so the app id check for platform 1 goes through
        // Hosts.await; platform 2 has no entry and yields "".
        Hosts.await(() -> ADShow.getInstance().getAppId(app, 10, "", 1).equals("app-1"));
        assertEquals("M-1", new JSONObject(server.bodies.get(0)).getString("MediumCode"));
        assertEquals("splash-1", ADShow.getSelector().selectSplash(1, ADShow.SPLASH_SCENE).positionCode);
        assertEquals("banner-1", ADShow.getSelector().selectBanner(1, "home").positionCode);
        assertEquals("", ADShow.getInstance().getAppId(app, 10, "", 2));
        assertTrue(ADShow.shouldReport(app));
    }

    @Test
    public void withNoServerAddressInitLoadsNothing() throws Exception {
        server = Hosts.adServer(Hosts.CONFIG);
        System.clearProperty(com.calvoria.ij.net.ApiService.SERVER_PROPERTY);
        Object before = ADShow.getSelector();
        ADShow.init(RuntimeEnvironment.getApplication());
        // The pause gives any load time to happen before asserting that none did.
        Thread.sleep(200);
        Hosts.await(() -> true);
        assertSame(before, ADShow.getSelector());
        assertTrue(server.bodies.isEmpty());
        assertFalse(ADShow.shouldReport(null));
    }
}
