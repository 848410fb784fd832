package com.briridor.virtuososdk.client.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.briridor.virtuososdk.client.Virtuoso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A push message from Amazon Device Messaging asks the engine to sync. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void admMessageWithADownloadBecomesASyncBroadcastToTheServiceStarter() {
        Application app = RuntimeEnvironment.getApplication();
        new Virtuoso(app);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearStartedServices();
        Intent message = new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("download_available", "asset-1").putExtra("unrelated", "x");
        new ADMReceiver().onReceive(app, message);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ADMService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(ADMService.class, started).handleIntent();

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent sync = broadcasts.get(broadcasts.size() - 1);
        assertEquals("virtuoso.intent.action.BACKPLANE_SYNC_DEVICE", sync.getAction());
        assertEquals("com.ia.cinepolisklic.briridor.SDKDemoServiceStarter", sync.getComponent().getClassName());
        assertEquals("asset-1", sync.getStringExtra("download_available"));
        assertEquals("amazon", sync.getStringExtra("push_service_type"));
    }
}
