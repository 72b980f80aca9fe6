/*
 * CAS Credentials holding a provider type plus the state gathered during an SSO login: the user
 * credential, the access and refresh tokens, and the user profile. Only the type is fixed at
 * construction. The other fields start null and are filled step by step by provider calls such as
 * getCredential, retrieveToken and retrieveUserProfile, each step reading what the earlier ones
 * stored.
 */
package com.melnelor.dasc.sso.support.model;

import org.jasig.cas.authentication.principal.Credentials;

public final class InteractiveCredentials implements Credentials {

    private static final long serialVersionUID = 3371774768949156711L;

    private String providerType;

    private Token userCredential;

    private Token accessToken;

    private Token refreshToken;

    private UserProfile userProfile;

    public InteractiveCredentials(final String providerType) {
        this.providerType = providerType;
    }

    public String getProviderType() {
        return this.providerType;
    }

    public Token getUserCredential() {
        return this.userCredential;
    }

    public Token getAccessToken() {
        return this.accessToken;
    }

    public Token getRefreshToken() {
        return this.refreshToken;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserCredential(final Token userCredential) {
        this.userCredential = userCredential;
    }

    public void setAccessToken(final Token accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(final Token refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserProfile(final UserProfile userProfile) {
        this.userProfile = userProfile;

    }
}
