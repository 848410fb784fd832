/*
 * Maps a runnable-type code to a NamedRunnable. RUNNABLE_TYPE lists codes 1 to 6, but get builds a
 * ServiceRunnable from the config name, asset descriptor and implementation only for SERVICE (6).
 * Every other code, including the other five listed, yields null, so callers must check the
 * result.
 */
package com.briridor.virtuososdk.internal.interfaces.concurrent;

public final class RunnableProvider {
    private RunnableProvider() {}

    public static final class RUNNABLE_TYPE {
        public static final int PROGRESS_UPDATER = 1;
        public static final int DOWNLOADER = 2;
        public static final int NOTIFICATION = 3;
        public static final int CHECKER = 4;
        public static final int COMPLETION = 5;
        public static final int SERVICE = 6;

        private RUNNABLE_TYPE() {}
    }

    public static NamedRunnable get(int RunnableType, String configSimpleName, INamedRunnable.AssetDescriptor assetDescriptor, ICNCRunnable impl) {
        switch (RunnableType) {
            case RUNNABLE_TYPE.SERVICE: {
                return new ServiceRunnable(configSimpleName, assetDescriptor, impl);
            }
            default: {
                return null;
            }
        }
    }

}
