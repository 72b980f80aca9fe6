/*
 * Runs the providers as ProviderExample wires them. The remote provider talks to a local provider
 * server started once for the class, and a customizer marks the credential and records the last
 * request. Each test builds fresh InteractiveCredentials and logs in by itself, so tests share
 * only the server, the context and lastRequest. The login helper keeps the order the providers
 * need: the credential first, then the tokens that the profile, refresh and logout calls read.
 */
package com.melnelor.dasc.sso.support.provider;

import com.melnelor.bdf.util.web.Request;
import com.melnelor.bdf.util.web.Response;
import com.melnelor.dasc.sso.support.client.ClientCustomizer;
import com.melnelor.dasc.sso.support.example.ProviderExample;
import com.melnelor.dasc.sso.support.model.InteractiveCredentials;
import com.melnelor.dasc.sso.support.model.Token;
import com.melnelor.dasc.sso.support.stub.ProviderServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The providers as the example wires them in Spring, the remote one against the stand-in provider.
 */
public class ProviderTest {

    /**
     * Empty and immutable, because the providers read the credential from the parameters.
     */
    private static final Map<String, String> NO_HEADERS = Collections.emptyMap();

    /**
     * Overwritten by each request sent through MARKING, so a test reads it right after the call it
     * is checking.
     */
    private static Request lastRequest;

    /**
     * Replaces the stored credential with a marked copy, so a test sees that it was found and ran,
     * and keeps the last request sent.
     */
    private static final ClientCustomizer MARKING = new ClientCustomizer() {
        @Override
        public Token afterReceiveUserCredential(Map<String, String> headers, Map<String, String> parameters, Object customObject) {
            InteractiveCredentials credentials = (InteractiveCredentials) customObject;
            // Needs the provider to have stored the extracted credential before this hook runs;
            // otherwise getUserCredential() is null. getCredential is expected to return the
            // Token(alice, checked) set here.
            credentials.setUserCredential(new Token(credentials.getUserCredential().getToken(), "checked"));
            return credentials.getUserCredential();
        }

        @Override
        public Request beforeSendRequest(Request request, Object customObject) {
            lastRequest = request;
            return request;
        }

        @Override
        public Response afterReceiveResponse(Request request, Response response, Object customObject) {
            return response;
        }
    };

    private static ProviderServer server;

    private static GenericApplicationContext context;

    private static Provider remote;

    private static Provider general;

    @BeforeClass
    public static void start() throws Exception {
        server = ProviderServer.start();
        // Uses the same wiring as the example, with MARKING in place of the printing customizer.
        context = ProviderExample.createContext(server.getUrl(), MARKING);
        remote = context.getBean("remoteProvider", Provider.class);
        general = context.getBean("generalProvider", Provider.class);
    }

    @AfterClass
    public static void stop() {
        context.close();
        server.stop();
    }

    private static Map<String, String> callback(String credential) {
        // Immutable, which is why one test copies it into a HashMap before adding a parameter.
        return Collections.singletonMap("providerCredential", credential);
    }

    private static InteractiveCredentials login(String user) {
        InteractiveCredentials credentials = new InteractiveCredentials("remote");
        remote.getCredential(NO_HEADERS, callback(user), credentials);
        // Must follow getCredential, because the server's /token answers 400 to a missing or blank
        // credential.
        remote.retrieveToken(credentials);
        return credentials;
    }

    @Test
    public void getProviderGivesTheFirstOfTheTypeOrNull() {
        Provider first = new GeneralProvider();
        Provider second = new GeneralProvider();
        // The null entry is skipped and list order decides, so of two matching providers the first
        // one wins.
        List<Provider> providers = Arrays.asList(null, remote, first, second);
        // no type set: the class's simple name
        assertSame(first, ProviderUtils.getProviderByType(providers, "GeneralProvider"));
        assertSame(remote, ProviderUtils.getProvider(providers, new InteractiveCredentials("remote")));
        // The context's general bean is not in this list, and the new providers have no type set,
        // so general matches nothing.
        assertNull(ProviderUtils.getProviderByType(providers, "general"));
    }

    @Test
    public void getCredentialReturnsWhatTheCustomizerStored() {
        InteractiveCredentials credentials = new InteractiveCredentials("remote");
        Token credential = remote.getCredential(NO_HEADERS, callback("alice"), credentials);
        // Equality includes the second field, so this holds only for the marked copy.
        assertEquals(new Token("alice", "checked"), credential);
        assertSame(credential, credentials.getUserCredential());
    }

    @Test
    public void errorParameterRefusesTheCredential() {
        Map<String, String> parameters = new HashMap<>(callback("alice"));
        // The error refuses the login even though a credential is present, and nothing is stored.
        parameters.put("error_description", "denied");
        InteractiveCredentials credentials = new InteractiveCredentials("remote");
        assertNull(remote.getCredential(NO_HEADERS, parameters, credentials));
        assertNull(credentials.getUserCredential());
    }

    @Test
    public void retrieveTokenStoresAccessAndRefreshTokens() {
        InteractiveCredentials credentials = new InteractiveCredentials("remote");
        remote.getCredential(NO_HEADERS, callback("alice"), credentials);
        Pair<Token, Token> tokens = remote.retrieveToken(credentials);
        assertNotNull(tokens.getFirst().getToken());
        // The server issues a separate random UUID for each token.
        assertNotEquals(tokens.getFirst(), tokens.getSecond());
        assertSame(tokens.getFirst(), credentials.getAccessToken());
        assertSame(tokens.getSecond(), credentials.getRefreshToken());
    }

    @Test
    public void userProfileIsTheCredentialsUser() {
        InteractiveCredentials credentials = login("alice");
        assertEquals("alice", remote.retrieveUserProfile(credentials).getId());
        assertEquals("alice", credentials.getUserProfile().getId());
        // default timeouts: 2 s and 3 s
        assertEquals(Long.valueOf(2000), lastRequest.getConnectTimeout());
        assertEquals(Long.valueOf(3000), lastRequest.getReadTimeout());
        // a padded token keeps its '='
        assertEquals("YQ==", remote.retrieveUserProfile(login("YQ==")).getId());
    }

    @Test
    public void refreshGivesANewAccessTokenThatTheProfileTakes() {
        InteractiveCredentials credentials = login("alice");
        Token old = credentials.getAccessToken();
        // The server issues a new access token for the refresh token and keeps the old one, so old
        // and fresh differ while both stay valid.
        Token fresh = remote.refreshToken(credentials);
        assertNotEquals(old, fresh);
        assertSame(fresh, credentials.getAccessToken());
        assertEquals("alice", remote.retrieveUserProfile(credentials).getId());
    }

    @Test
    public void logoutRevokesTheAccessToken() {
        InteractiveCredentials credentials = login("alice");
        remote.logout(credentials);
        // Logout removes the access token from the server, so /profile answers 401 and readBody
        // turns that into a null profile.
        assertNull(remote.retrieveUserProfile(credentials));
    }

    @Test
    public void generalProviderLogsInThroughItsCustomizerWithoutUrls() {
        InteractiveCredentials credentials = new InteractiveCredentials("general");
        // The general provider's customizer returns the providerCredential value, here bob.
        assertEquals(new Token("bob"), general.getCredential(NO_HEADERS, callback("bob"), credentials));
        // no token URL: the credential serves as both tokens
        assertNull(general.retrieveToken(credentials));
        assertEquals(new Token("bob"), credentials.getAccessToken());
        assertEquals(new Token("bob"), credentials.getRefreshToken());
        assertEquals("bob", general.retrieveUserProfile(credentials).getId());
        assertNull(general.refreshToken(credentials));
        // no logout URL: nothing is sent (its client is null)
        general.logout(credentials);
    }

    @Test
    public void generalProviderWithoutCustomizerGivesNull() {
        // Built outside Spring and with no ProviderCustomizer, so both calls below are expected to
        // give null.
        GeneralProvider bare = new GeneralProvider();
        InteractiveCredentials credentials = new InteractiveCredentials("general");
        assertNull(bare.getCredential(NO_HEADERS, callback("bob"), credentials));
        // Set directly because getCredential stored nothing above.
        credentials.setUserCredential(new Token("bob"));
        assertNull(bare.retrieveUserProfile(credentials));
    }
}
