package com.ia.cinepolisklic.presenters;

import android.content.Context;

import com.ia.cinepolisklic.Start;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.domain.repository.user.UserLocalRepository;
import com.ia.cinepolisklic.model.user.NewUserRequest;
import com.ia.cinepolisklic.model.user.User;
import com.ia.cinepolisklic.presenters.login.LoginContract;
import com.ia.cinepolisklic.presenters.login.LoginPresenter;
import com.ia.cinepolisklic.presenters.register.RegisterContract;
import com.ia.cinepolisklic.presenters.register.RegisterPresenter;
import com.ia.cinepolisklic.view.models.ValidInfoAccount;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/**
 * A job run by its presenter, through the app's Injection and clients, against the server
 * stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    static final String PASSWORD = "secreto123";

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    /** The host's part at process start, as the start does it. */
    @Before
    public void startHost() throws Exception {
        Start.createProviders(RuntimeEnvironment.getApplication());
    }

    /**
     * The local user store is one instance for the whole run, so each test starts signed out.
     */
    @Before
    public void signOut() {
        local().clearData();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static UserLocalRepository local() {
        return UserInteractor.getUserLocalRepositoryInstance(context());
    }

    /**
     * Registers a new user through the registration form's presenter; returns the user it hands
     * on to sign in.
     */
    static User register(String email) throws InterruptedException {
        NewUserRequest.Params params = new NewUserRequest.Params();
        params.setFirstname("Ana");
        params.setLastname("Ruiz");
        params.setEmail(email);
        params.setPassword(PASSWORD);
        ViewRecorder view = new ViewRecorder();
        new RegisterPresenter(context(), view.view(RegisterContract.View.class), Injection.provideUserRepository())
                .createAccountListener(params, new ValidInfoAccount(PASSWORD, PASSWORD, "3", "Marzo", "1990"), true);
        return (User) view.await("showCreateAccount")[0];
    }

    /**
     * A registered, signed-in user with a device, as the login screen leaves it.
     */
    static void signIn(String email) throws InterruptedException {
        User user = register(email);
        ViewRecorder view = new ViewRecorder();
        new LoginPresenter(context(), view.view(LoginContract.View.class), Injection.provideUserRepository()).login(user);
        view.await("launchHome");
    }
}
