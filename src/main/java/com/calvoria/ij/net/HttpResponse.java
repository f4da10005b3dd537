/*
 * Holds one HTTP reply as an immutable value. HttpRequest.readResponse fills the builder's
 * package-private fields directly, and build copies them into final fields. Only status code,
 * status message and body are public; the rest stay behind private getters.
 */
package com.calvoria.ij.net;

public final class HttpResponse {
    public final int statusCode;
    public final String statusMessage;
    private final String requestMethod;
    private final String contentType;
    /**
     * -1 when the server sends no length, as HttpURLConnection.getContentLength reports it.
     */
    private final int contentLength;
    public final String body;

    /**
     * Fields are package-private so HttpRequest can assign them without the private setters; any
     * field left unset stays 0 or null.
     */
    public static final class Builder {
        int statusCode;
        String statusMessage;
        String requestMethod;
        String contentType;
        int contentLength;
        String body;

        private Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        private Builder setStatusMessage(String statusMessage) {
            this.statusMessage = statusMessage;
            return this;
        }

        private Builder setRequestMethod(String requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        private Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        private Builder setContentLength(int contentLength) {
            this.contentLength = contentLength;
            return this;
        }

        private Builder setBody(String body) {
            this.body = body;
            return this;
        }


        private static int getStatusCode(Builder builder) {
            return builder.statusCode;
        }

        private static String getStatusMessage(Builder builder) {
            return builder.statusMessage;
        }

        private static String getRequestMethod(Builder builder) {
            return builder.requestMethod;
        }

        private static String getContentType(Builder builder) {
            return builder.contentType;
        }

        private static int getContentLength(Builder builder) {
            return builder.contentLength;
        }

        private static String getBody(Builder builder) {
            return builder.body;
        }

        /**
         * Each call makes a new response from the builder's current values.
         */
        public final HttpResponse build() {
            return new HttpResponse(this);
        }
    }

    /**
     * Copies each value once, so later changes to the builder don't affect this object.
     */
    public HttpResponse(Builder builder) {
        this.statusCode = Builder.getStatusCode(builder);
        this.statusMessage = Builder.getStatusMessage(builder);
        this.requestMethod = Builder.getRequestMethod(builder);
        this.contentType = Builder.getContentType(builder);
        this.contentLength = Builder.getContentLength(builder);
        this.body = Builder.getBody(builder);
    }

    private int getStatusCode() {
        return this.statusCode;
    }

    private String getStatusMessage() {
        return this.statusMessage;
    }

    private String getRequestMethod() {
        return this.requestMethod;
    }

    private String getContentType() {
        return this.contentType;
    }

    private int getContentLength() {
        return this.contentLength;
    }

    /**
     * Only 200 through 299 count as success; 304 and 404 do not.
     */
    private boolean isSuccessful() {
        return this.statusCode >= 200 && this.statusCode < 300;
    }

    private String getBody() {
        return this.body;
    }

}
