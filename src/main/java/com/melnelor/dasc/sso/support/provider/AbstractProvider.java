/*
 * Base for SSO providers configured as Spring beans. getCredential rejects callbacks that carry
 * error parameters such as error or error_description, and otherwise stores the credential the
 * subclass extracts. retrieveToken, retrieveUserProfile, refreshToken and logout each build a POST
 * with one query parameter, send it through sendRequest, and let the subclass parse the Response.
 * Results are written into the shared InteractiveCredentials, so later steps read what earlier
 * steps stored. After the properties are set, an optional ClientCustomizer is looked up by bean
 * name and passed to every client call.
 */
package com.melnelor.dasc.sso.support.provider;

import com.melnelor.bdf.util.base.StringUtil;
import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.client.ClientCustomizer;
import com.melnelor.dasc.sso.support.client.CustomizableClient;
import com.melnelor.dasc.sso.support.model.InteractiveCredentials;
import com.melnelor.dasc.sso.support.model.Token;
import com.melnelor.dasc.sso.support.model.UserProfile;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class AbstractProvider implements Provider, ApplicationContextAware, InitializingBean {

    protected final static Logger logger = LoggerFactory.getLogger(AbstractProvider.class);

    /**
     * A callback that carries any of these parameters, even with an empty value, counts as a
     * failed login.
     */
    public static final String[] ERROR_PARAMETERS = new String[]{"error", "error_reason", "error_description", "error_uri"};

    /**
     * 当前Provider的类型
     */
    private String type;

    /**
     * 接收用户登陆凭据的参数的key
     */
    private String credentialParamName = "providerCredential";

    /**
     * 客户端ID
     */
    protected String clientId;

    /**
     * 客户端密钥
     */
    protected String clientSecret;

    /**
     * 回调地址
     */
    protected String callbackUrl;

    /**
     * 获取AccessToken的url
     */
    private String accessTokenUrl;

    /**
     * 获取用户信息的url
     */
    private String userProfileUrl;

    /**
     * 刷新AccessToken的url
     */
    private String refreshTokenUrl;

    /**
     * 登出的url
     */
    private String logoutUrl;

    /**
     * 向provider发送请求的 连接超时, 秒
     */
    protected int connectTimeout = 2;

    /**
     * 向provider发送请求的 读取超时, 秒
     */
    protected int readTimeout = 3;

    protected String proxyHost = null;

    protected int proxyPort = 8080;

    /**
     * Name of the ClientCustomizer bean that is resolved in afterPropertiesSet; a blank name means
     * no customizer.
     */
    private String customizerBeanName;

    /**
     * Null when no customizer was configured or found; each use either checks for null or passes
     * it on to a client that checks.
     */
    private ClientCustomizer clientCustomizer;

    private ApplicationContext applicationContext;


    /**
     * 获取用于发出http请求的client
     */
    protected abstract CustomizableClient getClient();

    /**
     * Returns the credential found in the callback; the result, possibly null, is stored on the
     * credentials.
     */
    protected abstract Token extractUserCredential(final Map<String, String> headers, final Map<String, String> parameters, InteractiveCredentials credentials);

    /**
     * 获得用户凭据
     */
    @Override
    public Token getCredential(final Map<String, String> headers, final Map<String, String> parameters, InteractiveCredentials credentials) {
        // Collects every error parameter that is present, e.g. error=access_denied gives "error :
        // 'access_denied'; ", then logs the text and returns null without storing anything.
        boolean errorFound = false;
        String errorMessage = "";
        for (String key : ERROR_PARAMETERS) {
            String value = parameters.get(key);
            if (value != null) {
                errorFound = true;
                errorMessage += (key + " : '" + value + "'; ");
            }
        }
        if (errorFound) {
            logger.error(errorMessage);
            return null;
        }
        Token credential = extractUserCredential(headers, parameters, credentials);
        credentials.setUserCredential(credential);

        // The customizer gets the credentials object as its context and may replace the stored
        // user credential. That is why the result is reread from the credentials rather than
        // returning the local credential.
        if (getClientCustomizer() != null) {
            getClientCustomizer().afterReceiveUserCredential(headers, parameters, credentials);
        }

        return credentials.getUserCredential();
    }

    /**
     * First is the access token, second the refresh token; null means no tokens were found.
     */
    protected abstract Pair<Token, Token> extractToken(Response response);

    /**
     * 获取AccessToken
     */
    @Override
    public Pair<Token, Token> retrieveToken(InteractiveCredentials credentials) {
        String url = getAccessTokenUrl();
        // With no access token URL, no request is made: the user credential serves as both the
        // access and the refresh token, and null is returned.
        if (isEmpty(url)) {
            credentials.setAccessToken(credentials.getUserCredential());
            credentials.setRefreshToken(credentials.getUserCredential());
            return null;
        }
        logger.info("send retrieve token request with credential : {}", credentials.getUserCredential());
        Request request = new Request("POST", url);
        // Needs a stored user credential. Its token is sent as the credential query parameter,
        // which the client appends to the URL and not to the body.
        request.addQuerystringParameter("credential", credentials.getUserCredential().getToken());
        Response response = sendRequest(request, credentials);
        Pair<Token, Token> pair = extractToken(response);
        // A null pair leaves the existing tokens as they are.
        if (pair != null) {
            credentials.setAccessToken(pair.getFirst());
            credentials.setRefreshToken(pair.getSecond());
        }
        return pair;

    }

    protected abstract UserProfile extractUserProfile(Response response);

    /**
     * 获取用户基本信息
     */
    @Override
    public UserProfile retrieveUserProfile(InteractiveCredentials credentials) {
        // Unlike the other steps, this one always sends a request, so a profile URL and a stored
        // access token are both required.
        String url = getUserProfileUrl();
        logger.info("send retrieve user profile request with access token : {}", credentials.getAccessToken());
        Request request = new Request("POST", url);
        request.addQuerystringParameter("accessToken", credentials.getAccessToken().getToken());
        Response response = sendRequest(request, credentials);
        UserProfile profile = extractUserProfile(response);
        credentials.setUserProfile(profile);
        return profile;
    }

    protected abstract Token extractTokenFromRefreshRequest(Response response);

    /**
     * 刷新AccessToken
     */
    @Override
    public Token refreshToken(InteractiveCredentials credentials) {
        // Returns null without sending anything when no refresh URL is set.
        String url = getRefreshTokenUrl();
        if (isEmpty(url)) {
            return null;
        }
        logger.info("send refresh token request with access token : {}}", credentials.getRefreshToken());
        Request request = new Request("POST", url);
        // The stored refresh token is sent under the parameter name accessToken. A non-null result
        // replaces only the access token.
        request.addQuerystringParameter("accessToken", credentials.getRefreshToken().getToken());
        Response response = sendRequest(request, credentials);
        Token accessToken = extractTokenFromRefreshRequest(response);
        if (accessToken != null) {
            credentials.setAccessToken(accessToken);
        }
        return accessToken;
    }

    /**
     * 调用provider登出
     */
    @Override
    public void logout(InteractiveCredentials credentials) {
        // Skipped entirely when no logout URL is set; the response is not inspected.
        String url = getLogoutUrl();
        if (isEmpty(url)) {
            return;
        }
        logger.info("send refresh token request with access token : {}", credentials.getAccessToken());
        Request request = new Request("POST", getLogoutUrl());
        request.addQuerystringParameter("accessToken", credentials.getAccessToken().getToken());
        sendRequest(request, credentials);
    }

    /**
     * 向远端发送请求，返回响应
     */
    protected Response sendRequest(Request request, InteractiveCredentials credentials) {
        // The fields are in seconds; the request takes milliseconds.
        request.setConnectTimeout(connectTimeout * 1000L);
        // With the defaults, the connect timeout becomes 2000 ms and the read timeout 3000 ms.
        request.setReadTimeout(readTimeout * 1000L);
        // Results are read from this object, not from execute's return value. Any code other than
        // 200, including other 2xx codes, is only logged, so the extract methods also receive
        // failed responses.
        Response response = new Response();
        getClient().execute(request, response, getClientCustomizer(), credentials);
        int code = response.getCode();
        String body = response.getBody();
        if (code != 200) {
            logger.error("Failed to get data, code : " + code + " / body : " + body);
        }
        return response;
    }


    public void setCredentialParamName(String credentialParamName) {
        this.credentialParamName = credentialParamName;
    }

    public String getCredentialParamName() {
        return credentialParamName;
    }

    public void setClientId(String key) {
        this.clientId = key;
    }

    public void setClientSecret(String secret) {
        this.clientSecret = secret;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public void setAccessTokenUrl(String accessTokenUrl) {
        this.accessTokenUrl = accessTokenUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public void setRefreshTokenUrl(String refreshTokenUrl) {
        this.refreshTokenUrl = refreshTokenUrl;
    }

    public void setLogoutUrl(String logoutUrl) {
        this.logoutUrl = logoutUrl;
    }

    public void setCustomizerBeanName(String customizerBeanName) {
        this.customizerBeanName = customizerBeanName;
    }

    public void setApplicationContext(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Spring calls this after the setters and setApplicationContext, so both the bean name and the
     * context are available here. A failed lookup leaves clientCustomizer null.
     */
    public void afterPropertiesSet() throws Exception {
        clientCustomizer = getBean(ClientCustomizer.class, customizerBeanName);
    }

    @Override
    public String getType() {
        // A blank type falls back to the simple class name, e.g. GeneralProvider.
        if (StringUtils.isBlank(this.type)) {
            return this.getClass().getSimpleName();
        } else {
            return this.type;
        }
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public String getAccessTokenUrl() {
        return accessTokenUrl;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public String getRefreshTokenUrl() {
        return refreshTokenUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public ClientCustomizer getClientCustomizer() {
        return clientCustomizer;
    }

    /**
     * Returns null when there is no context, when the name is blank, or when the lookup throws.
     * Failures are logged as warnings and do not stop startup.
     */
    private <T> T getBean(Class beanClass, String beanName) {
        if (applicationContext != null && StringUtil.isNotBlank(beanName)) {
            try {
                return (T) applicationContext.getBean(beanName, beanClass);
            } catch (Exception e) {
                logger.warn("bean " + beanName + " not found", e);
            }
        }
        return null;
    }

    private boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }

}
