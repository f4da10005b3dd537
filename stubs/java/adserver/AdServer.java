// Stand-in for the ad server, which can't be had: it answers each POST with the ad config file it
// was started with, and prints (and keeps) every body that it receives: the config requests, the
// reports and the error logs. It listens on 127.0.0.1 only.
//   java -cp target/classes adserver.AdServer CONFIG.json [PORT]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdServer {
    /** The bodies received so far, in order. */
    public final List<String> bodies = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    private AdServer(final byte[] config, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = read(exchange.getRequestBody());
                bodies.add(body);
                System.out.println("ad server got " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, config.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(config);
                }
            }
        });
        server.start();
    }

    /** Starts serving the config file on the port, or on a free port for 0. */
    public static AdServer start(String configFile, int port) throws IOException {
        return new AdServer(Files.readAllBytes(Paths.get(configFile)), port);
    }

    /** The address to give the ad server setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        AdServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("ad server on " + server.url());
    }
}
