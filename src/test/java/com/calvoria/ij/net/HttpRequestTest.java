/*
 * Runs HttpRequest against a JDK HttpServer on a free loopback port. The shared callback stores
 * either the response or the error and notes whether it ran on the main looper. Tests wait for one
 * of them and then check status, echoed text and thread. The second test stops the server before
 * sending, so the request ends in onError.
 */
package com.calvoria.ij.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calvoria.ij.Hosts;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    private String url;
    private HttpResponse response;
    private Throwable error;
    private boolean onMainThread;

    private final ResponseCallback callback = new ResponseCallback() {
        @Override
        public void onComplete(HttpResponse r) {
            // Lets tests assert that results are delivered on the main looper.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            response = r;
        }

        @Override
        public void onError(Throwable th) {
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            error = th;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Echoes the method, the query, the X-Token header and the body, with status 201.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + exchange.getRequestHeaders().getFirst("X-Token") + " " + body).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(201, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getWithParamsAndPostWithHeadersAndBodyAnswerOnTheMainThread() throws Exception {
        HttpRequest get = HttpRequest.create(new HttpRequest.Builder().setUrl(url).addParam("a", "1").addParam("b", "2"), callback);
        // a request created meanwhile keeps its own callback
        HttpRequest.create(new HttpRequest.Builder().setUrl(url), null);
        get.execute();
        Hosts.await(() -> response != null);
        assertTrue(onMainThread);
        assertEquals(201, response.statusCode);
        // The echo has no query value for headers, so X-Token shows as "null" and the body is
        // empty; the server writes no line break, so the trailing "\r\n" is added when the client
        // reads the body.
        assertEquals("GET a=1&b=2 null \r\n", response.body);

        response = null;
        HttpRequest.Builder post = new HttpRequest.Builder().setUrl(url).addHeader("X-Token", "t1");
        // method and body are set directly on the builder; the POST has no query string, so the
        // echo shows "null" in its place.
        post.method = HttpMethod.POST;
        post.body = "{\"k\":1}";
        HttpRequest.create(post, callback).execute();
        Hosts.await(() -> response != null);
        assertEquals("POST null t1 {\"k\":1}\r\n", response.body);
        assertNull(error);
    }

    @Test
    public void unreachableAddressReachesOnError() throws Exception {
        // Stopping the server first makes the connection fail; onError must still run on the main
        // looper and no response is stored.
        server.stop(0);
        HttpRequest.create(new HttpRequest.Builder().setUrl(url), callback).execute();
        Hosts.await(() -> error != null);
        assertTrue(onMainThread);
        assertNull(response);
    }
}
