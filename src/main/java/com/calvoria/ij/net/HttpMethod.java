/*
 * The two HTTP request methods, GET and POST.
 */
package com.calvoria.ij.net;

public enum HttpMethod {
    GET,
    POST
}
