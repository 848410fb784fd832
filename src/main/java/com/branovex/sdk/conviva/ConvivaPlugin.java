/*
 * Registers Conviva reporting with PlayerSDK when this plugin is registered, unless it was
 * disabled first. register builds the client settings from the customer key and the system
 * settings, wraps them in a ConvivaControllerPlugin and registers that with PlayerSDK. Both
 * settings objects are created lazily and cached, so callers can fetch and adjust them before
 * register and the same instances are then used.
 */
package com.branovex.sdk.conviva;

import android.support.annotation.NonNull;

import com.branovex.android.PlayerSDK;
import com.branovex.android.Plugin;
import com.branovex.utils.Log;
import com.conviva.api.ClientSettings;
import com.conviva.api.SystemSettings;

public class ConvivaPlugin extends Plugin {
    private static final String TAG = "ConvivaPlugin";

    private final String convivaCustomerKey;
    private ClientSettings clientSettings;
    private SystemSettings systemSettings;
    private ConvivaControllerPlugin controllerPlugin;
    private boolean enabled = true;

    /**
     * Construct the ConvivaPlugin with the given customer key.
     *
     * @param convivaCustomerKey the Conviva customer key
     */
    public ConvivaPlugin(@NonNull String convivaCustomerKey) {
        this.convivaCustomerKey = convivaCustomerKey;
    }

    @Override
    protected void register() {
        // The flag is read only here, so setEnabled has an effect only when called before
        // register.
        if (!enabled) {
            return;
        }
        Log.d(TAG, "Registered ConvivaPlugin");
        try {
            // If building ClientSettings throws, the error is only printed and no controller
            // plugin is registered.
            controllerPlugin = new ConvivaControllerPlugin(getClientSettings(), getSystemSettings());
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        PlayerSDK.register(controllerPlugin);
    }

    public SystemSettings getSystemSettings() {
        if (systemSettings == null) {
            systemSettings = new SystemSettings();
        }
        return systemSettings;
    }

    public ClientSettings getClientSettings() throws Exception {
        if (clientSettings == null) {
            // Built once from the customer key and cached; if the constructor throws, nothing is
            // cached and the next call tries again.
            clientSettings = new ClientSettings(convivaCustomerKey);
        }
        return clientSettings;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
