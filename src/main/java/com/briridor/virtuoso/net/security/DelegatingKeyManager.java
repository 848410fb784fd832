/*
 * Wraps another X509KeyManager and hands every alias choice, certificate-chain lookup and
 * private-key lookup straight to it, so the TLS key material and alias selection come entirely
 * from the wrapped manager.
 */
package com.briridor.virtuoso.net.security;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class DelegatingKeyManager implements X509KeyManager {
    /**
     * Every call goes to this manager, and its results, including null when it finds no matching
     * alias or key, come back to the caller unchanged.
     */
    private final X509KeyManager delegate;

    public DelegatingKeyManager(X509KeyManager delegate, KeyStore keyStore, char[] password) throws NoSuchAlgorithmException, CertificateException, IOException {
        this.delegate = delegate;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // Client alias choice, including the accepted key types and issuers, is left to the
        // delegate.
        return delegate.chooseClientAlias(keyType, issuers, socket);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return delegate.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return delegate.getCertificateChain(alias);
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return delegate.getClientAliases(keyType, issuers);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return delegate.getPrivateKey(alias);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return delegate.getServerAliases(keyType, issuers);
    }
}
