package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.activitys.GenerosActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The side menu's genres, and the titles of the genre picked. */
public class GenresScreenTest extends ScreenTest {

    /** The names of the stand-in's titles of one genre, from its data file. */
    private static List<String> titlesOfGenre(String genre) throws IOException {
        List<String> names = new ArrayList<>();
        try (Reader data = Files.newBufferedReader(Paths.get("stubs/data/catalogue.json"))) {
            for (JsonElement title : new JsonParser().parse(data).getAsJsonObject().getAsJsonArray("titles")) {
                if (genre.equals(title.getAsJsonObject().get("genre").getAsString())) {
                    names.add(title.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return names;
    }

    @Test
    public void aGenreFromTheMenuListsItsTitles() throws IOException {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.generos, 0);

        GenerosActivity genres = reach(GenerosActivity.class);
        click(until(() -> text(genres.getWindow().getDecorView(), R.id.name, "Acción")));

        GeneroAllActivity genre = reach(GeneroAllActivity.class);
        assertEquals("Acción", ((TextView) genre.findViewById(R.id.label_title)).getText().toString());
        String first = until(() -> text(genre.getWindow().getDecorView(), R.id.title_movie, null)).getText().toString();
        assertTrue(first, titlesOfGenre("Acción").contains(first));
    }
}
