/*
 * Stand-in for the maker's base library (com.melnelor.bdf), which no registry serves: only the
 * members this project calls.
 */
package com.melnelor.bdf.util.web;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request: method, URL, query parameters in insertion order and headers; it has no body.
 */
public class Request {

    private final String method;

    private final String url;

    private final Map<String, String> querystringParams = new LinkedHashMap<>();

    private final Map<String, String> headers = new HashMap<>();

    private Long connectTimeout;

    private Long readTimeout;

    public Request(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void addQuerystringParameter(String key, String value) {
        querystringParams.put(key, value);
    }

    public Map<String, String> getQuerystringParams() {
        return querystringParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getBody() {
        return "";
    }

    public String getCharset() {
        return "UTF-8";
    }

    public boolean isFollowRedirects() {
        return true;
    }

    public Long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }
}
