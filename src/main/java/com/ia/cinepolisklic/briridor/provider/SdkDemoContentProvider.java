package com.ia.cinepolisklic.briridor.provider;

import com.briridor.virtuososdk.database.impl.provider.VirtuosoSDKContentProvider;

/**
 * The content provider is part of the underlying framework of the Content Library SDK and must be created in order for the
 * SDK to function and must have its authority set to the custom authority identified.
 */
public class SdkDemoContentProvider extends VirtuosoSDKContentProvider {

    static {
        // Set once at class load and repeated in getAuthority below, so change both together. It
        // differs from KlicContentProvider's authority.
        setAuthority("com.cinepolis.klic.briridor.provider");
    }

    @Override
    protected String getAuthority() {
        return "com.cinepolis.klic.briridor.provider";
    }
}
