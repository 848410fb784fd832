package com.briridor.virtuoso.net.security.client;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The client certificates and trusted certificates the SDK uses for its connections.
 */
public interface IKeyStore {

	SSLSocketFactory getSSLSocketFactory();

	TrustManagerFactory getTrustManagerFactory();
}
