package com.google.android.gms.cast;

/**
 * Holds zzco from construction and hands it to access$5200 on each run.
 */
final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService zzci;
    private final boolean zzco;

    zzx(CastRemoteDisplayLocalService service, boolean flag) {
        this.zzci = service;
        this.zzco = flag;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5200(this.zzci, this.zzco);
    }
}
