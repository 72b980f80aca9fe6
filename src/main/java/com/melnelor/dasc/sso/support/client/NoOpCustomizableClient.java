/*
 * A client that makes no HTTP exchange: execute only runs the customizer hooks around a response
 * it leaves untouched.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;

public class NoOpCustomizableClient extends AbstractCustomizableClient {

    @Override
    protected <T extends Response> void doExecute(Request request, T response, ClientCustomizer clientCustomizer, Object customObject) {

    }
}
