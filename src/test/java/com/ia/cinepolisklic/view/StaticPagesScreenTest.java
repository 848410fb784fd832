package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.AcercadeActivity;
import com.ia.cinepolisklic.view.activitys.TerminosDeUsoActivity;

import org.junit.Test;

/** About, and the terms page it opens. */
public class StaticPagesScreenTest extends ScreenTest {

    @Test
    public void aboutOpensTheTermsPage() {
        AcercadeActivity about = open(AcercadeActivity.class);
        about.findViewById(R.id.btn_terminos).performClick();

        TerminosDeUsoActivity terms = follow(TerminosDeUsoActivity.class);
        assertEquals("Términos de uso", ((TextView) terms.findViewById(R.id.label_title)).getText().toString());
        assertEquals(System.getProperty("klic.stub.url") + "/terminos-de-uso",
                shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
