/*
 * Exercises CustomizableURLConnectionClient.execute and NoOpCustomizableClient against a JDK
 * HttpServer that is started once per class on a free loopback port. The server echoes the raw
 * query, the X-Test header and the request body, so each test can read back from the response body
 * what the client actually sent. /fail answers 500 with the same echo.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.model.Token;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class ClientTest {

    /** Answers with the query, the X-Test header and the body read as ISO-8859-1; /fail answers 500. */
    private static HttpServer server;

    private static String url;

    /** Adds a header to each request and hands back a new response in place of the one it got. */
    private static class Customizer implements ClientCustomizer {

        /**
         * Kept so a test can check that execute returns this exact object and not the one passed
         * in.
         */
        private Response returned;

        @Override
        public Token afterReceiveUserCredential(Map<String, String> headers, Map<String, String> parameters, Object customObject) {
            return null;
        }

        @Override
        public Request beforeSendRequest(Request request, Object customObject) {
            // The server echoes this header, which puts " added" into the body.
            request.getHeaders().put("X-Test", "added");
            return request;
        }

        @Override
        public Response afterReceiveResponse(Request request, Response response, Object customObject) {
            returned = new Response();
            returned.setCode(response.getCode());
            // The prefix shows the body went through this hook: the echo a=1&b=3 added becomes
            // seen a=1&b=3 added.
            returned.setBody("seen " + response.getBody());
            return returned;
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back at the end of start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            for (int b; (b = exchange.getRequestBody().read()) != -1; ) {
                received.write(b);
            }
            // The query and the header are joined by a space, but the header and the body are not.
            // A missing query or header prints as null, so a bare POST with the body café answers
            // null nullcafé.
            byte[] body = (exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("X-Test")
                    + new String(received.toByteArray(), StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.UTF_8);
            // The status depends only on the path, so /fail?x=1 still echoes x=1.
            exchange.sendResponseHeaders("/fail".equals(exchange.getRequestURI().getPath()) ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Test
    public void executeMergesParametersAndHandsBackTheCustomizersResponse() {
        // The added b=3 replaces the URL's b=2 and keeps its place after a, as the expected
        // a=1&b=3 shows.
        Request request = new Request("POST", url + "/echo?a=1&b=2");
        request.addQuerystringParameter("b", "3");
        Customizer customizer = new Customizer();
        Response response = new CustomizableURLConnectionClient().execute(request, new Response(), customizer, null);
        assertSame(customizer.returned, response);
        assertEquals(200, response.getCode());
        assertEquals("seen a=1&b=3 added", response.getBody());
    }

    @Test
    public void bodyIsSentInTheRequestsCharset() {
        // Request has no body setter, so the test overrides getBody and getCharset.
        Request request = new Request("POST", url + "/echo") {
            @Override
            public String getBody() {
                return "caf\u00e9";
            }

            @Override
            public String getCharset() {
                return "ISO-8859-1";
            }
        };
        Response response = new CustomizableURLConnectionClient().execute(request, new Response(), null, null);
        // The server decodes the body as ISO-8859-1, so é comes back whole only if the client
        // encoded it in the request's charset. UTF-8 bytes would read back as two characters.
        assertEquals("null nullcaf\u00e9", response.getBody());
    }

    @Test
    public void errorStatusGivesItsCodeAndBody() {
        // A 500 answer still yields its body rather than an exception.
        Response response = new CustomizableURLConnectionClient().execute(new Request("POST", url + "/fail?x=1"), new Response(), null, null);
        assertEquals(500, response.getCode());
        assertEquals("x=1 null", response.getBody());
    }

    @Test
    public void badUrlsThrowBusinessException() {
        CustomizableURLConnectionClient client = new CustomizableURLConnectionClient();
        // One URL is malformed and the other has a .invalid host that never resolves; the test
        // expects BusinessException for both.
        assertThrows(BusinessException.class, () -> client.execute(new Request("POST", "no url"), new Response(), null, null));
        assertThrows(BusinessException.class, () -> client.execute(new Request("POST", "http://nosuch.invalid/"), new Response(), null, null));
    }

    @Test
    public void noOpClientLeavesTheResponseToTheCustomizer() {
        NoOpCustomizableClient client = new NoOpCustomizableClient();
        // Without a customizer the NoOp client leaves the passed response empty. With one, the
        // hook sees that empty response, which gives seen null.
        assertNull(client.execute(new Request("POST", url), new Response(), null, null).getBody());
        assertEquals("seen null", client.execute(new Request("POST", url), new Response(), new Customizer(), null).getBody());
    }
}
