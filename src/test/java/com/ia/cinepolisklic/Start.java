package com.ia.cinepolisklic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServers;

/**
 * The start: runs the server stand-ins, then has Robolectric (the host here) create the
 * application and the manifest's content providers and launch its launcher activity. It lets the
 * app's own timers and navigation run, starting each activity the app asks for as Android would,
 * and prints the screen reached with its visible text. It does the host's part and no more.
 */
public class Start {

    /** Seconds the app may stay on one screen before the start reports it. */
    static final long SETTLE_SECONDS = Long.getLong("start.settle", 12);

    private static Path storage;

    /**
     * The host's part at process start, before the first activity: creates every content provider
     * that the app's manifest declares, with its provider info, as Android does (Robolectric
     * creates one only when a content resolver first asks for it). Tests start the app with it too.
     */
    public static void createProviders(Application app) throws Exception {
        // Robolectric keeps one process (its static state) for a whole run but gives each test new
        // folders; the device keeps one external storage for the run, as providers keep its paths
        if (storage == null) {
            storage = Files.createTempDirectory("external-files");
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        PackageManager packages = app.getPackageManager();
        for (ProviderInfo provider : packages.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    private static final Map<String, Service> services = new HashMap<>();
    private static Application host;

    /**
     * The host's part while the app runs: creates each service the app asks for once, and hands it
     * each start. Tests run the app's services with it too.
     */
    public static void startRequestedServices(Application app) {
        if (app != host) {
            services.clear();
            host = app;
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue; // another package's, such as Google Play services' advertising id
            }
            Service service = services.get(intent.getComponent().getClassName());
            if (service == null) {
                try {
                    Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    service = Robolectric.buildService(cls, intent).create().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(intent.getComponent().getClassName(), service);
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
            }
            service.onStartCommand(intent, 0, 1);
        }
    }

    public static void main(String[] args) {
        System.out.println("server stand-ins: " + StubServers.start());
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {

        private ActivityController<? extends Activity> current;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            createProviders(app);
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle(app);
            // a user's taps, in turn, on the views that show these texts (start.tap=Saltar,...)
            for (String tap : System.getProperty("start.tap", "").split(",")) {
                if (!tap.isEmpty()) {
                    View view = find(current.get().getWindow().getDecorView(), tap);
                    System.out.println(view == null ? "nothing shows: " + tap : "tap: " + tap);
                    if (view != null) {
                        view.performClick();
                        settle(app);
                    }
                }
            }
            Activity screen = current.get();
            System.out.println("screen: " + screen.getClass().getName());
            print(screen.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView());
            }
        }

        private void settle(Application app) throws Exception {
            long settled = System.currentTimeMillis() + SETTLE_SECONDS * 1000;
            while (System.currentTimeMillis() < settled) {
                shadowOf(Looper.getMainLooper()).idle();
                startRequestedServices(app);
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    System.out.println("opens outside the app: " + next);
                } else if (next != null) {
                    launch(next);
                    settled = System.currentTimeMillis() + SETTLE_SECONDS * 1000;
                }
                Thread.sleep(50);
            }
        }

        private static View find(View view, String text) {
            if (view.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return view;
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private void launch(Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> previous = current;
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup();
            if (previous != null) {
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
            }
        }

        private static void print(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
