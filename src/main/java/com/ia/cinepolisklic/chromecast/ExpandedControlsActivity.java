package com.ia.cinepolisklic.chromecast;

import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.ia.cinepolisklic.R;

/**
 * Controls of the media being cast, opened by the players once the cast device takes over; the
 * cast button ends or moves the session.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.base_menu_miklic, menu);
        CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        return true;
    }
}
