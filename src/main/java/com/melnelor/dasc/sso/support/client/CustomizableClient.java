/*
 * Contract for an HTTP client that fills a response supplied by the caller and applies optional
 * ClientCustomizer hooks around the call.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;

public interface CustomizableClient {

    <T extends Response> T execute(Request request, T response,
                                   ClientCustomizer clientCustomizer,
                                   Object customObject);
}
