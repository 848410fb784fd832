package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.activitys.GenerosActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;

/** The side menu's genres, and the titles of the genre picked. */
public class GenresScreenTest extends ScreenTest {

    @Test
    public void aGenreFromTheMenuListsItsTitles() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.generos, 0);

        GenerosActivity genres = reach(GenerosActivity.class);
        click(until(() -> text(genres.getWindow().getDecorView(), R.id.name, "Acción")));

        GeneroAllActivity genre = reach(GeneroAllActivity.class);
        assertEquals("Acción", ((TextView) genre.findViewById(R.id.label_title)).getText().toString());
        String first = until(() -> text(genre.getWindow().getDecorView(), R.id.title_movie, null)).getText().toString();
        assertTrue(first, titles("genre", "Acción").contains(first));
    }
}
