package com.dalvanix.okgogo;

/**
 * HTTP method of a request built by ServiceBuilder.
 */
public enum Method {
    GET, POST
}
