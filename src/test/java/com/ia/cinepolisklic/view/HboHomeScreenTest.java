package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.HomeHBOActivity;

import org.junit.Test;

/** Klic HBO, from the side menu of a signed-in user: its sections and their titles. */
public class HboHomeScreenTest extends ScreenTest {

    @Test
    public void theHboHomeListsItsSectionsWithTheirTitles() {
        HomeActivity home = signIn("hbo@example.com");
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.hbo, 0);

        HomeHBOActivity hbo = reach(HomeHBOActivity.class);
        until(() -> text(hbo.getWindow().getDecorView(), R.id.text_title_genero, "Lo mejor de HBO"));
        String first = until(() -> text(hbo.getWindow().getDecorView(), R.id.title_movie, null)).getText().toString();
        // a series shows as one of its seasons, named after it
        assertTrue(first, titles("distributor", "HBO").stream().anyMatch(first::startsWith));
    }
}
