package com.google.android.gms.cast;

/**
 * Holds flag from construction and hands it to access$5200 on each run.
 */
final class zzx implements Runnable {
    private final CastRemoteDisplayLocalService service;
    private final boolean flag;

    zzx(CastRemoteDisplayLocalService service, boolean flag) {
        this.service = service;
        this.flag = flag;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.access$5200(this.service, this.flag);
    }
}
