package com.google.android.gms.cast;

/**
 * Stops zzci through stopSelf() if zzcd is not set when this runs.
 */
final class zzv implements Runnable {
    private final CastRemoteDisplayLocalService zzci;

    zzv(CastRemoteDisplayLocalService service) {
        this.zzci = service;
    }

    @Override
    public final void run() {
        boolean started = this.zzci.zzcd;
        CastRemoteDisplayLocalService.access$4500(this.zzci, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        // Reads zzcd again here rather than reusing started.
        if (!this.zzci.zzcd) {
            CastRemoteDisplayLocalService.access$4800(this.zzci, "The local service has not been been started, stopping it");
            this.zzci.stopSelf();
        }

    }
}
