package com.briridor.virtuososdk.internal.interfaces;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * The engine's side of an identifier: what the engine sets when it stores one.
 */
public interface IEngVIdentifier extends IIdentifier {

    void setId(int id);

    void setUuid(String uuid);

    String clientProviderAuth();

    void setClientProviderAuth(String authority);
}
