/*
 * Starts the player activity with an intent that carries a manifest address on the server from
 * StubServers.start() and the movie's metadata, including a JSON info_movie. It then steps the
 * main looper until the progress bar stops being visible or a round limit is reached. It expects
 * the bar gone, the player controller Idle, and a BranovexPlayerException log that holds both
 * INIT_ERROR and the licence message.
 */
package com.ia.cinepolisklic.view.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.branovex.android.player.PlayerController;
import com.ia.cinepolisklic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

/** The movie player screen, started by the app's own application, stops at the SDK's licence gate. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Test
    public void aMovieRunsTheSdkToItsLicenceGateAndTheScreenShowsTheError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerBranoVexActivity.class)
                .putExtra("INTENT_URL", StubServers.start() + "/content/cielo-de-cobre/manifest.mpd")
                .putExtra("title", "Cielo de cobre").putExtra("media_id", "1002").putExtra("file_id", "1002")
                .putExtra("genero", "Drama").putExtra("sub_genero", "Familiar")
                .putExtra("info_movie", "{\"MediaID\":\"1002\",\"MediaName\":\"Cielo de cobre\",\"FileID\":\"1002\","
                        + "\"NetworkId\":\"klic\",\"Tags\":{\"Distribuidor\":\"Andes Films\"},"
                        + "\"Metas\":{\"Slug\":\"cielo-de-cobre\",\"Duracion\":\"01:37:00\"}}");
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // player starts loading from the intent before the wait loop below.
        PlayerBranoVexActivity activity = Robolectric.buildActivity(PlayerBranoVexActivity.class, intent).setup().get();
        View loading = activity.findViewById(R.id.progress_bar);
        // At most 200 rounds: each moves the paused main looper 50 ms ahead (about 10 s in all)
        // and sleeps 5 ms of real time so work on other threads can post back; the loop ends early
        // once the bar is no longer VISIBLE.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }

        // The loading indicator stops on the fatal error while the player stays idle.
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(PlayerController.State.Idle, activity.playerView.getPlayerController().getPlayerState());
        // ShadowLog keeps the android.util.Log calls made during the test; the check passes if any
        // single entry under this tag holds both texts.
        assertTrue(ShadowLog.getLogsForTag("BranovexPlayerException").stream()
                .anyMatch(log -> log.msg.contains("[INIT_ERROR]") && log.msg.contains("Invalid license!")));
    }
}
