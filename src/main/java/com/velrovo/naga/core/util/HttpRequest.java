package com.velrovo.naga.core.util;

/**
 * A report to POST.
 */
public class HttpRequest {

    public String url;
    public String body;
}
