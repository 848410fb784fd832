/*
 * Drives the catalogue presenters end to end through Injection's repositories against the servers
 * JobTest starts. Each view is a ViewRecorder proxy whose await idles the main looper until the
 * named callback arrives. Every step builds a fresh presenter and recorder, so an await or got
 * sees only that step's callbacks. The favourites test needs a signed-in user first, while the
 * others run signed out, as JobTest's setup leaves each test.
 */
package com.ia.cinepolisklic.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.model.movie.GetMovieResponse;
import com.ia.cinepolisklic.model.movie.banners.Banner;
import com.ia.cinepolisklic.model.movie.channel.ResponseChannel;
import com.ia.cinepolisklic.model.movie.channelbyselection.ResponseChannelBySelection;
import com.ia.cinepolisklic.model.movie.searchnetwork.ItemsItem;
import com.ia.cinepolisklic.model.movie.searchnetwork.SearchMovies;
import com.ia.cinepolisklic.presenters.detail.DetailActivityContract;
import com.ia.cinepolisklic.presenters.detail.DetailActivityPresenter;
import com.ia.cinepolisklic.presenters.home.HomeFragmentContract;
import com.ia.cinepolisklic.presenters.home.HomeFragmentPresenter;
import com.ia.cinepolisklic.presenters.milista.MiListaContract;
import com.ia.cinepolisklic.presenters.milista.MiListaPresenter;
import com.ia.cinepolisklic.presenters.player.PlayerContract;
import com.ia.cinepolisklic.presenters.player.PlayerPresenter;
import com.ia.cinepolisklic.presenters.search.SearchContract;
import com.ia.cinepolisklic.presenters.search.SearchPresenter;
import com.ia.cinepolisklic.view.utils.NoConnectivityException;

import org.junit.Test;

import java.util.List;

/**
 * Home catalogue, a title's detail, favourites and My list, and search, run by their presenters against
 * the backend stand-in.
 */
public class CatalogueJobsTest extends JobTest {

    /**
     * Wires a detail presenter to the recorder's view and the six repositories it takes; the
     * favourites test calls it once per step, so each step's showFavorite is read from its own
     * recorder.
     */
    private static DetailActivityPresenter detail(ViewRecorder view) {
        return new DetailActivityPresenter(context(), view.view(DetailActivityContract.View.class),
                Injection.provideMovieMultimediaRepository(), Injection.provideTvPapiRepository(),
                Injection.provideVerizonRepository(), Injection.provideIpInfoRepository(),
                Injection.provideApiStreamRepository(), Injection.provideHBORepository());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void homeLoadsBannersThenItsSections() throws InterruptedException {
        ViewRecorder view = new ViewRecorder();
        new HomeFragmentPresenter(context(), view.view(HomeFragmentContract.View.class), Injection.provideMovieRepository(),
                Injection.provideMovieMultimediaRepository(), Injection.providePaymentMethodRepository(), false)
                .GetInfoMovies();
        // await strips the method name, so index 0 is the first argument (the banner base URL) and
        // index 1 is the banner list.
        Object[] banners = view.await("showSendBanners");
        // The base URL has to point at the server named by the stub.url system property; if that
        // property is unset, startsWith gets null and throws.
        assertTrue(((String) banners[0]).startsWith(System.getProperty("stub.url")));
        assertFalse(((List<Banner>) banners[1]).isEmpty());
        // Calls stay recorded and this await idles the looper again, so the section callback may
        // arrive before or after the banner one.
        List<ResponseChannelBySelection> sections = (List<ResponseChannelBySelection>) view.await("showSendGeneros")[0];
        assertFalse(sections.isEmpty());
        assertFalse(sections.get(0).getName().isEmpty());
    }

    @Test
    public void detailReadsATitleBySlug() throws InterruptedException {
        ViewRecorder view = new ViewRecorder();
        // The slug names the title whose record carries media ID 1002, the same ID the favourites
        // test below adds and removes.
        detail(view).getInfoMovie("cielo-de-cobre", false);
        GetMovieResponse movie = (GetMovieResponse) view.await("showSendInfoMovie")[0];
        assertEquals("Cielo de cobre", movie.getResponses().getMediaName());
        assertEquals("1002", movie.getResponses().getMediaID());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteIsAddedListedAndRemoved() throws InterruptedException {
        // Favourites belong to a user, so a fresh account is registered and signed in, and its own
        // email keeps the single-entry count below apart from other tests' users.
        signIn("favoritos@example.com");
        ViewRecorder added = new ViewRecorder();
        detail(added).addToFavorites(1002);
        assertEquals(true, added.await("showFavorite")[0]);

        ViewRecorder list = new ViewRecorder();
        new MiListaPresenter(context(), list.view(MiListaContract.View.class), Injection.provideMovieMultimediaRepository(),
                Injection.providePaymentMethodRepository()).getMiLista();
        List<ResponseChannel> movies = (List<ResponseChannel>) list.await("showSendList")[0];
        // Exactly one entry: the title added just above.
        assertEquals(1, movies.size());
        assertEquals("Cielo de cobre", movies.get(0).getMediaName());

        ViewRecorder removed = new ViewRecorder();
        detail(removed).removeFromFavorites(1002);
        assertEquals(false, removed.await("showFavorite")[0]);
        // A fresh presenter asking the server again shows the removal persisted, rather than only
        // the remove call answering false, and that the check raised no error.
        ViewRecorder checked = new ViewRecorder();
        detail(checked).getFavorites(1002);
        assertEquals(false, checked.await("showFavorite")[0]);
        assertFalse(checked.got("showMessageError"));
    }

    @Test
    public void aNextEpisodeThatCannotLoadIsReported() throws InterruptedException {
        // Clearing the shadowed active network makes the device look offline before the presenter
        // runs.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ViewRecorder view = new ViewRecorder();
        new PlayerPresenter(context(), view.view(PlayerContract.View.class), Injection.provideTvPapiRepository(),
                Injection.provideApiStreamRepository(), Injection.provideMovieMultimediaRepository(), Injection.provideHBORepository())
                .getUrlNextEpisode("cielo-de-cobre", "1002", "dash", "AUTO");
        // The expected text comes from a NoConnectivityException built here, so the assertion
        // follows that class's message rather than a literal.
        assertEquals(new NoConnectivityException("").getMessage(), view.await("showMessageError")[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void searchGroupsTheTitlesFound() throws InterruptedException {
        ViewRecorder view = new ViewRecorder();
        new SearchPresenter(context(), view.view(SearchContract.View.class), Injection.provideSearchRepository())
                .searchListener("tren");
        List<SearchMovies> groups = (List<SearchMovies>) view.await("showEndResponseSearchMovie")[0];
        // Results come grouped and the match may sit in any group, so every item of every group is
        // checked, and found can only turn true.
        boolean found = false;
        for (SearchMovies group : groups) {
            for (ItemsItem item : group.getSearch()) {
                found |= item.getTitle().equals("El último tren") && item.getMediaId().equals("1001");
            }
        }
        assertTrue(found);
    }
}
