/*
 * Drives the app end to end from the launcher, one scenario per test, using the inherited helpers:
 * signIn registers and logs in, reach starts each activity the app asks for, dialog waits for a
 * showing fragment, text searches visible views, and until pumps the main looper until a probe
 * answers or twenty seconds pass. A typical rent flow is signIn, openFromHome, paymentMethods,
 * pick, then a form dialog and the payment dialog. Backend.paid is static and shared by every
 * test, so each test that sets it resets it in a finally block. One test also installs a filter on
 * the global OkHttp logger and removes it the same way.
 */
package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.HomeHBOActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.MiKlicActivity;
import com.ia.cinepolisklic.view.activitys.PlayerBranoVexActivity;
import com.ia.cinepolisklic.view.activitys.PlayerLive;
import com.ia.cinepolisklic.view.activitys.PremiosFestivalesActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;
import com.ia.cinepolisklic.view.dialogs.ChangePasswordDialog;
import com.ia.cinepolisklic.view.dialogs.ChangePictureDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCineCashDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddClubCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCuponCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddPayPalCinepolis;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentMethodSuccessDialog;
import com.ia.cinepolisklic.view.dialogs.qualify.QualifyDialogFragment;
import com.ia.cinepolisklic.view.dialogs.search.SearchAdvancedMovieDialog;
import com.ia.cinepolisklic.view.dialogs.search.SearchMovieDialog;
import com.ia.cinepolisklic.view.dialogs.search.WishesDialog;
import com.ia.cinepolisklic.view.dialogs.success.SuccessDialogFragment;
import com.ia.cinepolisklic.view.utils.CodeErros;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.logging.Logger;

import okhttp3.OkHttpClient;

import stubserver.Backend;

/**
 * The jobs that the other screen tests leave, each run from the launcher through the app's own
 * navigation, against the stand-ins; billing answers unpaid unless a test sets it.
 */
public class StartJobsTest extends ScreenTest {

    /**
     * Invokes the menu item through the navigation view's menu by id, the way the item's selection
     * would, so the drawer never has to be opened or the item found on screen.
     */
    private static void menu(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.side_menu)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * The decor view is the root that text() and findViewById search for a dialog's content, since
     * dialog views do not live in the activity's hierarchy.
     */
    private static View shown(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    /**
     * Casts to MaterialDialog, so it only suits fragments whose dialog is one; any other dialog
     * type throws ClassCastException.
     */
    private static void positive(DialogFragment dialog) {
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The rent button of a title's detail, confirmed, gives the list of payment methods. */
    private static PayRentDialog paymentMethods(DetailMovieActivity detail) {
        // A null text matches the first visible TextView with id button in depth-first order,
        // whatever its label, which here is the rent button.
        until(() -> text(detail.getWindow().getDecorView(), R.id.button, null)).performClick();
        // The rent asks for confirmation first; the payment method list only appears after its
        // positive button.
        positive(dialog(detail, ConfirmMovieDialog.class));
        return dialog(detail, PayRentDialog.class);
    }

    /** The detail of a title that the home's search finds. */
    private DetailMovieActivity found(HomeActivity home, String words, String title) {
        // Calls the activity's handler with a fake item instead of tapping the toolbar, so the
        // action view need not be inflated or visible.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_busqueda));
        SearchMovieDialog search = dialog(home, SearchMovieDialog.class);
        ((EditText) search.getDialog().findViewById(R.id.input_search)).setText(words);
        // Waits until the search has answered and a result row titled exactly as given is shown;
        // click() then climbs to the row's clickable ancestor.
        click(until(() -> text(shown(search.getDialog()), R.id.search, title)));
        return openedDetailOf(title);
    }

    /**
     * Matches the row by the resource string's text, and text() skips anything not VISIBLE, so the
     * row must be laid out on screen; off-screen rows need scrolling first.
     */
    private static void pick(PayRentDialog methods, int name) {
        click(until(() -> text(shown(methods.getDialog()), R.id.name, app().getString(name))));
    }

    /** Adds a method from the rent's list, then confirms the payment, which billing refuses. */
    private <D extends DialogFragment> void addThenPayUnpaid(String email, int method, Class<D> form, Consumer<View> fill) {
        // Each caller passes its own email so the registered user and its data stay apart from
        // other tests.
        signIn(email);
        // Backend.paid is false here, so billing refuses whatever method is added.
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        pick(paymentMethods(detail), method);
        D add = dialog(detail, form);
        fill.accept(shown(add.getDialog()));
        positive(add);
        // Adding the method succeeds; the refusal only comes with the payment confirmed in this
        // dialog.
        View pay = shown(dialog(detail, PaymentMethodSuccessDialog.class).getDialog());
        pay.findViewById(R.id.btn_confirmar_pago).performClick();
        // The error panel becoming VISIBLE marks the payment call's answer; returning null keeps
        // until polling.
        until(() -> pay.findViewById(R.id.content_error).getVisibility() == View.VISIBLE ? true : null);
        // The message is formatted with an empty argument, matching how the screen shows a refusal
        // without a code.
        assertEquals(app().getString(R.string.payment_method_error_transaccion, ""),
                ((TextView) pay.findViewById(R.id.text_error)).getText().toString());
        // The play buttons stay hidden, proving the refused payment did not unlock the title.
        assertEquals(View.GONE, detail.findViewById(R.id.content_buttons_play).getVisibility());
    }

    @Test
    public void rentWithCineCashIsAnsweredUnpaid() {
        // The same email serves as the Cinépolis id of the Cine Cash form.
        addThenPayUnpaid("cinecash@example.com", R.string.payment_method_agregar_tarjeta_cine_cash, PaymentAddCineCashDialog.class, form -> {
            ((EditText) form.findViewById(R.id.cinepolis_id)).setText("cinecash@example.com");
            ((EditText) form.findViewById(R.id.password)).setText("clave");
        });
    }

    @Test
    public void rentWithClubPointsIsAnsweredUnpaid() {
        // The only field of the club form is its card number, filled and then accepted by
        // addThenPayUnpaid.
        addThenPayUnpaid("club@example.com", R.string.payment_method_agregar_tarjeta_club_cinepolis, PaymentAddClubCinepolis.class,
                form -> ((EditText) form.findViewById(R.id.no_tarjeta_club_cinepolis)).setText("3086123456789012"));
    }

    @Test
    public void couponIsRefusedByBilling() {
        signIn("cupon@example.com");
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        PayRentDialog methods = paymentMethods(detail);
        // the coupon is the list's fifth row
        ((RecyclerView) methods.getDialog().findViewById(R.id.recycler_payment_methods)).scrollToPosition(4);
        // Works only after the scroll above has brought the coupon row into the visible list.
        pick(methods, R.string.payment_method_tarjeta_cupon);
        PaymentAddCuponCinepolis coupon = dialog(detail, PaymentAddCuponCinepolis.class);
        ((EditText) coupon.getDialog().findViewById(R.id.no_cupon)).setText("KLIC2019");
        // the field checks the code once the user has stopped typing for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Passes once the field's error view shows the invalid-coupon text, meaning the code was
        // checked and refused.
        until(() -> text(shown(coupon.getDialog()), R.id.textinput_error, app().getString(R.string.payment_method_cupon_invalido)));
    }

    @Test
    public void payPalApprovedByTheTestIsAddedAndRents() {
        signIn("paypal@example.com");
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        pick(paymentMethods(detail), R.string.payment_method_agregar_tarjeta_paypal);
        // Set before PayPal opens so both the token request and the later rent are answered as
        // paid; the finally block restores false for the other tests.
        Backend.paid = true;
        try {
            PaymentAddPayPalCinepolis payPal = reach(PaymentAddPayPalCinepolis.class);
            WebView page = payPal.findViewById(R.id.webview);
            // Polls until the web view has loaded any URL; until needs null for "not yet", hence
            // the ternary.
            String approval = until(() -> shadowOf(page).getLastLoadedUrl() == null ? null : shadowOf(page).getLastLoadedUrl());
            // The approval page must come from the server named by the stub.url system property
            // and carry a token starting with EC-; the URL is the assertion message on failure.
            assertTrue(approval, approval.startsWith(System.getProperty("stub.url") + "/paypal/approve?token=EC-"));
            // PayPal's page approves and sends the browser back to the store with the token
            shadowOf(page).getWebViewClient().onPageStarted(page,
                    "https://www.movie-store.example/?token=" + Uri.parse(approval).getQueryParameter("token"), null);
            // The success dialog appears on the PayPal screen once the redirect's token is taken;
            // confirming it sends the rent.
            shown(dialog(payPal, PaymentMethodSuccessDialog.class).getDialog()).findViewById(R.id.btn_confirmar_pago).performClick();
            // rented: the title's detail opens again, ready to play
            DetailMovieActivity rented = openedDetailOf("Operación medianoche");
            // isShown needs the view and all its ancestors visible, so this waits for the rented
            // state to be drawn.
            until(() -> rented.findViewById(R.id.play_online).isShown() ? true : null);
        } finally {
            Backend.paid = false;
        }
    }

    @Test
    public void rentWithPointsAsksForTheClubCard() {
        signIn("puntos@example.com");
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        // This button switches the detail's prices to points; the rent button text then reads in
        // points.
        until(() -> detail.<View>findViewById(R.id.btn_payment_club_cinepolis)).performClick();
        until(() -> text(detail.getWindow().getDecorView(), R.id.button, "Renta SD 45 Puntos")).performClick();
        positive(dialog(detail, ConfirmMovieDialog.class));
        // The test passes once the club card form shows; dialog() fails by timeout otherwise.
        dialog(detail, PaymentAddClubCinepolis.class);
    }

    @Test
    public void payPalRefusedByBillingSaysSo() {
        signIn("paypal.impago@example.com");
        // With billing unpaid, opening PayPal itself is refused before any page is approved.
        pick(paymentMethods(openFromHome("Operación medianoche")), R.string.payment_method_agregar_tarjeta_paypal);
        PaymentAddPayPalCinepolis payPal = reach(PaymentAddPayPalCinepolis.class);
        // The snackbar text must equal error 126 applied to the generic error message.
        until(() -> text(payPal.getWindow().getDecorView(), R.id.snackbar_text,
                CodeErros.Code.Error126.getFormatStr(app().getString(R.string.error_generic))));
    }

    @Test
    public void partialPointsChoiceHoldsOnlyForItsRent() {
        // Log records may be written from OkHttp's threads, so the list must take concurrent adds.
        List<String> rents = new CopyOnWriteArrayList<>();
        // the rent calls, as the app's HTTP log shows them
        Logger http = Logger.getLogger(OkHttpClient.class.getName());
        // Returns true for records without partialPayment, and for those with it add also returns
        // true, so every record is still logged while rent bodies are captured.
        http.setFilter(record -> !record.getMessage().contains("\"partialPayment\"") || rents.add(record.getMessage()));
        try {
            signIn("parcial@example.com");
            DetailMovieActivity detail = openFromHome("Operación medianoche");
            pick(paymentMethods(detail), R.string.payment_method_agregar_tarjeta_club_cinepolis);
            PaymentAddClubCinepolis club = dialog(detail, PaymentAddClubCinepolis.class);
            ((EditText) shown(club.getDialog()).findViewById(R.id.no_tarjeta_club_cinepolis)).setText("3086123456789012");
            positive(club);
            // Dismissed without paying: only the club card is stored, no rent is sent.
            dialog(detail, PaymentMethodSuccessDialog.class).dismiss();
            // the club card has no points for the whole price: points and another method, then the user backs out
            PayRentDialog methods = paymentMethods(detail);
            pick(methods, R.string.payment_method_tarjeta_club_cinepolis);
            // This row appears when points alone cannot cover the price, offering points plus
            // another method.
            until(() -> text(shown(methods.getDialog()), R.id.text_pts_mas_otro_pago, null));
            // Backing out here must not leave the partial choice applied to later rents.
            methods.dismiss();

            // a later rent, paid by a card alone
            pick(paymentMethods(detail), R.string.payment_method_agregar_tarjeta_credito);
            // The card form is filled with a valid card and sent by the inherited helper.
            addCard(detail);
            View pay = shown(dialog(detail, PaymentMethodSuccessDialog.class).getDialog());
            // Exact Spanish texts of the success dialog after a method is added.
            assertEquals("¡Listo!", ((TextView) pay.findViewById(R.id.title)).getText().toString());
            assertEquals("Tu método de pago se agregó.", ((TextView) pay.findViewById(R.id.message)).getText().toString());
            pay.findViewById(R.id.btn_confirmar_pago).performClick();
            // The error panel shows because billing is unpaid; the rent request was still sent and
            // logged.
            until(() -> pay.findViewById(R.id.content_error).getVisibility() == View.VISIBLE ? true : null);
            // Exactly one rent reached the log: the earlier dismissals sent none.
            assertEquals(1, rents.size());
            // The later card-only rent must not carry the abandoned points choice.
            assertTrue(rents.get(0), rents.get(0).contains("\"partialPayment\":false"));
        } finally {
            // Loggers are global per name, so leaving the filter would capture records in later
            // tests.
            http.setFilter(null);
        }
    }

    @Test
    public void passwordChangedInTheProfileSignsIn() {
        HomeActivity home = signIn("clave@example.com");
        menu(home, R.id.mi_klic);
        MiKlicActivity miKlic = reach(MiKlicActivity.class);
        // The profile entry is found by its label among the Mi Klic options, then its clickable
        // row is clicked.
        click(until(() -> text(miKlic.getWindow().getDecorView(), R.id.name, app().getString(R.string.mi_klic_text_perfil))));
        until(() -> miKlic.<View>findViewById(R.id.btn_cambiar_contraseña)).performClick();
        ChangePasswordDialog change = dialog(miKlic, ChangePasswordDialog.class);
        ((EditText) change.getDialog().findViewById(R.id.contrasena_actual)).setText(PASSWORD);
        ((EditText) change.getDialog().findViewById(R.id.contrasena_nueva)).setText("nueva4567");
        ((EditText) change.getDialog().findViewById(R.id.contrasena_nueva_confirmar)).setText("nueva4567");
        // The current password is the one signIn registered, so the backend accepts the change.
        positive(change);
        // The success dialog uses the platform alert layout, hence android.R.id.message.
        TextView message = shown(dialog(miKlic, SuccessDialogFragment.class).getDialog()).findViewById(android.R.id.message);
        assertEquals(app().getString(R.string.mi_klic_change_password_success), message.getText().toString());
        // The title view is found from the alert's root view and must show the app's name.
        assertEquals(app().getString(R.string.app_name), ((TextView) message.getRootView().findViewById(R.id.alertTitle)).getText().toString());
    }

    @Test
    public void photoTakenWithTheCameraIsTheProfilePicture() throws Exception {
        HomeActivity home = signIn("foto@example.com");
        menu(home, R.id.mi_klic);
        MiKlicActivity miKlic = reach(MiKlicActivity.class);
        click(until(() -> text(miKlic.getWindow().getDecorView(), R.id.name, app().getString(R.string.mi_klic_text_perfil))));
        // the device has a camera app, and the user lets the app use the camera and the storage
        ResolveInfo camera = new ResolveInfo();
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the capture intent resolve, so
        // the app can start it.
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Granted before the tap so the app does not stop at a permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        until(() -> miKlic.<View>findViewById(R.id.camera)).performClick();
        dialog(miKlic, ChangePictureDialog.class).getDialog().findViewById(R.id.label_take_picture).performClick();

        // the camera writes its photo where the app's file provider says, and returns
        Intent capture = until(() -> shadowOf(miKlic).peekNextStartedActivityForResult()).intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI must come from the app's file provider authority.
        assertEquals("com.ia.cinepolisklic.provider", photo.getAuthority());
        // Writes a small 64×48 JPEG under the URI's last path segment in the external Pictures
        // directory, where the camera would have written it.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(new java.io.File(
                app().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers RESULT_OK for the same intent, as the camera app returning would.
        shadowOf(miKlic).receiveResult(capture, Activity.RESULT_OK, null);

        AtomicReference<String> stored = new AtomicReference<>();
        // Each round asks the repository again; errors are ignored, so only a non-empty stored
        // base64 image ends the wait.
        until(() -> {
            Injection.provideImageRepository().getImageProfile(local().getUserId())
                    .subscribe(answer -> stored.set(answer.getImageBase64()), error -> { });
            return stored.get() != null && !stored.get().isEmpty() ? true : null;
        });
    }

    @Test
    public void galleryPickNeedsNoCamera() {
        HomeActivity home = signIn("galeria@example.com");
        menu(home, R.id.mi_klic);
        MiKlicActivity miKlic = reach(MiKlicActivity.class);
        click(until(() -> text(miKlic.getWindow().getDecorView(), R.id.name, app().getString(R.string.mi_klic_text_perfil))));
        // the user lets the app read the storage, not use the camera
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        until(() -> miKlic.<View>findViewById(R.id.camera)).performClick();
        dialog(miKlic, ChangePictureDialog.class).getDialog().findViewById(R.id.label_pick_picture).performClick();
        Intent pick = until(() -> shadowOf(miKlic).peekNextStartedActivityForResult()).intent;
        // The gallery pick starts a GET_CONTENT request rather than the camera.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
    }

    @Test
    public void movieRentedStreamsFromItsDetail() {
        signIn("ver@example.com");
        // Rents through the repository with billing paid only for that call, before the detail is
        // opened.
        rent(1007);
        DetailMovieActivity detail = openFromHome("Operación medianoche");
        // The detail loads the rental asynchronously; play_online only shows once it knows the
        // title is rented.
        until(() -> detail.findViewById(R.id.play_online).isShown() ? true : null);
        detail.findViewById(R.id.play_online).performClick();
        PlayerBranoVexActivity player = reach(PlayerBranoVexActivity.class);
        String url = player.getIntent().getStringExtra("INTENT_URL");
        // The stream URL must point at the stub.url server and name a DASH manifest.
        assertTrue(url, url.startsWith(System.getProperty("stub.url")) && url.endsWith(".mpd"));
        assertEquals("Operación medianoche", ((TextView) player.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void trailerOfATitleNotRentedPlaysFromItsDetail() {
        // Finds the title through the home search, then waits for its detail.
        DetailMovieActivity detail = found(signIn("trailer@example.com"), "cielo", "Cielo de cobre");
        until(() -> detail.findViewById(R.id.btn_play).isShown() ? true : null);
        detail.findViewById(R.id.btn_play).performClick();
        PlayerBranoVexActivity player = reach(PlayerBranoVexActivity.class);
        // The trailer flag tells the player this is not a rented stream.
        assertTrue(player.getIntent().getBooleanExtra("trailer", false));
        String url = player.getIntent().getStringExtra("INTENT_URL");
        assertTrue(url, url.startsWith(System.getProperty("stub.url")) && url.endsWith(".mpd"));
        // Rent-only play buttons stay hidden for a title not rented.
        assertEquals(View.GONE, detail.findViewById(R.id.content_buttons_play).getVisibility());
    }

    @Test
    public void liveEventRentedPlaysItsChannel() {
        signIn("vivo@example.com");
        rent(1012);
        DetailMovieActivity detail = openFromHome("Concierto sinfónico en vivo");
        // Also waits for the button to be enabled, which isShown alone would not ensure.
        until(() -> detail.findViewById(R.id.play_online).isShown() && detail.findViewById(R.id.play_online).isEnabled() ? true : null);
        detail.findViewById(R.id.play_online).performClick();
        // Live events go to the live player instead of the on-demand one.
        PlayerLive player = reach(PlayerLive.class);
        String url = player.getIntent().getStringExtra("INTENT_URL");
        assertTrue(url, url.startsWith(System.getProperty("stub.url")));
    }

    @Test
    public void moreInfoOfALiveEventPlaysItsStreamAsTrailer() {
        signIn("masinfo@example.com");
        DetailMovieActivity detail = openFromHome("Concierto sinfónico en vivo");
        // Waiting for the price button ensures the purchase area is laid out before searching it.
        until(() -> text(detail.getWindow().getDecorView(), R.id.button, "Compra SD $99"));
        // View.NO_ID matches a TextView with no id whose text is the more-info label, inside the
        // purchase buttons area.
        until(() -> text(detail.findViewById(R.id.content_buttons_compra), View.NO_ID, app().getString(R.string.detail_movie_mas_info))).performClick();
        PlayerBranoVexActivity player = reach(PlayerBranoVexActivity.class);
        // The more-info stream is the event's own manifest on the stub.url server, played as a
        // trailer.
        assertEquals(System.getProperty("stub.url") + "/content/concierto-sinfonico-en-vivo/manifest.mpd", player.getIntent().getStringExtra("INTENT_URL"));
        assertTrue(player.getIntent().getBooleanExtra("trailer", false));
    }

    @Test
    public void castButtonStaysHiddenWithNoDevice() {
        // Skipping sign-in reaches the home screen as a guest.
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Waits for the cast item to exist in the toolbar menu, then expects it hidden.
        assertFalse(until(() -> toolbar.getMenu().findItem(R.id.media_route_menu_item)).isVisible());
    }

    @Test
    public void hboHomeShowsItsBannersAndRows() {
        HomeActivity home = signIn("hbo@example.com");
        menu(home, R.id.hbo);
        HomeHBOActivity hbo = reach(HomeHBOActivity.class);
        // Waits for a genre row title and a title in it, both from the HBO catalogue.
        until(() -> text(hbo.getWindow().getDecorView(), R.id.text_title_genero, "Lo mejor de HBO"));
        until(() -> text(hbo.getWindow().getDecorView(), R.id.title_movie, "Tormenta de invierno"));
        // The server error panel stays hidden when the HBO calls succeed.
        assertEquals(View.GONE, hbo.findViewById(R.id.server_error_layout).getVisibility());
    }

    @Test
    public void prizesAndFestivalsListTheTitlesOfEachTab() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        menu(reach(HomeActivity.class), R.id.premios_y_festivales);
        PremiosFestivalesActivity prizes = reach(PremiosFestivalesActivity.class);
        // The search is limited to the view pager, so only titles within its pages count.
        until(() -> text(prizes.findViewById(R.id.viewpager), R.id.title_movie, "El último tren"));
    }

    @Test
    public void aSeasonFoundBySearchListsItsEpisodes() {
        DetailMovieActivity detail = found(signIn("temporada@example.com"), "frontera", "La frontera: Temporada 1");
        // The episode list must show this episode's synopsis.
        until(() -> text(detail.getWindow().getDecorView(), R.id.text_episode_synopsis, "Un autobús llega vacío a la garita."));
    }

    @Test
    public void aSeasonAmongSimilarTitlesListsItsEpisodesToRentNotToPlay() {
        DetailMovieActivity movie = found(signIn("similar@example.com"), "cielo", "Cielo de cobre");
        ((View) until(() -> text(movie.getWindow().getDecorView(), R.id.title_movie, "La frontera: Temporada 1")).getParent())
                .findViewById(R.id.cartel_movie).performClick();
        DetailMovieActivity season = openedDetailOf("La frontera: Temporada 1");
        // The episode row is the synopsis view's parent, used to look up its own buttons.
        View episode = (View) until(() -> text(season.getWindow().getDecorView(), R.id.text_episode_synopsis, "Un autobús llega vacío a la garita.")).getParent();
        // The buy button shows for an episode of a season not rented.
        until(() -> episode.findViewById(R.id.button_episode_buy).isShown() ? true : null);
        // The play row must stay hidden for the same episode.
        assertFalse(episode.findViewById(R.id.linear_episode_play).isShown());
    }

    @Test
    public void advancedSearchByWishOpensATitle() {
        reach(WelcomeActivity.class).findViewById(R.id.btn_saltar).performClick();
        HomeActivity home = reach(HomeActivity.class);
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_busqueda_avanzada));
        SearchAdvancedMovieDialog search = dialog(home, SearchAdvancedMovieDialog.class);
        // This field opens the wishes dialog of the advanced search.
        search.getDialog().findViewById(R.id.momento).performClick();
        WishesDialog wishes = dialog(home, WishesDialog.class);
        ((CheckBox) until(() -> text(shown(wishes.getDialog()), R.id.check_wishe, "Acción"))).setChecked(true);
        positive(wishes);
        TextView found = until(() -> text(shown(search.getDialog()), R.id.text_name_movie, "Operación medianoche"));
        // The results heading shows once the search has answered.
        assertNotNull(text(shown(search.getDialog()), R.id.text_resultado, app().getString(R.string.resultados)));
        click(found);
        // Clicking the result opens that title's detail.
        openedDetailOf("Operación medianoche");
    }

    @Test
    public void ratingFromTheDetailIsSent() {
        signIn("califica@example.com");
        DetailMovieActivity detail = openFromHome("La red oscura");
        until(() -> detail.<View>findViewById(R.id.calif_usuario)).performClick();
        QualifyDialogFragment qualify = dialog(detail, QualifyDialogFragment.class);
        ((RatingBar) qualify.getDialog().findViewById(R.id.rating)).setRating(4);
        qualify.getDialog().findViewById(R.id.btn_aceptar).performClick();
        // The rating call's answer is shown as a snackbar on the detail.
        until(() -> text(detail.getWindow().getDecorView(), R.id.snackbar_text, app().getString(R.string.detail_movie_calificacion_enviada)));
    }

    @Test
    public void logoutFromTheMenuSignsOut() {
        HomeActivity home = signIn("salir@example.com");
        // The close-session button lives in the navigation view's first header.
        View header = ((NavigationView) home.findViewById(R.id.side_menu)).getHeaderView(0);
        // The header fills in after the user data loads, so the button is waited for.
        until(() -> header.findViewById(R.id.cerrar_sesion).getVisibility() == View.VISIBLE ? true : null);
        header.findViewById(R.id.cerrar_sesion).performClick();
        reach(LoginActivity.class);
        // Signing out clears the local session.
        assertFalse(local().isUserLogged());
        // The home screen finishes, so back cannot return to it.
        assertTrue(home.isFinishing());
    }
}
