/*
 * Tests genre browsing, the prizes and festivals tabs, the home rows' price buttons and the home
 * rows' paging, driving the app's own views from the welcome screen or a signed-in home. Answers
 * arrive asynchronously, so each step polls with until. genre and prizesRow reach their screens
 * through the side menu. shown walks the view tree to read the titles in order. pageWithoutTitles
 * hands an empty page to the home fragment and counts the adapter's removal notices. The last test
 * builds a HomeAdapter directly, with java.lang.reflect.Proxy objects in place of its listener and
 * repository, so it can make a request fail after the row has been rebound.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.domain.repository.movies.MovieMultimediaRepository;
import com.ia.cinepolisklic.model.movie.GetChannelResponse;
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection;
import com.ia.cinepolisklic.presenters.home.HomeFragmentContract;
import com.ia.cinepolisklic.view.adapters.HomeAdapter;
import com.ia.cinepolisklic.view.activitys.GeneroAllActivity;
import com.ia.cinepolisklic.view.activitys.GenerosActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.HomeHBOActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.PremiosFestivalesActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The side menu's genres, and the titles of the genre picked; the prizes and festivals tabs; a
 * purchase from the home's price button; the home rows' paging and reuse.
 */
public class GenresScreenTest extends ScreenTest {

    /**
     * Skips sign-in, opens the genres list through the side menu's generos entry and taps the row
     * whose name matches. The caller gets the GeneroAllActivity that this tap starts.
     */
    private GeneroAllActivity genre(String name) {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.generos, 0);

        GenerosActivity genres = reach(GenerosActivity.class);
        click(until(() -> text(genres.getWindow().getDecorView(), R.id.name, name)));
        return reach(GeneroAllActivity.class);
    }

    /** The first tab's row of the title given, on the prizes and festivals screen. */
    private View prizesRow(HomeActivity home, String title) {
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.premios_y_festivales, 0);
        PremiosFestivalesActivity prizes = reach(PremiosFestivalesActivity.class);
        // The title's TextView sits directly inside the row item, so its parent is the row whose
        // bnt_prices and price_movie views the callers inspect.
        // aRowReusedAfterAnHboTitleKeepsItsPriceButton goes one level further up to reach the
        // RecyclerView.
        return (View) until(() -> text(prizes.findViewById(R.id.viewpager), R.id.title_movie, title)).getParent();
    }

    /** The titles that the list shows, in its order. */
    private static List<String> shown(View root, List<String> names) {
        // Only title_movie views that are actually shown are collected, so hidden or detached
        // views add no names. Because the walk is depth-first in child order, the list comes out
        // in the order the sort assertions compare against.
        if (root instanceof TextView && root.getId() == R.id.title_movie && root.isShown()) {
            names.add(((TextView) root).getText().toString());
        }
        // The type check comes before the cast in the loop condition, so a leaf view ends the
        // recursion without a separate branch.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shown(((ViewGroup) root).getChildAt(i), names);
        }
        return names;
    }

    @Test
    public void aGenreFromTheMenuListsItsTitles() {
        GeneroAllActivity genre = genre("Acción");
        assertEquals("Acción", ((TextView) genre.findViewById(R.id.label_title)).getText().toString());
        String first = until(() -> text(genre.getWindow().getDecorView(), R.id.title_movie, null)).getText().toString();
        // titles gives the names expected for the genre, so the first title shown only has to be
        // one of them, in whatever order the list puts them.
        assertTrue(first, titles("genre", "Acción").contains(first));
    }

    @Test
    public void aGenreSortsByNameAndByViews() {
        GeneroAllActivity genre = genre("Drama");
        // the first pick of a sort is descending
        genre.onOptionsItemSelected(new RoboMenuItem(R.id.action_orden_alfabetico));
        // The descending name sort puts "Tormenta de invierno" first and "Cielo de cobre" last.
        // The views order below follows neither name direction, so it tells the two sorts apart.
        List<String> byName = Arrays.asList("Tormenta de invierno", "La frontera: Temporada 2", "La frontera: Temporada 1",
                "El jardín de Inés", "Cielo de cobre");
        // The comparison fails while the list still shows the previous order or only part of it,
        // so until keeps polling until all five re-sorted rows are shown.
        until(() -> byName.equals(shown(genre.getWindow().getDecorView(), new ArrayList<>())) ? true : null);
        genre.onOptionsItemSelected(new RoboMenuItem(R.id.action_mas_vistas));
        List<String> byViews = Arrays.asList("La frontera: Temporada 1", "La frontera: Temporada 2", "Tormenta de invierno",
                "Cielo de cobre", "El jardín de Inés");
        until(() -> byViews.equals(shown(genre.getWindow().getDecorView(), new ArrayList<>())) ? true : null);
    }

    @Test
    public void aGenreSortedAsAListKeepsItsPriceButton() {
        GeneroAllActivity genre = genre("Drama");
        // Switches the layout to a list first, so that the sorting and the price button are
        // checked in the list layout.
        genre.onOptionsItemSelected(new RoboMenuItem(R.id.action_list));
        // the second pick of a sort is ascending: "Cielo de cobre" first
        genre.onOptionsItemSelected(new RoboMenuItem(R.id.action_orden_alfabetico));
        genre.onOptionsItemSelected(new RoboMenuItem(R.id.action_orden_alfabetico));
        ((View) until(() -> text(genre.getWindow().getDecorView(), R.id.title_movie, "Cielo de cobre")).getParent())
                .findViewById(R.id.bnt_prices).performClick();
        // no one is signed in, so the price button asks for it
        reach(LoginActivity.class);
    }

    @Test
    public void prizesFirstTabListsItsTitlesAndTheirPriceButtonOffersTheRent() {
        // the first tab is the menu's top-level entry, with every title: a drama among them
        View row = prizesRow(signIn("premios@example.com"), "Cielo de cobre");
        row.findViewById(R.id.bnt_prices).performClick();
        // The price button opens a PopupWindow. Robolectric's application shadow keeps the latest
        // one, and until waits until it exists.
        PopupWindow popup = until(() -> shadowOf(app()).getLatestPopupWindow());
        // The popup's content is a ListView. The text of its adapter's first item must be the SD
        // rent at $39.
        assertEquals("Renta SD $39", ((ListView) popup.getContentView()).getAdapter().getItem(0).toString());
    }

    @Test
    public void aRowReusedAfterAnHboTitleKeepsItsPriceButton() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        // This test starts signed out, so the rows show what a guest sees. The row's parent is the
        // prizes tab's horizontal RecyclerView.
        RecyclerView list = (RecyclerView) prizesRow(reach(HomeActivity.class), "Cielo de cobre").getParent();
        // Scrolls half a width per step and idles the main looper, so the RecyclerView lays out
        // and binds the rows it recycles. The loop stops once canScrollHorizontally(1) reports the
        // right end.
        do {
            list.scrollBy(list.getWidth() / 2, 0);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // A row whose price text is visible must also show its price button. A recycled
                // holder that last hid its button would fail this check.
                if (row.findViewById(R.id.price_movie).getVisibility() == View.VISIBLE) {
                    // The row's title is the assertion message, so a failure names the row.
                    assertEquals(((TextView) row.findViewById(R.id.title_movie)).getText().toString(),
                            View.VISIBLE, row.findViewById(R.id.bnt_prices).getVisibility());
                }
            }
        } while (list.canScrollHorizontally(1));
    }

    @Test
    public void aPurchaseFromTheHomePriceButtonIsAnsweredUnpaid() {
        HomeActivity home = signIn("compra@example.com");
        // the first row, newest first, is scrolled to the movie
        RecyclerView row = (RecyclerView) until(() -> text(home.getWindow().getDecorView(), R.id.title_movie, null))
                .getParent().getParent();
        ((View) until(() -> {
            // Each poll scrolls a further half width until the wanted title is bound somewhere in
            // the row.
            row.scrollBy(row.getWidth() / 2, 0);
            return text(row, R.id.title_movie, "El último tren");
        }).getParent()).findViewById(R.id.bnt_prices).performClick();
        ListView prices = (ListView) until(() -> shadowOf(app()).getLatestPopupWindow()).getContentView();
        // Walks the popup's options until their text is the SD purchase at $149, and keeps that
        // position in buy.
        int buy = 0;
        while (!prices.getAdapter().getItem(buy).toString().equals("Compra SD $149")) {
            buy++;
        }
        // Clicks the option as the list would, passing no view, with buy as both the position and
        // the id; payUnpaid then answers the payment.
        prices.performItemClick(null, buy, buy);
        payUnpaid(home);
    }

    /** A home row's next page comes back without titles: the row's count agrees with what its adapter reported. */
    private static void pageWithoutTitles(AppCompatActivity home) {
        // As in the purchase test, two parents up from the first title is the first home row's
        // RecyclerView.
        RecyclerView row = (RecyclerView) until(() -> text(home.getWindow().getDecorView(), R.id.title_movie, null))
                .getParent().getParent();
        // A one-element array lets the anonymous observer change the count. It starts at the
        // adapter's size and subtracts every removal the adapter announces.
        int[] rows = {row.getAdapter().getItemCount()};
        row.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        // Each fragment implementing HomeFragmentContract.View gets an empty GetChannelResponse as
        // this row's next page.
        for (Fragment screen : home.getSupportFragmentManager().getFragments()) {
            if (screen instanceof HomeFragmentContract.View) {
                ((HomeFragmentContract.View) screen).showSendInfoMoviesForRef(new GetChannelResponse(), row);
            }
        }
        // The adapter's real size must equal its size minus what it announced. For example, 5 rows
        // with a notice of 1 removed but nothing removed gives 4 against 5 and fails.
        assertEquals(rows[0], row.getAdapter().getItemCount());
    }

    @Test
    public void aHomeRowPageWithoutTitlesKeepsItsRows() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        pageWithoutTitles(reach(HomeActivity.class));
    }

    @Test
    public void anHboHomeRowPageWithoutTitlesKeepsItsRows() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        ((NavigationView) reach(HomeActivity.class).findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.hbo, 0);
        pageWithoutTitles(reach(HomeHBOActivity.class));
    }

    /** A stand-in whose calls return the answers given, in turn. */
    @SuppressWarnings("unchecked")
    private static <T> T answering(Class<T> type, Iterator<?> answers) {
        // Every call on the proxy takes the next answer, whatever the method or arguments,
        // including toString, equals and hashCode. With an empty iterator, next throws
        // NoSuchElementException, so a listener built that way must never be called. An answer of
        // the wrong type fails with a ClassCastException at the caller.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> answers.next());
    }

    /** A row's first genre fails to load after the row was bound to the second genre. */
    @Test
    public void aHomeRowReusedBeforeItsRequestFailsKeepsTheNewGenre() {
        // The subject lets the test choose when the first request fails, after the rebind.
        PublishSubject<GetChannelResponse> first = PublishSubject.create();
        // The repository answers its first call with the subject and its second with
        // Observable.never, which stays pending, so only the first request ever finishes.
        HomeAdapter home = new HomeAdapter(app(), new ArrayList<>(Arrays.asList(new ResponseChannelBySelection(), new ResponseChannelBySelection())),
                answering(HomeAdapter.GeneroItemListener.class, Collections.emptyIterator()), answering(MovieMultimediaRepository.class,
                Arrays.asList(first, Observable.never()).iterator()), new ArrayList<>(), false);
        // The holder is created with view type 1, with a FrameLayout as its parent.
        RecyclerView.ViewHolder row = home.createViewHolder(new FrameLayout(app()), 1);
        // Binding the same holder to position 1 and then to position 2 is what recycling does
        // before the first request has finished.
        home.bindViewHolder(row, 1);
        home.bindViewHolder(row, 2);
        // The failure belongs to the earlier binding, so the network error layout of the row that
        // now shows the second genre must stay GONE.
        first.onError(new IOException());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.network_error_layout).getVisibility());
    }
}
