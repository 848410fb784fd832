/*
 * Keeps one process-wide cookie store, built on a CookieManager's default in-memory store. It
 * passes every CookieStore call straight through to that store, so all callers of getInstance read
 * and write the same cookies.
 */
package com.briridor.virtuososdk.utility;

import android.content.Context;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The cookies that the SDK's connections share within the process.
 */
public class SharedCookieStore implements CookieStore {

    private static SharedCookieStore instance;

    private final CookieStore store = new CookieManager().getCookieStore();

    private SharedCookieStore() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot each create an instance;
     * later calls return the one already made.
     */
    public static synchronized SharedCookieStore getInstance(Context context, String authority) {
        if (instance == null) {
            instance = new SharedCookieStore();
        }
        return instance;
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return store.removeAll();
    }
}
