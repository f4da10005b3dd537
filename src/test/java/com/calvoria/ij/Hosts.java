package com.calvoria.ij;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adserver.AdServer;

import com.calvoria.ij.net.ApiService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the ad server stand-in with a given config, and waiting for background work.
 */
public final class Hosts {
    /** A splash config and a banner config, both on platform 1. */
    public static final String CONFIG = "[{\"AdType\":1,\"Data\":{\"splash\":[{\"AdPlatform\":1,\"AppID\":\"app-1\","
            + "\"PositionCode\":\"splash-1\",\"Proportion\":1,\"OrderIndex\":1}]}},"
            + "{\"AdType\":0,\"Data\":{\"home\":[{\"AdPlatform\":1,\"PositionCode\":\"banner-1\",\"Proportion\":1}]}}]";

    /** Starts the ad server stand-in with the config and points the server setting at it. */
    public static AdServer adServer(String config) throws Exception {
        // AdServer.start takes a file path, so the config goes to a temporary file removed at
        // exit.
        File file = File.createTempFile("config", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
        AdServer server = AdServer.start(file.getPath(), 0);
        // Tests read the server's address from this property, so it must be set before any
        // request.
        System.setProperty(ApiService.SERVER_PROPERTY, server.url());
        return server;
    }

    public static void stop(AdServer server) {
        // Cleared first, so no later test picks up the address of a server being stopped.
        System.clearProperty(ApiService.SERVER_PROPERTY);
        if (server != null) server.stop();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 passes of 20 ms make ten seconds. Each pass runs the tasks background work has
        // posted to the main looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last run, so tasks posted during the final sleep are seen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
