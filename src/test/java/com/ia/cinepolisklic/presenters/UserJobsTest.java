/*
 * Drives registration, sign-in, the Facebook merge and profile update through their presenters
 * against the servers JobTest starts. Results are read from the recorded views and from the shared
 * local user store. JobTest clears that store before each test, so every signed-in flag checked
 * here comes from the test's own steps. Each test first registers its own email through
 * JobTest.register, which returns the User that a later login or merge sends.
 */
package com.ia.cinepolisklic.presenters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.model.user.UserResponse;
import com.ia.cinepolisklic.presenters.login.LoginContract;
import com.ia.cinepolisklic.presenters.login.LoginPresenter;
import com.ia.cinepolisklic.presenters.profile.UpdateUserDataContract;
import com.ia.cinepolisklic.presenters.profile.UpdateUserDatePresenter;
import com.ia.cinepolisklic.presenters.register.RegisterContract;
import com.ia.cinepolisklic.presenters.register.RegisterPresenter;
import com.ia.cinepolisklic.view.utils.NoConnectivityException;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Register, sign in and profile update, each run by its presenter against the backend stand-in.
 */
public class UserJobsTest extends JobTest {

    @Test
    public void registerThenSignInFromTheWelcomePage() throws InterruptedException {
        // The User that register returns carries the email it was registered with.
        User user = register("registro@example.com");
        assertEquals("registro@example.com", user.getParams().getEmail());

        ViewRecorder view = new ViewRecorder();
        new RegisterPresenter(context(), view.view(RegisterContract.View.class), Injection.provideUserRepository())
                .loginRegisterListener(user);
        // After showLaunchHome the local store holds both the signed-in flag and the device
        // registration, which the next two lines check.
        view.await("showLaunchHome");
        UserLocalRepository local = local();
        assertTrue(local.isUserLogged());
        assertTrue(local.isRegisterDevice());
    }

    @Test
    public void facebookMergeSendsTheFacebookId() throws InterruptedException {
        register("facebook@example.com");
        // Messages published to the okhttp3.OkHttpClient logger are collected here so the test can
        // search them. The list is copy-on-write because publish may run on another thread while
        // the test reads it.
        List<String> sent = new CopyOnWriteArrayList<>();
        Handler log = new Handler() {
            @Override public void publish(LogRecord record) { sent.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        // The handler is attached before any presenter call, so every message from the sign-up and
        // merge below is caught.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
        ViewRecorder view = new ViewRecorder();
        RegisterPresenter presenter = new RegisterPresenter(context(), view.view(RegisterContract.View.class), Injection.provideUserRepository());
        // The Facebook id is handed over first. The token sign-up then ends in
        // showFacebookLoginError, and only after that is the merge sent with the email and
        // password.
        presenter.onSendIdFacebook("fb-77");
        presenter.signUpFacebook("fb-token");
        view.await("showFacebookLoginError");
        presenter.sendUserMerge("facebook@example.com", PASSWORD);
        view.await("showLaunchHome");
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
        // Passes only if some logged message holds the id from onSendIdFacebook as JSON, showing
        // the presenter carried it into a later request.
        assertTrue(sent.stream().anyMatch(body -> body.contains("\"facebookID\":\"fb-77\"")));
    }

    @Test
    public void loginRefusesAWrongPasswordAndKeepsTheRightOne() throws InterruptedException {
        User user = register("login@example.com");
        // Same email as the registered account, but another password.
        User wrong = new User();
        wrong.setHeader(new Header());
        User.Params params = new User.Params();
        params.setEmail("login@example.com");
        params.setPassword("otra-clave");
        wrong.setParams(params);

        ViewRecorder refused = new ViewRecorder();
        new LoginPresenter(context(), refused.view(LoginContract.View.class), Injection.provideUserRepository()).login(wrong);
        refused.await("showLoginError");
        UserLocalRepository local = local();
        // The refused login left the store signed out.
        assertFalse(local.isUserLogged());

        ViewRecorder view = new ViewRecorder();
        new LoginPresenter(context(), view.view(LoginContract.View.class), Injection.provideUserRepository()).login(user);
        view.await("launchHome");
        assertEquals("login@example.com", local.getUserEmail());
        // The name comes from the registration that JobTest.register sends, and the login leaves a
        // non-empty UDID in the store beside it.
        assertEquals("Ana", local.getUserName());
        assertFalse(local.getUDID().isEmpty());
    }

    @Test
    public void withoutNetworkNoCallLeavesAndTheUserIsTold() throws InterruptedException {
        // Registration runs while the network is still up; only the login after the shadowed
        // network is cleared runs offline.
        User user = register("sinred@example.com");
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        ViewRecorder view = new ViewRecorder();
        new LoginPresenter(context(), view.view(LoginContract.View.class), Injection.provideUserRepository()).login(user);
        // The error text is the message of a NoConnectivityException, and the store stays signed
        // out.
        assertEquals(new NoConnectivityException("").getMessage(), view.await("showLoginError")[0]);
        assertFalse(local().isUserLogged());
    }

    @Test
    public void profileUpdateReachesTheServer() throws InterruptedException {
        signIn("perfil@example.com");
        UserLocalRepository local = local();
        ViewRecorder view = new ViewRecorder();
        new UpdateUserDatePresenter(context(), view.view(UpdateUserDataContract.View.class), Injection.provideUserRepository())
                .onSetUserData("Lucía", "Mora");
        view.await("showSuccessUpdate");
        // The local store holds the new names once the update succeeds.
        assertEquals("Lucía", local.getUserName());
        assertEquals("Mora", local.getUserLastName());

        User again = new User();
        again.setHeader(new Header());
        User.Params params = new User.Params();
        params.setEmail("perfil@example.com");
        params.setPassword(PASSWORD);
        again.setParams(params);
        // A fresh login with the same credentials reads the user back from the server, showing the
        // last name was stored there and not only locally.
        UserResponse response = ViewRecorder.first(Injection.provideUserRepository().login(again));
        assertEquals("Mora", response.getResponse().getUserData().getLastName());
    }
}
