/*
 * Picks, from a list of providers, the first non-null one whose type matches a given type string,
 * either passed directly or read from interactive credentials.
 */
package com.melnelor.dasc.sso.support.provider;

import com.melnelor.dasc.sso.support.model.InteractiveCredentials;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 三方接入工具类集合
 */
public final class ProviderUtils {

    private static final Logger log = LoggerFactory.getLogger(ProviderUtils.class);
    private static String DEFAULT_CHARSET = "UTF-8";
    
    /**
     * Resolves the provider by the credentials' provider type, so the credentials must not be
     * null.
     */
    public static Provider getProvider(List<Provider> providers, InteractiveCredentials providerCredentials ) {
        return getProviderByType(providers, providerCredentials.getProviderType());
    }
    
    public static Provider getProviderByType(List<Provider> providers, String type) {
        for (Provider provider : providers) {
            // A null type throws NullPointerException, and null entries are skipped; if several
            // providers share a type, the earliest in the list wins.
            if (provider != null && type.equals(provider.getType())) {
                return provider;
            }
        }
        // Callers get null for an empty list or no match.
        return null;
    }
}
