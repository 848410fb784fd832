/*
 * Each test starts where a user would and moves through the app's own navigation, waiting with
 * until, which polls until its lambda gives a non-null answer. Most screens are reached through
 * the ScreenTest helpers reach, signIn, openFromHome, openedDetailOf, dialog and payUnpaid. A few
 * are built with Robolectric directly. The splash is built from the launch intent. ErrorHost is a
 * bare activity declared here that shows the error dialogs and is recreated to simulate the screen
 * turning.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.view.activitys.DescargaActivity;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.DetrasDelCineActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.HomeHBOActivity;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.activitys.PlayerBranoVexEpisodesActivity;
import com.ia.cinepolisklic.view.activitys.RegistroActivity;
import com.ia.cinepolisklic.view.activitys.SplashActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;
import com.ia.cinepolisklic.view.dialogs.error.NetworkErrorDialog;
import com.ia.cinepolisklic.view.dialogs.error.ServerErrorDialog;
import com.ia.cinepolisklic.view.dialogs.player.NextEpisodeDialog;
import com.ia.cinepolisklic.view.dialogs.search.SearchMovieDialog;
import com.ia.cinepolisklic.view.fragments.PaymentOptionsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The screen jobs, each driven from the launcher through the app's own navigation; the test starts
 * each activity the app asks for, as Android would.
 */
public class ScreenJobsTest extends ScreenTest {

    @Test
    public void splashLeftWithinItsThreeSecondsOpensNothingUntilItIsBack() throws InterruptedException {
        // Building from the package's launch intent starts whichever activity the manifest marks
        // as the launcher entry.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        // The splash is paused and stopped right after setup, inside the three seconds it waits
        // before leading on.
        splash.pause().stop();
        // Idles the main looper every 20 ms for 6 s of wall-clock time, twice the splash's delay,
        // so any work it posted has had its chance to run.
        for (long end = System.currentTimeMillis() + 6000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing may have been started while the splash was stopped.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // back on the splash, its checks run again and lead on
        splash.restart().resume();
        // The first activity started after resuming must be WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), until(() -> shadowOf(app()).getNextStartedActivity()).getComponent().getClassName());
    }

    @Test
    public void loginOpensHomeSignedIn() {
        signIn("entra@example.com");
        // Signing in writes the account's email to local storage.
        assertEquals("entra@example.com", local().getUserEmail());
    }

    /** The sign-up form, opened from the welcome screen, with a name, the email and the password. */
    private RegistroActivity signUpForm(String email, String password) {
        // The form is reached through the welcome screen's sign-up button and filled with the same
        // name for every caller.
        reach(WelcomeActivity.class).findViewById(R.id.btn_sign_up).performClick();
        RegistroActivity form = reach(RegistroActivity.class);
        ((EditText) form.findViewById(R.id.nombres)).setText("Ana");
        ((EditText) form.findViewById(R.id.apellidos)).setText("Ruiz");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.contrasena)).setText(password);
        return form;
    }

    @Test
    public void registerSignsInAndOpensHome() {
        // PASSWORD from ScreenTest meets the form's rules. A successful sign-up also needs the
        // confirmation, a birth date from the three spinners and the accepted terms.
        RegistroActivity form = signUpForm("nueva@example.com", PASSWORD);
        ((EditText) form.findViewById(R.id.confirmar_contrasena)).setText(PASSWORD);
        ((Spinner) form.findViewById(R.id.sp_dia)).setSelection(3);
        ((Spinner) form.findViewById(R.id.sp_mes)).setSelection(3);
        ((Spinner) form.findViewById(R.id.sp_ano)).setSelection(30);
        form.findViewById(R.id.check_terminos_y_condiciones).performClick();
        form.findViewById(R.id.btn_crear_cuenta).performClick();
        // btn_ver_catalogo only appears once the account has been created, so until waits for it
        // before tapping it.
        until(() -> form.<View>findViewById(R.id.btn_ver_catalogo)).performClick();
        reach(HomeActivity.class);
        assertEquals("nueva@example.com", local().getUserEmail());
    }

    @Test
    public void shortPasswordAtSignUpAsksForEightCharacters() {
        // "Clave12" has seven characters, one short of the eight required.
        RegistroActivity form = signUpForm("corta@example.com", "Clave12");
        form.findViewById(R.id.btn_crear_cuenta).performClick();
        // The error is checked straight after the click, so the length check happens in the form
        // before any request.
        assertEquals("La contraseña debe tener al menos 8 caracteres.", ((TextInputLayout) form.findViewById(R.id.text_contrasena)).getError());
    }

    @Test
    public void searchOpensTheTitleFound() {
        // Search is used signed out, after skipping from the welcome screen.
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        searchTrain(reach(HomeActivity.class));
    }

    @Test
    public void searchWithNoMatchSaysSo() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_busqueda));
        SearchMovieDialog search = dialog(home, SearchMovieDialog.class);
        ((EditText) search.getDialog().findViewById(R.id.input_search)).setText("zzzz");
        // "zzzz" matches no title, so the dialog's no-results layout must come into view.
        until(() -> search.getDialog().findViewById(R.id.content_busqueda_no_encontrada).isShown() ? true : null);
    }

    /** The detail of "El último tren", found by the home's search. */
    private DetailMovieActivity searchTrain(HomeActivity home) {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_busqueda));
        SearchMovieDialog search = dialog(home, SearchMovieDialog.class);
        ((EditText) search.getDialog().findViewById(R.id.input_search)).setText("tren");
        // Matching results are R.id.search views showing the title, and tapping one opens its
        // detail.
        click(until(() -> text(search.getDialog().getWindow().getDecorView(), R.id.search, "El último tren")));
        return openedDetailOf("El último tren");
    }

    @Test
    public void titleAddedFromItsDetailIsInMyList() {
        HomeActivity home = signIn("lista@example.com");
        DetailMovieActivity detail = openFromHome("La casa del pozo");
        // Marking the title as a favourite is answered asynchronously. The toolbar icon's source
        // resource turns to btn_star_big_on once the favourite is accepted.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_favorite));
        until(() -> shadowOf(detail.getToolbar().getMenu().findItem(R.id.action_favorite).getIcon())
                .getCreatedFromResId() == android.R.drawable.btn_star_big_on ? true : null);
        NavigationView menu = home.findViewById(R.id.side_menu);
        menu.getMenu().performIdentifierAction(R.id.mi_klic, 0);
        MiKlicActivity miKlic = reach(MiKlicActivity.class);
        // My list is a row of MiKlicActivity, and the added title must be listed there.
        click(until(() -> text(miKlic.getWindow().getDecorView(), R.id.name, app().getString(R.string.mi_klic_text_mi_lista))));
        until(() -> text(miKlic.getWindow().getDecorView(), R.id.title_movie, "La casa del pozo"));
    }

    @Test
    public void rentFromTheDetailIsAnsweredUnpaid() {
        signIn("renta@example.com");
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        // The first R.id.button in the detail is a price button. After the unpaid answer, the play
        // buttons stay hidden.
        until(() -> text(detail.getWindow().getDecorView(), R.id.button, null)).performClick();
        payUnpaid(detail);
        assertEquals(View.GONE, detail.findViewById(R.id.content_buttons_play).getVisibility());
    }

    @Test
    public void purchaseFromTheDetailIsAnsweredUnpaid() {
        DetailMovieActivity detail = searchTrain(signIn("compra@example.com"));
        // the purchase prices are in the detail's purchase row, apart from the rents
        TextView buy = until(() -> text(detail.findViewById(R.id.content_buttons_compra), R.id.button, null));
        assertTrue(buy.getText().toString(), buy.getText().toString().startsWith("Compra "));
        buy.performClick();
        // Tapping a purchase price sets the application's purchase type to COMPRA before payment.
        assertEquals(PaymentOptionsFragment.COMPRA, app().getTypeCompra());
        payUnpaid(detail);
        assertEquals(View.GONE, detail.findViewById(R.id.content_buttons_play).getVisibility());
    }

    @Test
    public void episodeOfARentedSeasonPlaysInTheSeriesPlayer() {
        HomeActivity home = signIn("serie@example.com");
        // The rental comes before HomeHBOActivity is opened, so the season's detail can offer its
        // episode.
        rent(2100);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.hbo, 0);
        HomeHBOActivity hbo = reach(HomeHBOActivity.class);
        ((View) until(() -> text(hbo.getWindow().getDecorView(), R.id.title_movie, "La frontera: Temporada 1")).getParent())
                .findViewById(R.id.cartel_movie).performClick();
        DetailMovieActivity detail = openedDetailOf("La frontera: Temporada 1");
        // The episode row may not be inflated yet, so the null check must come before isShown.
        until(() -> detail.findViewById(R.id.linear_episode_play) != null && detail.findViewById(R.id.linear_episode_play).isShown() ? true : null);
        detail.findViewById(R.id.linear_episode_play).performClick();
        PlayerBranoVexEpisodesActivity player = reach(PlayerBranoVexEpisodesActivity.class);
        // The player's title joins the season name, the episode number and the episode name.
        assertEquals("La frontera: Temporada 1, E1. Desaparecidos", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // the player's tick in the episode's last minute, at its credits, offers the next episode
        player.onPlaybackPositionChanged(TimeUnit.MINUTES.toMillis(47) - 30000);
        dialog(player, NextEpisodeDialog.class);
    }

    @Test
    public void titleDownloadedFromItsDetailIsInTheDownloadsList() {
        HomeActivity home = signIn("descarga@example.com");
        rent(1007);
        // the device is on Wi-Fi, as downloads ask by default
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is registered before the detail opens, because downloads ask
        // for Wi-Fi by default.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        // The download button is only visible once the detail knows the title can be downloaded.
        // The downloader view shows once the download has been queued.
        until(() -> detail.findViewById(R.id.play_download).getVisibility() == View.VISIBLE ? true : null);
        detail.findViewById(R.id.play_download).performClick();
        until(() -> detail.findViewById(R.id.downloader).getVisibility() == View.VISIBLE ? true : null);
        NavigationView menu = home.findViewById(R.id.side_menu);
        menu.getMenu().performIdentifierAction(R.id.descargas, 0);
        DescargaActivity downloads = reach(DescargaActivity.class);
        // The downloads screen opened from the side menu must list the queued title.
        until(() -> text(downloads.getWindow().getDecorView(), R.id.titleMovie, "Operación medianoche"));
    }

    /** Swipes the screen's banners to the last one, a promo, and taps it: a browser is asked for its page. */
    private static void tapPromo(Activity screen) {
        SliderLayout slider = until(() -> screen.<SliderLayout>findViewById(R.id.slider));
        ViewPagerEx pager = slider.findViewById(R.id.daimajia_slider_viewpager);
        // InfinitePagerAdapter repeats its pages, so getRealCount gives the real number of
        // banners. until waits until the adapter exists and has at least one.
        int banners = until(() -> pager.getAdapter() != null && ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() > 0
                ? ((InfinitePagerAdapter) pager.getAdapter()).getRealCount() : null);
        // a finger on the banners stops their cycling
        slider.stopAutoCycle();
        // Moves to the last banner without animation.
        slider.setCurrentPosition(banners - 1, false);
        View shown = until(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // The page shown is the child whose left edge equals the pager's scroll with no
                // layout pending. Before that, a tap could hit a page that isn't on screen yet.
                if (pager.getChildAt(i).getLeft() == pager.getScrollX() && !pager.isLayoutRequested()) {
                    return pager.getChildAt(i);
                }
            }
            return null;
        });
        shown.findViewById(R.id.image_slider).performClick();
        // The tap starts the browser at once, so the intent is read without waiting.
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The promo's page address ends in /editorial.
        assertTrue(browser.getDataString(), browser.getDataString().endsWith("/editorial"));
    }

    @Test
    public void promoBannersOfBothHomesOpenTheirPage() {
        HomeActivity home = signIn("promo@example.com");
        // Both homes have the banners, so the same helper runs on HomeActivity and then on
        // HomeHBOActivity.
        tapPromo(home);
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(R.id.hbo, 0);
        tapPromo(reach(HomeHBOActivity.class));
    }

    @Test
    public void behindTheFilmsOpensFromTheSideMenu() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        Menu menu = ((NavigationView) reach(HomeActivity.class).findViewById(R.id.side_menu)).getMenu();
        String title = app().getString(R.string.detras_cine);
        // The entry is found by its title string. Any item with that title gets its action
        // performed.
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            }
        }
        DetrasDelCineActivity page = reach(DetrasDelCineActivity.class);
        // The page's heading repeats the menu entry's text.
        assertEquals(title, ((TextView) page.findViewById(R.id.label_title)).getText().toString());
    }

    /** A screen that shows the error dialogs and answers them. */
    public static class ErrorHost extends Activity implements NetworkErrorDialog.Callback, ServerErrorDialog.Callback {
        /**
         * Counts the retry callbacks from either dialog. Accept callbacks do nothing.
         */
        int retries;
        public void onNetworkErrorDialogRetry() { retries++; }
        public void onNetworkErrorDialogAccept() { }
        public void onServerErrorRetry() { retries++; }
        public void onServerErrorAccept() { }
    }

    /** Shows the dialog on a new host, turns the screen, and returns the turned host. */
    private static ErrorHost turned(java.util.function.Function<ErrorHost, android.app.DialogFragment> error) {
        ActivityController<ErrorHost> host = Robolectric.buildActivity(ErrorHost.class).setup();
        // The dialog is added with the tag "error", which the tests use to find it again after
        // recreation.
        error.apply(host.get()).show(host.get().getFragmentManager(), "error");
        // Idling lets the fragment transaction commit before the activity is recreated, and again
        // afterwards so the restored dialog is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, host.get() is the new activity instance, which is the one the restored
        // dialog must call back.
        return host.get();
    }

    @Test
    public void networkErrorDialogKeepsItsMessageAndAnswerWhenTheScreenTurns() {
        // The dialog gets its message, the flag true and the host as its callback.
        ErrorHost host = turned(screen -> new NetworkErrorDialog().newInstance("Sin red", true, screen));
        View shown = host.getFragmentManager().findFragmentByTag("error").getView();
        assertEquals("Sin red", ((TextView) shown.findViewById(R.id.networkMessageError)).getText().toString());
        shown.findViewById(R.id.networkRetryBtn).performClick();
        // A count of 1 on the recreated host proves the restored dialog reaches the new instance
        // rather than the one it was shown on.
        assertEquals(1, host.retries);
    }

    @Test
    public void serverErrorDialogKeepsItsMessageAndAnswerWhenTheScreenTurns() {
        ErrorHost host = turned(screen -> new ServerErrorDialog().newInstance("Sin servidor", true, screen));
        View shown = host.getFragmentManager().findFragmentByTag("error").getView();
        // The server dialog keeps its message in serverMessageError and calls onServerErrorRetry
        // from its retry button.
        assertEquals("Sin servidor", ((TextView) shown.findViewById(R.id.serverMessageError)).getText().toString());
        shown.findViewById(R.id.serverRetryBtn).performClick();
        assertEquals(1, host.retries);
    }
}
