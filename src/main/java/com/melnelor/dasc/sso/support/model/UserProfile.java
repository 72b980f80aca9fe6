package com.melnelor.dasc.sso.support.model;

import java.io.Serializable;

/**
 * The user a provider has identified, by id.
 */
public class UserProfile implements Serializable {

    /**
     * Fixed, so a serialized profile stays readable after this class is recompiled.
     */
    private static final long serialVersionUID = 5120470372386154902L;

    private final String id;

    public UserProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
