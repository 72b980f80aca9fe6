package com.melnelor.dasc.sso.support.provider;

/**
 * Two values, e.g. the access token and the refresh token that a provider returns.
 */
public class Pair<F, S> {

    private final F first;

    private final S second;

    /**
     * No null check: either value, or both, may be null.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }
}
