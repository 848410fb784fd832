/*
 * Replaces the SDK's HTTP data source factory with one backed by OkHttp, so data sources the
 * player requests share one OkHttp client. register installs the builder into PlayerSDK. Each get
 * call writes the request type's connect and read timeouts, and in one overload an SSL socket
 * factory, into the shared client builder, then asks getClient for the client. The client is built
 * from that builder once, on first use, and reused after that.
 */
package com.branovex.sdk.okhttp;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.android.network.HttpDataSourceBuilder;
import com.branovex.android.network.NetworkConfiguration;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.OkHttpClient;

public class OkHttpPlugin extends Plugin {
    private final OkHttpClient.Builder clientBuilder;

    public OkHttpPlugin() {
        this(new OkHttpClient.Builder());
    }

    /**
     * A caller-supplied builder lets its own OkHttp configuration carry into the client; the
     * plugin keeps writing timeouts into that same instance.
     */
    public OkHttpPlugin(@NonNull OkHttpClient.Builder clientBuilder) {
        this.clientBuilder = clientBuilder;
    }

    @Override
    protected void register() {
        PlayerSDK.HTTP_DATASOURCE_BUILDER = new OkHttpDataSourceBuilder();
    }

    class OkHttpDataSourceBuilder implements HttpDataSourceBuilder {

        /**
         * Null until the first getClient call; every later data source shares this one client.
         */
        private OkHttpClient client;

        @Override
        public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters, @Nullable TransferListener transferListener, @NonNull NetworkConfiguration networkConfiguration, int requestType) {
            clientBuilder.connectTimeout(networkConfiguration.connectionTimeoutMs(requestType), TimeUnit.MILLISECONDS)
                    .readTimeout(networkConfiguration.readTimeoutMs(requestType), TimeUnit.MILLISECONDS);

            return new OkHttpDataSource(getClient(), userAgent, null, transferListener, networkConfiguration);
        }

        @Override
        public HttpDataSource get(@NonNull String userAgent, @Nullable Map<String, String> queryParameters, @Nullable TransferListener transferListener, @NonNull NetworkConfiguration networkConfiguration, int requestType, @NonNull SSLSocketFactory sslSocketFactory) {
            clientBuilder.connectTimeout(networkConfiguration.connectionTimeoutMs(requestType), TimeUnit.MILLISECONDS)
                    .readTimeout(networkConfiguration.readTimeoutMs(requestType), TimeUnit.MILLISECONDS);
            // The socket factory stays set on the shared builder, so any client built from it
            // afterwards carries it too.
            clientBuilder.sslSocketFactory(sslSocketFactory);
            return new OkHttpDataSource(getClient(), userAgent, null, transferListener, networkConfiguration);
        }

        public OkHttpClient getClient() {
            if (client == null) {
                client = clientBuilder.build();
            }

            return client;
        }
    }
}
