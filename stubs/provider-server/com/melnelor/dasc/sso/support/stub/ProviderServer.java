/*
 * Stand-in for a third-party login provider (a sign-in service, not rebuilt): an HTTP server on
 * 127.0.0.1 that answers what AbstractProvider sends, with form-encoded bodies. Tokens are random
 * and kept in memory. Used by the example and the tests only.
 */
package com.melnelor.dasc.sso.support.stub;

import com.melnelor.dasc.sso.support.client.CustomizableURLConnectionClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderServer {

    private final HttpServer server;

    /** access token to user */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();

    /** refresh token to user */
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    private ProviderServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            String user = query(exchange).get("credential");
            if (user == null || user.trim().isEmpty()) {
                reply(exchange, 400, "error=invalid_request");
            } else {
                reply(exchange, 200, "access_token=" + issue(accessTokens, user)
                        + "&refresh_token=" + issue(refreshTokens, user));
            }
        });
        server.createContext("/profile", exchange -> {
            String user = accessTokens.get(query(exchange).getOrDefault("accessToken", ""));
            reply(exchange, user == null ? 401 : 200, user == null ? "error=invalid_token" : "id=" + user);
        });
        server.createContext("/refresh", exchange -> {
            String user = refreshTokens.get(query(exchange).getOrDefault("accessToken", ""));
            reply(exchange, user == null ? 401 : 200,
                    user == null ? "error=invalid_token" : "access_token=" + issue(accessTokens, user));
        });
        server.createContext("/logout", exchange -> {
            accessTokens.remove(query(exchange).getOrDefault("accessToken", ""));
            reply(exchange, 200, "");
        });
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static ProviderServer start() throws IOException {
        return new ProviderServer();
    }

    /** The base URL, e.g. http://127.0.0.1:41234 */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String issue(Map<String, String> tokens, String user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        return CustomizableURLConnectionClient.getParamsInQueryString(exchange.getRequestURI().getRawQuery(), "UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
