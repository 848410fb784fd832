/*
 * Supplies TLS trust and client keys for SDK connections from an optional PKCS12 file named after
 * the authority. The store is read once, in the constructor. A missing folder or file leaves it
 * null, and both getters then use the platform defaults. getSSLSocketFactory builds a new
 * SSLContext on each call, pairing the store's trust manager with the system one and wrapping the
 * store's key manager.
 */
package com.briridor.virtuoso.net.security;

import android.text.TextUtils;

import com.briridor.virtuoso.net.security.client.IKeyStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK's key store: the PKCS12 store "&lt;authority&gt;.ks" in the key store folder, when there
 * is one, gives client certificates and extra trusted certificates; the system's trusted
 * certificates are the fallback.
 */
public class VSInternalExtension implements IKeyStore {

	/**
	 * The store and its keys are read with an empty password, so the file must be written with
	 * one.
	 */
	private static final char[] NO_PASSWORD = new char[0];

	private final KeyStore keyStore;

	public VSInternalExtension(String keystoreDir, String authority) throws KeyStoreException {
		keyStore = load(keystoreDir, authority);
	}

	private static KeyStore load(String keystoreDir, String authority) throws KeyStoreException {
		// A missing folder or file is not an error; null here means there is no custom store.
		if (TextUtils.isEmpty(keystoreDir)) {
			return null;
		}
		File file = new File(keystoreDir, authority + ".ks");
		if (!file.isFile()) {
			return null;
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			store.load(in, NO_PASSWORD);
		} catch (Exception e) {
			// A file that exists but can't be read fails construction, with its path in the
			// message.
			throw new KeyStoreException("Could not read " + file, e);
		}
		return store;
	}

	@Override
	public TrustManagerFactory getTrustManagerFactory() {
		try {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Initialising with a null store makes the factory use the platform's default trusted
			// certificates.
			factory.init(keyStore);
			return factory;
		} catch (Exception e) {
			// Checked failures surface as an unchecked IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public SSLSocketFactory getSSLSocketFactory() {
		try {
			TrustManager[] trust = null;
			KeyManager[] keys = null;
			// Without a store, the null key and trust managers make SSLContext.init use the
			// installed defaults.
			if (keyStore != null) {
				X509TrustManager system = firstTrustManager(systemTrust());
				trust = new TrustManager[]{new FallbackTrustManager(firstTrustManager(getTrustManagerFactory()), system)};
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(keyStore, NO_PASSWORD);
				// The first key manager from the factory is cast to X509KeyManager and wrapped
				// together with the store.
				keys = new KeyManager[]{new DelegatingKeyManager((X509KeyManager) kmf.getKeyManagers()[0], keyStore, NO_PASSWORD)};
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keys, trust, null);
			return context.getSocketFactory();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static TrustManagerFactory systemTrust() throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init((KeyStore) null);
		return factory;
	}

	private static X509TrustManager firstTrustManager(TrustManagerFactory factory) {
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		// Returns null when the factory offers no X509 trust manager.
		return null;
	}
}
