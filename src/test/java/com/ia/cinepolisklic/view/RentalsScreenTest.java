/*
 * Signs in, rents title 1007 through the rent helper, and opens my content from the side menu. The
 * rented title's row must show a non-empty date, and its watch button must open the detail of that
 * same title.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertFalse;

import android.support.design.widget.NavigationView;
import android.view.View;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.MiContenidoActivity;

import org.junit.Test;

/** My content, from the side menu: the rentals of the user signed in, and a rental's detail. */
public class RentalsScreenTest extends ScreenTest {

    @Test
    public void aRentedTitleIsListedWithItsDatesAndOpensItsDetail() {
        HomeActivity home = signIn("rentas@example.com");
        // The rental is made before my content is opened, so the screen's first request already
        // includes it.
        rent(1007);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.mi_contenido, 0);

        MiContenidoActivity rentals = reach(MiContenidoActivity.class);
        View row = (View) until(() -> text(rentals.getWindow().getDecorView(), R.id.title_movie, "Operación medianoche")).getParent();
        // The row was found by its title, so its date view is read directly without waiting.
        assertFalse(text(row, R.id.fecha, null).getText().toString().isEmpty());
        row.findViewById(R.id.btn_ver).performClick();
        DetailMovieActivity detail = reach(DetailMovieActivity.class);
        until(() -> text(detail.getWindow().getDecorView(), R.id.text_title, "Operación medianoche"));
    }
}
