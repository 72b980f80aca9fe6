/*
 * Template for HTTP clients: execute wraps a subclass's doExecute with the optional
 * ClientCustomizer hooks, calling beforeSendRequest first and afterReceiveResponse last, then logs
 * the final response at debug level. Subclasses only fill the response object they are given. The
 * customizer may hand back a different Response, and that object becomes the return value.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCustomizableClient implements CustomizableClient {

    protected final static Logger log = LoggerFactory.getLogger(AbstractCustomizableClient.class);

    protected abstract <T extends Response> void doExecute(Request request, T response, ClientCustomizer clientCustomizer, Object customObject);

    @Override
    public <T extends Response> T execute(Request request, T response, ClientCustomizer clientCustomizer, Object customObject) {
        if (clientCustomizer != null) {
            clientCustomizer.beforeSendRequest(request, customObject);
        }
        doExecute(request, response, clientCustomizer, customObject);

        if (clientCustomizer != null) {
            response = (T) clientCustomizer.afterReceiveResponse(request, response, customObject);
        }
        log.debug("received response :\n\tcode : {}\n\theaders : {}\n\tbody : {}", response.getCode(), response.getHeaders(), response.getBody());
        return response;
    }
}
