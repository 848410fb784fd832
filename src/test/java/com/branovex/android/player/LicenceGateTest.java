/*
 * Checks that, behind the gate PlayerTestSupport sets up, opening content is refused per user. An
 * open for "viewer" reports an error of type 23 and leaves the controller Idle. An open with an
 * empty user id reports type 29. Each open builds a fresh controller that collects errors into one
 * shared list. tearDown clears the stub URL property and takes the gate down.
 */
package com.branovex.android.player;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Bundle;

import com.branovex.android.player.exceptions.BranovexPlayerException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/** Behind the SDK's native licence gate, the registration of each view is its second licence check. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenceGateTest {
    /**
     * Shared by both opens; it is cleared between them so each assertion reads that open's first
     * error.
     */
    private final List<BranovexPlayerException> errors = new ArrayList<>();
    private PlayerController controller;

    @After
    public void tearDown() throws Exception {
        System.clearProperty("stub.url");
        PlayerTestSupport.beforeLicenceGate();
    }

    /**
     * Builds a new controller on each call and keeps it in the field; its content points at the
     * stub server's manifest.
     */
    private void open(String userId) throws Exception {
        controller = new PlayerController(RuntimeEnvironment.getApplication());
        controller.addPlayerListener(new AbstractPlayerListener() {
            @Override
            public void onError(BranovexPlayerException error) {
                errors.add(error);
            }
        });
        Bundle content = new Bundle();
        content.putString("INTENT_URL", StubServers.start() + "/content/cielo-de-cobre/manifest.mpd");
        content.putString("INTENT_USER_ID", userId);
        controller.open(content);
    }

    @Test
    public void theRegistryRefusesTheViewAndTheControllerIsDestroyed() throws Exception {
        PlayerTestSupport.behindLicenceGate(RuntimeEnvironment.getApplication());
        open("viewer");
        PlayerTestSupport.idleUntil(() -> !errors.isEmpty());
        assertEquals(23, errors.get(0).getType());
        assertEquals(PlayerController.State.Idle, controller.getPlayerState());

        errors.clear();
        open("");
        PlayerTestSupport.idleUntil(() -> !errors.isEmpty());
        assertEquals(29, errors.get(0).getType());
    }
}
