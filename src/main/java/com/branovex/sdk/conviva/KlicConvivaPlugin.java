/*
 * Registers a Conviva controller plugin with PlayerSDK when enabled, building it from lazily
 * created client and system settings. setEnabled only has an effect if it is called before
 * register runs.
 */
package com.branovex.sdk.conviva;

import android.support.annotation.NonNull;
import android.util.Log;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.conviva.api.ClientSettings;
import com.conviva.api.SystemSettings;

/**
 * Plugin for Conviva integration
 */
public class KlicConvivaPlugin extends Plugin {
    private static final String TAG = "ConvivaPlugin";

    private ConvivaControllerPlugin controllerPlugin;

    private SystemSettings systemSettings;
    private ClientSettings clientSettings;
    private final String convivaCustomerKey;
    /**
     * Defaults to true, and register reads it only once, at registration time.
     */
    private boolean enabled = true;

    public KlicConvivaPlugin(@NonNull String convivaCustomerKey) {
        this.convivaCustomerKey = convivaCustomerKey;
    }

    @Override
    protected void register() {
        if (enabled) {
            Log.d(TAG, "Registered ConvivaPlugin");
            // If building the settings or the controller throws, the stack trace is printed and
            // nothing is registered.
            try {
                controllerPlugin = new ConvivaControllerPlugin(getClientSettings(), getSystemSettings());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            PlayerSDK.register(controllerPlugin);
        }
    }

    public SystemSettings getSystemSettings() {
        if (systemSettings == null) {
            systemSettings = new SystemSettings();
        }
        return systemSettings;
    }

    /**
     * The ClientSettings is created once from the customer key and then reused. If construction
     * throws, the field stays null and the next call retries.
     */
    public ClientSettings getClientSettings() throws Exception {
        if (clientSettings == null) {
            clientSettings = new ClientSettings(convivaCustomerKey);
        }
        return clientSettings;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
