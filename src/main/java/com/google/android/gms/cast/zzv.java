/*
 * A Runnable that keeps a reference to the service. When it runs, it reads the service's zzcd flag
 * and passes a message holding that flag to access$4500. If the flag is still false, it passes a
 * second message to access$4800 before calling stopSelf.
 */
package com.google.android.gms.cast;

/**
 * Stops service through stopSelf() if zzcd is not set when this runs.
 */
final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService service;

    zzv(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean started = this.service.zzcd;
        CastRemoteDisplayLocalService.access$4500(this.service, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        // The flag is read again here instead of reusing started.
        if (!this.service.zzcd) {
            CastRemoteDisplayLocalService.access$4800(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }

    }
}
