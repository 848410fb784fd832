package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.android.PlayerSDK;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The view components of one player view, one from each registered {@link PlayerViewPlugin}.
 */
final class PlayerViewPluginProxy {
    private final Map<Class, PlayerViewPlugin.PlayerViewComponent> plugins = new LinkedHashMap<>();

    private PlayerViewPluginProxy() {
    }

    /**
     * Asks every registered view plugin for a component; plugins that offer none are left out.
     */
    @NonNull
    static PlayerViewPluginProxy create() {
        PlayerViewPluginProxy proxy = new PlayerViewPluginProxy();
        for (PlayerViewPlugin plugin : PlayerSDK.getPlayerViewPlugins()) {
            PlayerViewPlugin.PlayerViewComponent component = plugin.create();
            if (component != null) {
                proxy.plugins.put(plugin.getClass(), component);
            }
        }
        return proxy;
    }

    /**
     * @return the components, keyed by the class of the plugin that made them
     */
    @NonNull
    Map<Class, PlayerViewPlugin.PlayerViewComponent> getPlugins() {
        return plugins;
    }
}
