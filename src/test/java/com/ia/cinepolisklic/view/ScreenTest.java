package com.ia.cinepolisklic.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;
import com.ia.cinepolisklic.KlicApplication;
import com.ia.cinepolisklic.data.Injection;
import com.ia.cinepolisklic.domain.interactor.UserInteractor;
import com.ia.cinepolisklic.model.Header;
import com.ia.cinepolisklic.model.user.NewUserRequest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubserver.StubServers;

/**
 * A screen opened as the app opens it, against the server stand-ins. Robolectric is the host: it
 * creates the manifest's Facebook provider, as Android does at start, and starts each activity
 * that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    @BeforeClass
    public static void startServers() {
        StubServers.start();
    }

    @Before
    public void startHost() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.ia.cinepolisklic.FacebookInitProvider");
        UserInteractor.getUserLocalRepositoryInstance(app()).clearData();
    }

    static final String PASSWORD = "secreto123";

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
        AtomicBoolean done = new AtomicBoolean();
        Injection.provideUserRepository().newUser(request).subscribe(answer -> done.set(true));
        waitFor(done::get);
    }

    static KlicApplication app() {
        return (KlicApplication) RuntimeEnvironment.getApplication();
    }

    static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <A extends Activity> A open(Class<A> type) {
        return open(type, new Intent(app(), type));
    }

    /** Opens the activity that the app started last, which must be of the given type. */
    static <A extends Activity> A follow(Class<A> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("started " + next.getComponent().getClassName());
        }
        return open(type, next);
    }

    /** Runs the main thread until the condition holds, while the app's calls come back. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
