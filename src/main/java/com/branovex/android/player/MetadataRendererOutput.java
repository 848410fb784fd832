/*
 * Forwards timed metadata from the ExoPlayer metadata renderer to the controller's player
 * listeners as a list of entries. The controller is held weakly, so this output does not keep it
 * alive; once it has been collected, metadata is dropped silently.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class MetadataRendererOutput implements MetadataOutput {

    private WeakReference<PlayerController> playerControllerRef;

    MetadataRendererOutput(@NonNull PlayerController playerController) {
        playerControllerRef = new WeakReference<>(playerController);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        PlayerController playerController = playerControllerRef.get();
        if (playerController != null) {
            if (metadata != null) {

                // Copies the entries out in order, from index 0 to length - 1.
                List<Metadata.Entry> metaData = new ArrayList<>();
                for (int index = 0; index < metadata.length(); index++) {
                    Metadata.Entry entry = metadata.get(index);
                    metaData.add(entry);
                }
                // Metadata with zero entries fires no event.
                if (!metaData.isEmpty()) {
                    playerController.getPlayerListeners().fireMetadata(metaData);
                }
            }
        }
    }
}
