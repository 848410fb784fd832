package com.ia.cinepolisklic.briridor.provider;

import com.briridor.virtuososdk.database.impl.provider.VirtuosoSDKContentProvider;

/**
 * The content provider is part of the underlying framework of the Content Library SDK and must be created in order for the
 * SDK to function and must have its authority set to the custom authority identified.
 */
public class KlicContentProvider extends VirtuosoSDKContentProvider {

    static {
        // Runs once when the class loads, before any instance exists; keep this string identical
        // to the one getAuthority returns.
        setAuthority("com.cinepolis.klic.provider");
    }

    @Override
    protected String getAuthority() {
        return "com.cinepolis.klic.provider";
    }
}
