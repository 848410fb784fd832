// Stand-in for the Google Cast framework's CastButtonFactory (a cast device, not served here). No
// cast device is ever found, so the cast button stays hidden, as it does where none is on the network.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {
    private CastButtonFactory() {
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item == null) {
            throw new IllegalArgumentException("menu doesn't contain a menu item whose ID is " + menuResourceId);
        }
        item.setVisible(false);
        return item;
    }
}
