package com.briridor.virtuososdk.interfaces.toolkit;

import android.os.Looper;

import com.briridor.virtuososdk.client.Virtuoso;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * A server of the files under src/test/resources/manifests at any path that ends with their name
 * (or their name and /Manifest), and a wait that runs the main looper while a parse task finishes.
 */
final class ManifestServer {

    private ManifestServer() {
    }

    /** Starts the engine as the app does (the parsers run inside it) and a server of the files. */
    static MockWebServer start() throws IOException {
        new Virtuoso(RuntimeEnvironment.getApplication());
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath().replaceFirst("/Manifest$", "");
                InputStream file = ManifestServer.class.getResourceAsStream("/manifests" + path.substring(path.lastIndexOf('/')));
                if (file == null) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    return new MockResponse().setBody(new Buffer().readFrom(file));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper until done returns a value, for up to ten seconds. */
    static <T> T await(Callable<T> done) throws Exception {
        for (int i = 0; i < 1000; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T value = done.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
