/*
 * Wires a general and a remote login provider into a Spring context and runs one login through the
 * provider whose type equals the first argument. main starts a local provider server first,
 * because createContext builds the remote provider's four endpoint URLs from its base URL. The
 * calls run in the order the providers need: getCredential stores the user credential on the
 * shared InteractiveCredentials, retrieveToken exchanges it for access and refresh tokens, and the
 * profile, refresh and logout calls read those tokens. RemoteProvider turns the server's
 * form-encoded answers into tokens and profiles, and PrintingCustomizer logs the client hooks it
 * sees.
 */
package com.melnelor.dasc.sso.support.example;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.client.ClientCustomizer;
import com.melnelor.dasc.sso.support.client.CustomizableClient;
import com.melnelor.dasc.sso.support.client.CustomizableURLConnectionClient;
import com.melnelor.dasc.sso.support.model.InteractiveCredentials;
import com.melnelor.dasc.sso.support.model.Token;
import com.melnelor.dasc.sso.support.model.UserProfile;
import com.melnelor.dasc.sso.support.provider.AbstractProvider;
import com.melnelor.dasc.sso.support.provider.GeneralProvider;
import com.melnelor.dasc.sso.support.provider.Pair;
import com.melnelor.dasc.sso.support.provider.Provider;
import com.melnelor.dasc.sso.support.provider.ProviderCustomizer;
import com.melnelor.dasc.sso.support.provider.ProviderUtils;
import com.melnelor.dasc.sso.support.stub.ProviderServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.GenericApplicationContext;

/**
 * A caller's wiring of both kinds of provider as Spring beans, and one login run through them:
 * {@code ProviderExample TYPE key=value ...}, where TYPE is general or remote and the pairs are
 * the provider's callback parameters.
 */
public class ProviderExample {

    public static void main(String[] args) throws Exception {
        // Started outside the try so the finally can stop it; try-with-resources closes the
        // context before the finally runs.
        ProviderServer server = ProviderServer.start();
        try (GenericApplicationContext context = createContext(server.getUrl(), new PrintingCustomizer())) {
            List<Provider> providers = new ArrayList<>(context.getBeansOfType(Provider.class).values());
            // With no arguments the type is empty, which neither provider's type equals, so the
            // lookup below gives null.
            String type = args.length > 0 ? args[0] : "";
            InteractiveCredentials credentials = new InteractiveCredentials(type);
            Provider provider = ProviderUtils.getProvider(providers, credentials);
            if (provider == null) {
                System.out.println("no provider of type '" + type + "' (general, remote)");
                return;
            }
            Map<String, String> parameters = new HashMap<>();
            // Starts at 1 because args[0] is the type. The limit of 2 keeps any later '=' in the
            // value, so providerCredential=YQ== gives the key providerCredential and the value
            // YQ==. An argument without '=' maps to an empty value, and a repeated key keeps its
            // last value.
            for (int i = 1; i < args.length; i++) {
                String[] pair = args[i].split("=", 2);
                parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
            // The header map is empty; both providers read the credential from the parameters,
            // passed as providerCredential in the tests.
            Token credential = provider.getCredential(new HashMap<String, String>(), parameters, credentials);
            // ProviderTest expects null when an error_description parameter is present, even
            // alongside a credential.
            if (credential == null) {
                System.out.println("login refused, callback: " + parameters);
                return;
            }
            System.out.println("credential: " + credential);
            // Stores the token pair on credentials; ProviderTest expects the general provider to
            // return null here but still store the credential as both tokens.
            provider.retrieveToken(credentials);
            System.out.println("tokens: access " + credentials.getAccessToken() + ", refresh " + credentials.getRefreshToken());
            // Null when the remote server refuses the access token, because readBody gives null
            // for any non-200 answer.
            UserProfile profile = provider.retrieveUserProfile(credentials);
            System.out.println("user profile id: " + (profile == null ? null : profile.getId()));
            System.out.println("refreshed access token: " + provider.refreshToken(credentials));
            // Runs last because the remote server drops the access token on logout, and any later
            // profile call would get 401.
            provider.logout(credentials);
            System.out.println("logged out");
        } finally {
            server.stop();
        }
    }

    /**
     * The providers and the client customizer as beans, so that Spring calls setApplicationContext
     * and afterPropertiesSet; the remote provider's URLs point at serverUrl.
     */
    public static GenericApplicationContext createContext(String serverUrl, ClientCustomizer customizer) {
        GenericApplicationContext context = new GenericApplicationContext();
        // This bean name must equal the one passed to setCustomizerBeanName below.
        context.registerBean("clientCustomizer", ClientCustomizer.class, () -> customizer);
        context.registerBean("generalProvider", GeneralProvider.class, () -> {
            GeneralProvider provider = new GeneralProvider();
            provider.setType("general");
            provider.setProviderCustomizer(new ProviderCustomizer() {
                @Override
                public Object getCredential(Map<String, String> params) {
                    // The credential is the raw callback value, e.g. bob, which the general test
                    // expects back as Token bob; an absent parameter gives null.
                    return params.get("providerCredential");
                }

                @Override
                public Object getUserId(String userId) {
                    return userId;
                }
            });
            return provider;
        });
        context.registerBean("remoteProvider", RemoteProvider.class, () -> {
            RemoteProvider provider = new RemoteProvider();
            provider.setType("remote");
            // Each path matches a context that the local provider server registers.
            provider.setAccessTokenUrl(serverUrl + "/token");
            provider.setUserProfileUrl(serverUrl + "/profile");
            provider.setRefreshTokenUrl(serverUrl + "/refresh");
            provider.setLogoutUrl(serverUrl + "/logout");
            provider.setCustomizerBeanName("clientCustomizer");
            return provider;
        });
        // Creates the beans and runs their Spring callbacks; until this call the context serves no
        // beans.
        context.refresh();
        return context;
    }

    /**
     * The caller's HTTP provider: reads the stand-in's form-encoded bodies; a non-200 answer gives
     * null.
     */
    public static class RemoteProvider extends AbstractProvider {

        private final CustomizableClient client = new CustomizableURLConnectionClient();

        @Override
        protected CustomizableClient getClient() {
            return client;
        }

        @Override
        protected Token extractUserCredential(Map<String, String> headers, Map<String, String> parameters, InteractiveCredentials credentials) {
            String credential = parameters.get(getCredentialParamName());
            // A missing parameter gives null rather than a Token holding null.
            return credential == null ? null : new Token(credential);
        }

        @Override
        protected Pair<Token, Token> extractToken(Response response) {
            Map<String, String> body = readBody(response);
            // The first token is the access token and the second the refresh token, from a body
            // such as access_token=A&refresh_token=R; a missing key gives a Token holding null.
            return body == null ? null : new Pair<>(new Token(body.get("access_token")), new Token(body.get("refresh_token")));
        }

        @Override
        protected UserProfile extractUserProfile(Response response) {
            Map<String, String> body = readBody(response);
            return body == null ? null : new UserProfile(body.get("id"));
        }

        @Override
        protected Token extractTokenFromRefreshRequest(Response response) {
            Map<String, String> body = readBody(response);
            return body == null ? null : new Token(body.get("access_token"));
        }

        private static Map<String, String> readBody(Response response) {
            // Any non-200 code, such as 400 for a blank credential or 401 for an unknown token,
            // gives null, so an error body is never read as a token.
            if (response.getCode() != 200) {
                return null;
            }
            return CustomizableURLConnectionClient.getParamsInQueryString(response.getBody(), "UTF-8");
        }
    }

    /**
     * Prints what the three client hooks see.
     */
    public static class PrintingCustomizer implements ClientCustomizer {

        @Override
        public Token afterReceiveUserCredential(Map<String, String> headers, Map<String, String> parameters, Object customObject) {
            // ProviderTest's customizer makes the same cast on customObject. Returning the stored
            // credential leaves it unchanged.
            Token credential = ((InteractiveCredentials) customObject).getUserCredential();
            System.out.println("  [customizer] credential received: " + credential);
            return credential;
        }

        @Override
        public Request beforeSendRequest(Request request, Object customObject) {
            System.out.println("  [customizer] request: " + request.getMethod() + " " + request.getUrl());
            return request;
        }

        @Override
        public Response afterReceiveResponse(Request request, Response response, Object customObject) {
            System.out.println("  [customizer] response: " + response.getCode());
            return response;
        }
    }
}
