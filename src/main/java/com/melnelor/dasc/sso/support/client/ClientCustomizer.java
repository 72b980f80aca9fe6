/*
 * Hooks that run around the SSO flow: after a user credential arrives, before each HTTP request is
 * sent and after its response returns. Each hook gets the caller's context object.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.model.Token;

import java.util.Map;

public interface ClientCustomizer {

    Token afterReceiveUserCredential(Map<String, String> headers, Map<String, String> parameters, Object customObject);

    Request beforeSendRequest(Request request, Object customObject);

    Response afterReceiveResponse(Request request, Response response, Object customObject);
}
