/*
 * Small HTTP client over HttpURLConnection. A Builder collects URL, method, body, query params and
 * headers, and create turns them into a request. send opens the connection, writes output for
 * POST, reads the reply into an HttpResponse and disconnects. GET carries params in the query
 * string, while POST writes them into the body ahead of the raw body; execute passes the request
 * and its callback to RequestTask.
 */
package com.calvoria.ij.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class HttpRequest {

    private static final String ENCODING = "UTF-8";
    /**
     * Milliseconds: 10 seconds to connect, 20 seconds between reads.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;
    private String url;
    private HttpURLConnection connection;
    private HttpMethod method;
    private String body;

    private List<String> queryParams;
    private List<String> headers;

    private ResponseCallback callback;

    /**
     * params and headers are flat lists of alternating names and values, so index 2k is a name and
     * 2k+1 its value. addParam and addHeader always append both, which keeps the size even for the
     * loops that step by two.
     */
    public static final class Builder {
        String url;
        /**
         * Callers set the public fields directly; GET applies unless method is changed.
         */
        public HttpMethod method = HttpMethod.GET;
        public String body;

        List<String> params = new ArrayList<>();
        List<String> headers = new ArrayList<>();


        public final Builder setUrl(String url) {
            if (url == null || url.isEmpty()) {
                throw new IllegalArgumentException("url can not be null or empty");
            }
            this.url = url;
            return this;
        }

        private Builder setMethod(HttpMethod method) {
            this.method = method;
            return this;
        }

        public final Builder addParam(String name, String value) {
            params.add(name);
            params.add(value);
            return this;
        }

        public final Builder addHeader(String name, String value) {
            headers.add(name);
            headers.add(value);
            return this;
        }

        private Builder setBody(String body) {
            this.body = body;
            return this;
        }

        private static String getUrl(Builder builder) {
            return builder.url;
        }

        private static List<String> getParams(Builder builder) {
            return builder.params;
        }

        private static List<String> getHeaders(Builder builder) {
            return builder.headers;
        }

        private static HttpMethod getMethod(Builder builder) {
            return builder.method;
        }

        private static String getBody(Builder builder) {
            return builder.body;
        }

        private HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    /**
     * Takes the builder's lists by reference, so params or headers added to the builder afterwards
     * still reach this request.
     */
    private HttpRequest(Builder builder) {
        this.url = Builder.getUrl(builder);
        this.queryParams = Builder.getParams(builder);
        this.headers = Builder.getHeaders(builder);
        this.method = Builder.getMethod(builder);
        this.body = Builder.getBody(builder);
    }

    private static HttpRequest create(Builder builder) {
        return create(builder, null);
    }

    public static HttpRequest create(Builder builder, ResponseCallback callback) {
        HttpRequest request = new HttpRequest(builder);
        request.callback = callback;
        return request;
    }

    /**
     * Status and headers are read before the body, and disconnect runs in finally so the
     * connection is released even when reading throws. HttpURLConnection.getInputStream throws
     * IOException for error statuses such as 404, so those reach the caller as exceptions rather
     * than as a response.
     */
    private static HttpResponse readResponse(HttpURLConnection connection) throws IOException {
        HttpResponse.Builder builder = new HttpResponse.Builder();
        builder.statusCode = connection.getResponseCode();
        builder.statusMessage = connection.getResponseMessage();
        builder.requestMethod = connection.getRequestMethod();
        builder.contentType = connection.getContentType();
        builder.contentLength = connection.getContentLength();
        try {
            builder.body = readStream(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
        return builder.build();
    }

    private static String readStream(InputStream inputStream) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Each line is appended with "\r\n", the last included, so "a\nb" becomes "a\r\nb\r\n".
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\r\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return builder.toString();
    }

    /**
     * Params [k, v, x, y] give url?k=v&x=y: each pair ends with "&" and the last character is then
     * dropped. With no params the "?" is dropped instead, so url comes back unchanged. Names and
     * values are added as given, with no URL encoding.
     */
    private String buildQueryUrl(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        builder.append("?");
        for (int i = 0; i < queryParams.size(); i += 2) {
            builder.append(queryParams.get(i));
            builder.append("=");
            builder.append(queryParams.get(i + 1));
            builder.append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    private void connectGet() throws IOException {
        URL reqUrl = new URL(buildQueryUrl(url));
        connection = (HttpURLConnection) reqUrl.openConnection();
        // String.valueOf on the enum yields its constant name, e.g. GET.
        connection.setRequestMethod(String.valueOf(method));
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        // Request properties must be set before connect, which is why headers come first.
        applyHeaders();
        connection.connect();
    }

    private void connectPost() throws IOException {
        URL reqUrl = new URL(url);
        connection = (HttpURLConnection) reqUrl.openConnection();
        connection.setRequestMethod(String.valueOf(method));
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setDoInput(true);
        // setDoOutput must be set before connect for getOutputStream to be usable when the body is
        // written.
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        applyHeaders();
        connection.connect();
        writeBodies();
    }

    /**
     * Both parts go into the same output stream with no separator, so params a=1 and body {"x":1}
     * are sent as a=1{"x":1}.
     */
    private void writeBodies() throws IOException {
        writeParams();
        writeRawBody();
    }

    private void writeParams() throws IOException {
        if (queryParams != null && queryParams.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < queryParams.size(); i += 2) {
                builder.append(queryParams.get(i));
                builder.append("=");
                builder.append(queryParams.get(i + 1));
                builder.append("&");
            }
            builder.deleteCharAt(builder.length() - 1);
            connection.getOutputStream().write(builder.toString().getBytes(ENCODING));
        }
    }

    private void writeRawBody() throws IOException {
        if (body != null && !body.isEmpty()) {
            connection.getOutputStream().write(body.getBytes(ENCODING));
        }
    }

    private void applyHeaders() {

        if (headers != null && headers.size() > 0) {
            for (int i = 0; i < headers.size(); i += 2) {
                connection.setRequestProperty(headers.get(i), headers.get(i + 1));
            }
        }

    }

    public final HttpResponse send() throws IOException {
        // Only POST writes a body; every other method, PUT included, takes the GET path with a
        // query string.
        if (method == HttpMethod.POST) {
            connectPost();
        } else {
            connectGet();
        }
        return readResponse(connection);
    }

    public final void execute() {
        new RequestTask(this, connection, callback).execute();
    }
}
