/*
 * Immutable token value with an optional secret and an original token; the shorter constructors
 * set the original token to the token itself. Equality and hashing use only token and secret, so
 * two tokens that differ only in originalToken are equal.
 */
package com.melnelor.dasc.sso.support.model;

import java.io.Serializable;
import java.util.Objects;

public class Token implements Serializable {

    private static final long serialVersionUID = -2260634205716340838L;

    private static final String EMPTY = "";

    private final String token;

    private final String secret;

    private final String originalToken;

    /**
     * Leaves the secret null, so new Token("") is not isEmpty, because EMPTY.equals(null) is
     * false.
     */
    public Token(String token) {
        this(token, null, token);
    }

    public Token(String token, String secret) {
        this(token, secret, token);
    }

    public Token(String token, String secret, String originalToken) {
        this.token = token;

        this.secret = secret;

        this.originalToken = originalToken;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }


    public String getOriginalToken() {
        return originalToken;
    }

    @Override
    public String toString() {
        return String.format("Token[%s , %s]", token, secret);
    }

    /**
     * True only when both token and secret are the empty string, as empty() produces.
     */
    public boolean isEmpty() {
        return EMPTY.equals(token) && EMPTY.equals(secret);
    }

    public static Token empty() {
        return new Token(EMPTY, EMPTY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Token that = (Token) o;
        return token.equals(that.token) && Objects.equals(secret, that.secret);
    }

    @Override
    public int hashCode() {
        // A null secret contributes 0, which keeps this consistent with the Objects.equals check
        // in equals.
        return 31 * token.hashCode() + (secret == null ? 0 : secret.hashCode());
    }
}
