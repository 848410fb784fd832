package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.R;
import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.paymentmethod.RentMovieRequest;
import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.view.activitys.DetailMovieActivity;
import com.ia.cinepolisklic.view.activitys.HomeActivity;
import com.ia.cinepolisklic.view.activitys.LoginActivity;
import com.ia.cinepolisklic.view.activitys.WelcomeActivity;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.ConfirmMovieDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PayRentDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentAddCardCreditDialog;
import com.ia.cinepolisklic.view.dialogs.paymentmethods.PaymentMethodSuccessDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import stubserver.Backend;
import stubserver.StubServers;

/**
 * A screen reached from the launcher through the app's own navigation, against the server
 * stand-ins. Robolectric is the host: the start's host step creates the manifest's providers, as
 * Android does at start, and the test starts each activity that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    static final String PASSWORD = "secreto123";

    private ActivityController<? extends Activity> current;

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @Before
    public void startHost() throws Exception {
        Start.createProviders(app());
        local().clearData();
    }

    static KlicApplication app() {
        return (KlicApplication) RuntimeEnvironment.getApplication();
    }

    /** A user that the backend stand-in knows, made through the app's own user repository. */
    static void register(String email) {
        NewUserRequest.Params params = new NewUserRequest.Params();
        params.setFirstname("Ana");
        params.setLastname("Ruiz");
        params.setEmail(email);
        params.setPassword(PASSWORD);
        NewUserRequest request = new NewUserRequest();
        request.setHeader(new Header());
        request.setParams(params);
        AtomicReference<Object> answer = new AtomicReference<>();
        Injection.provideUserRepository().newUser(request).subscribe(answer::set, answer::set);
        until(answer::get);
    }

    /** The names of the stand-in's titles whose field has the value given, from its data file. */
    static List<String> titles(String field, String value) {
        List<String> names = new ArrayList<>();
        try (Reader data = Files.newBufferedReader(Paths.get("stubs/data/catalogue.json"))) {
            for (JsonElement title : new JsonParser().parse(data).getAsJsonObject().getAsJsonArray("titles")) {
                if (title.getAsJsonObject().has(field) && value.equals(title.getAsJsonObject().get(field).getAsString())) {
                    names.add(title.getAsJsonObject().get("name").getAsString());
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return names;
    }

    static UserLocalRepository local() {
        return UserInteractor.getUserLocalRepositoryInstance(app());
    }

    /**
     * Registers the user at the backend, then signs in from the welcome screen.
     */
    HomeActivity signIn(String email) {
        register(email);
        reach(WelcomeActivity.class).findViewById(R.id.btn_sign_in).performClick();
        LoginActivity login = reach(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_intro).performClick();
        HomeActivity home = reach(HomeActivity.class);
        assertFalse(local().getUserId().isEmpty());
        return home;
    }

    /** Rents the title for the user signed in, with billing set to paid by this test alone. */
    static void rent(int mediaId) {
        RentMovieRequest request = new RentMovieRequest();
        RentMovieRequest.Params params = new RentMovieRequest.Params();
        params.setUserId(Integer.parseInt(local().getUserId()));
        params.setiMedia(mediaId);
        request.setHeader(new Header());
        request.setParams(params);
        Backend.paid = true;
        try {
            AtomicReference<Object> answer = new AtomicReference<>();
            Injection.providePaymentMethodRepository().rentMovie(request).subscribe(answer::set, answer::set);
            until(answer::get);
        } finally {
            Backend.paid = false;
        }
    }

    /** The detail of a title of the home screen's first rows, opened from its poster. */
    DetailMovieActivity openFromHome(String title) {
        HomeActivity home = reach(HomeActivity.class);
        ((View) until(() -> text(home.getWindow().getDecorView(), R.id.title_movie, title)).getParent())
                .findViewById(R.id.cartel_movie).performClick();
        return openedDetailOf(title);
    }

    DetailMovieActivity openedDetailOf(String title) {
        DetailMovieActivity detail = reach(DetailMovieActivity.class);
        until(() -> text(detail.getWindow().getDecorView(), R.id.text_title, title));
        return detail;
    }

    /** The dialog of the type given, once the screen shows it. */
    static <D extends DialogFragment> D dialog(AppCompatActivity screen, Class<D> type) {
        return until(() -> {
            D dialog = type.cast(screen.getSupportFragmentManager().findFragmentByTag(type.getName()));
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog : null;
        });
    }

    /** Fills the card form that the screen shows with a valid card, and sends it. */
    static void addCard(AppCompatActivity screen) {
        PaymentAddCardCreditDialog card = dialog(screen, PaymentAddCardCreditDialog.class);
        View form = card.getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.titular)).setText("Ana Ruiz");
        ((EditText) form.findViewById(R.id.numero_tarjeta)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.fecha_vencimiento_mes)).setText("12");
        ((EditText) form.findViewById(R.id.fecha_vencimiento_ano)).setText("40");
        ((EditText) form.findViewById(R.id.cvc)).setText("123");
        ((MaterialDialog) card.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Confirms the title, adds a card as the payment method and pays: billing refuses. */
    static void payUnpaid(AppCompatActivity screen) {
        ((MaterialDialog) dialog(screen, ConfirmMovieDialog.class).getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        PayRentDialog methods = dialog(screen, PayRentDialog.class);
        // the first method is the card; the user has none yet, so it is one to add
        click(until(() -> text(methods.getDialog().getWindow().getDecorView(), R.id.name, null)));
        addCard(screen);
        View pay = dialog(screen, PaymentMethodSuccessDialog.class).getDialog().getWindow().getDecorView();
        pay.findViewById(R.id.btn_confirmar_pago).performClick();
        until(() -> pay.findViewById(R.id.content_error).getVisibility() == View.VISIBLE ? true : null);
        // billing refused the transaction: not an error of the call itself
        assertEquals(app().getString(R.string.payment_method_error_transaccion, ""),
                ((TextView) pay.findViewById(R.id.text_error)).getText().toString());
    }

    /** Clicks the row that holds the view. */
    static void click(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown view with the id given and, unless null, the text given. */
    static TextView text(View root, int id, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id && root instanceof TextView
                && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void launch(Intent intent) {
        try {
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From the launcher, runs the app until the screen shown is of the type given, starting each
     * activity it asks for.
     */
    <A extends Activity> A reach(Class<A> type) {
        if (current == null) {
            launch(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        }
        return until(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
            }
            return type.isInstance(current.get()) ? type.cast(current.get()) : null;
        });
    }

    /** Runs the main thread, where the app's calls answer, until the probe gives something. */
    static <T> T until(Supplier<T> probe) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = probe.get();
            if (found != null) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
        return null;
    }
}
