/*
 * Stand-in for the maker's base library (com.melnelor.bdf), which no registry serves: only the
 * members this project calls.
 */
package com.melnelor.bdf.util.web;

import java.util.Map;

/**
 * An HTTP response: status code, headers and body text.
 */
public class Response {

    private int code;

    private Map<String, String> headers;

    private String body;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
