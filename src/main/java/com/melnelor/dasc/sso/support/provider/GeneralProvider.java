/*
 * Provider whose login needs no HTTP calls: a ProviderCustomizer turns the callback parameters
 * into a credential, and turns that credential's original token into a user id. The response
 * extract methods all return null. With no access token URL, the inherited retrieveToken copies
 * the user credential into both token slots without sending anything.
 */
package com.melnelor.dasc.sso.support.provider;

import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.client.CustomizableClient;
import com.melnelor.dasc.sso.support.model.InteractiveCredentials;
import com.melnelor.dasc.sso.support.model.Token;
import com.melnelor.dasc.sso.support.model.UserProfile;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralProvider extends AbstractProvider {

    /**
     * Shadows the base class logger so that messages are tagged with this class.
     */
    private final static Logger logger = LoggerFactory.getLogger(GeneralProvider.class);

    private ProviderCustomizer providerCustomizer;

    @Override
    public UserProfile retrieveUserProfile(InteractiveCredentials credentials) {
        if (getProviderCustomizer() == null) {
            logger.error("未找到定制器");
            return null;
        }
        // The id comes from the original token of the stored user credential, so getCredential
        // must have succeeded first; toString is applied to whatever the customizer returns.
        String userId = getProviderCustomizer().getUserId(credentials.getUserCredential().getOriginalToken()).toString();
        logger.debug("调用自定义处理器获取用户信息 : {}", userId);
        UserProfile userProfile = new UserProfile(userId);
        credentials.setUserProfile(userProfile);
        return userProfile;
    }

    @Override
    protected CustomizableClient getClient() {
        return null;
    }

    @Override
    protected Token extractUserCredential(Map<String, String> headers, Map<String, String> parameters, InteractiveCredentials credentials) {
        if (getProviderCustomizer() == null) {
            logger.error("未找到定制器");
            return null;
        }
        // Wraps the customizer's result as a token with a null secret, whose original token is the
        // same string.
        String credential = getProviderCustomizer().getCredential(parameters).toString();
        logger.debug("调用自定义处理器获取用户凭据 : {}", credential);
        return new Token(credential);
    }

    @Override
    public Token getCredential(final Map<String, String> headers, final Map<String, String> parameters, InteractiveCredentials credentials) {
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
        return credentials.getUserCredential();
    }

    @Override
    protected Pair<Token, Token> extractToken(Response response) {
        return null;
    }

    @Override
    protected UserProfile extractUserProfile(Response response) {
        return null;
    }

    @Override
    protected Token extractTokenFromRefreshRequest(Response response) {
        return null;
    }

    public ProviderCustomizer getProviderCustomizer() {
        return providerCustomizer;
    }

    public void setProviderCustomizer(ProviderCustomizer providerCustomizer) {
        this.providerCustomizer = providerCustomizer;
    }

}
