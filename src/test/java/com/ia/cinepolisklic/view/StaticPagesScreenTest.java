/*
 * Walks the app from the welcome screen to the home screen with the skip button, opens About from
 * the side menu, checks its version label, then follows the terms button and checks the terms
 * page's title and the address its web view loaded. Each screen is fetched with reach from
 * ScreenTest before its views are touched, so the steps have to run in this order.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.AcercadeActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.TerminosDeUsoActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;

/** About, from the side menu, and the terms page it opens. */
public class StaticPagesScreenTest extends ScreenTest {

    @Test
    public void aboutOpensTheTermsPage() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        // About is opened through the navigation menu's action for acerca_de rather than a click
        // on a menu view; the flags argument 0 passes no extra options.
        HomeActivity home = reach(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.acerca_de, 0);
        AcercadeActivity about = reach(AcercadeActivity.class);
        assertEquals("Versión 67", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.btn_terminos).performClick();

        TerminosDeUsoActivity terms = reach(TerminosDeUsoActivity.class);
        assertEquals("Términos de uso", ((TextView) terms.findViewById(R.id.label_title)).getText().toString());
        // The expected address is the stub.url system property plus /terminos-de-uso, and
        // getLastLoadedUrl gives the last URL passed to the web view's loadUrl; an unset property
        // makes the expected text begin with null.
        assertEquals(System.getProperty("stub.url") + "/terminos-de-uso",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
