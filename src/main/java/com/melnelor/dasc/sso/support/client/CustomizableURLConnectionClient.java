/*
 * Sends HTTP requests through java.net.HttpURLConnection and fills a Response supplied by the
 * caller. execute builds the final URL with getCompleteUrl, which strips the query from the
 * request URL, merges it with the request's own query parameters and re-encodes them. It then
 * applies redirect, timeout, method and header settings, writes a body only for POST and PUT, and
 * reads the status, the first value of each header and the body. Each I/O failure is rethrown as a
 * BusinessException. The static helpers keep no state and can be called on their own.
 */
package com.melnelor.dasc.sso.support.client;

import com.melnelor.bdf.base.common.exception.BusinessException;
import com.melnelor.bdf.util.base.FileUtil;
import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomizableURLConnectionClient implements CustomizableClient {

    protected final static Logger log = LoggerFactory.getLogger(CustomizableURLConnectionClient.class);

    private final static char QUERY_STRING_SEPARATOR = '?';

    private final static String PARAM_SEPARATOR = "&";

    private final static String PAIR_SEPARATOR = "=";

    private final static String EMPTY_STRING = "";

    public static String getCompleteUrl(Request request) throws UnsupportedEncodingException {
        return appendParamsToUrl(cleanUrl(request.getUrl()),
                getQueryStringParams(request.getUrl(), request.getQuerystringParams(), request.getCharset()),
                request.getCharset());

    }

    public static String appendParamsToUrl(String url, Map<String, String> params, String charset) throws UnsupportedEncodingException {

        String queryString = asFormUrlEncodedString(params, charset);
        if (queryString.equals(EMPTY_STRING)) {
            return url;
        }
        url += url.indexOf(QUERY_STRING_SEPARATOR) != -1 ? PARAM_SEPARATOR : QUERY_STRING_SEPARATOR;
        url += queryString;
        return url;
    }

    /**
     * Each pair is written with a leading '&', and substring(1) drops the first one. URLEncoder
     * form-encodes, so {q=a b} gives q=a+b. An empty map yields the empty string, which
     * appendParamsToUrl treats as no query.
     */
    public static String asFormUrlEncodedString(Map<String, String> params, String charset) throws UnsupportedEncodingException {
        if (params.size() == 0) {
            return EMPTY_STRING;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(PARAM_SEPARATOR).append(URLEncoder.encode(entry.getKey(), charset)).append(PAIR_SEPARATOR).append(URLEncoder.encode(entry.getValue(), charset));
        }
        return builder.toString().substring(1);
    }

    /**
     * URL.getQuery returns null when there is no query, and getParamsInQueryString turns that into
     * an empty map. A URL that java.net.URL cannot parse becomes a BusinessException.
     */
    public static Map<String, String> getQueryStringParams(String url, Map<String, String> params, String charset) {
        try {
            URL urlObject = new URL(url);
            String queryString = urlObject.getQuery();
            Map<String, String> result = getParamsInQueryString(queryString, charset);
            // parameter in params override
            result.putAll(params);
            return result;
        } catch (MalformedURLException mue) {
            throw new BusinessException(mue, "malformed URL : {0}", url);
        }
    }

    /**
     * Splits on '&' and decodes each side with URLDecoder, so '+' becomes a space. Duplicate keys
     * keep the last value, e.g. a=1&a=2 gives a=2. A null or empty query gives an empty map.
     */
    public static Map<String, String> getParamsInQueryString(String queryString, String charset) {
        try {
            Map<String, String> result = new HashMap<String, String>();
            if (queryString != null && queryString.length() > 0) {
                for (String param : queryString.split(PARAM_SEPARATOR)) {
                    // A pair with no '=' maps to an empty value, e.g. "flag" gives flag="", and
                    // a later '=' stays in the value.
                    String pair[] = param.split(PAIR_SEPARATOR, 2);
                    String key = URLDecoder.decode(pair[0], charset);
                    String value = pair.length > 1 ? URLDecoder.decode(pair[1], charset) : EMPTY_STRING;
                    result.put(key, value);
                }
            }
            return result;
        } catch (UnsupportedEncodingException uee) {
            throw new BusinessException(uee, "unsupported charset: {0}", charset);
        }
    }

    /**
     * Treats 2xx and 3xx as success, so a 302 returned when redirects are not followed is read
     * from the normal input stream. Codes of 400 and above are read from the error stream.
     */
    public static boolean isSuccessful(int code) {
        return code >= 200 && code < 400;
    }

    public static void addHeaders(URLConnection conn, Map<String, String> headers) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
            conn.addRequestProperty(header.getKey(), header.getValue());
        }
    }

    private void sendRequest(HttpURLConnection connection, Request request) {

    }

    private void receiveResponse(HttpURLConnection connection, Request request, Response response) {

    }

    @Override
    public <T extends Response> T execute(Request request, T response, ClientCustomizer clientCustomizer, Object customObject) {
        if (clientCustomizer != null) {
            clientCustomizer.beforeSendRequest(request, customObject);
        }
        String responseBody = null;
        HttpURLConnection connection = null;
        int responseCode = 0;
        String completeUrl = null;
        try {
            String method = request.getMethod();
            completeUrl = getCompleteUrl(request);
            String requestBody = request.getBody();

            connection = (HttpURLConnection) new URL(completeUrl).openConnection();
            connection.setDoOutput(true);
            connection.setInstanceFollowRedirects(request.isFollowRedirects());
            // Null timeouts leave the connection's defaults in place; set values are narrowed to
            // int milliseconds.
            if (request.getConnectTimeout() != null) {
                connection.setConnectTimeout(request.getConnectTimeout().intValue());
            }
            if (request.getReadTimeout() != null) {
                connection.setReadTimeout(request.getReadTimeout().intValue());
            }
            connection.setRequestMethod(method);
            addHeaders(connection, request.getHeaders());

            // Only POST and PUT carry a body. It is written in the request charset, and closing
            // the writer also closes the connection's output stream.
            if ("POST".equals(method) || "PUT".equals(method)) {

                log.debug("send request :\n\t{} {}\n\theaders : {}\n\t body : {}",
                        new Object[]{method, completeUrl, request.getHeaders(), requestBody});

                OutputStream ost = connection.getOutputStream();
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(ost, request.getCharset()));
                pw.print(requestBody);
                pw.flush();
                pw.close();
            } else {
                log.debug("send request :\n\t{} {}\n\theaders : {}",
                        new Object[]{method, completeUrl, request.getHeaders()});
            }

            // connect to the resource:
            connection.connect();

            responseCode = connection.getResponseCode();

            // Only the first value of each header name is kept, and the status line shows up under
            // a null key.
            Map<String, String> responseHeaders = parseHeaders(connection.getHeaderFields());
            final InputStream inputStream;
            if (isSuccessful(responseCode)) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }
            responseBody = FileUtil.toString(inputStream);

            log.debug("received response :\n\tcode : {}\n\theaders : {}\n\tbody : {}", responseCode, responseHeaders, responseBody);

            response.setCode(responseCode);
            response.setHeaders(responseHeaders);
            response.setBody(responseBody);
            // The customizer runs only when the exchange completed without an exception, and it
            // may return a replacement response.
            if (clientCustomizer != null) {
                response = (T) clientCustomizer.afterReceiveResponse(request, response, customObject);
            }
        } catch (MalformedURLException e) {
            // Each specific IOException subclass must be caught before the general IOException;
            // each one is turned into a BusinessException with a matching message.
            throw new BusinessException(e, "malformed url: {0}", completeUrl);
        } catch (UnknownHostException e) {
            throw new BusinessException(e, "host could not be determined: {0}", completeUrl);
        } catch (UnsupportedEncodingException e) {
            throw new BusinessException(e, "unsupported charset: {0}", request.getCharset());
        } catch (ProtocolException e) {
            throw new BusinessException(e, "unsupported protocol: {0}", e.getMessage());
        } catch (IOException e) {
            throw new BusinessException(e, "error when send request to url: {0} } : {1}", completeUrl, e.getMessage());
        }
        return response;
    }


    public static String cleanUrl(String url) {
        return url.replaceAll("\\?.*", "");
    }

    /**
     * Collapses each header to its first value, so a repeated header such as Set-Cookie keeps only
     * one entry. HashMap accepts the null key that HttpURLConnection uses for the status line.
     */
    public static Map<String, String> parseHeaders(Map<String, List<String>> headers) {
        Map<String, String> newHeaders = new HashMap<>();
        for (String key : headers.keySet()) {
            newHeaders.put(key, headers.get(key).get(0));
        }
        return newHeaders;
    }
}
