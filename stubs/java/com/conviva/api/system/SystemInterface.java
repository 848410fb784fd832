package com.conviva.api.system;

/** Stand-in for Conviva's SystemInterface (not served): the platform services a client runs on. */
public final class SystemInterface {
    public final ILoggingInterface logging;
    public final IMetadataInterface metadata;

    public SystemInterface(ITimeInterface time, ITimerInterface timer, IHttpInterface http, IStorageInterface storage,
                           IMetadataInterface metadata, ILoggingInterface logging, IGraphicalInterface graphical) {
        this.metadata = metadata;
        this.logging = logging;
    }

    /** Stand-in for Conviva's ITimeInterface: the wall clock. */
    public interface ITimeInterface {
    }

    /** Stand-in for Conviva's ITimerInterface: periodic tasks (none are run here). */
    public interface ITimerInterface {
    }

    /** Stand-in for Conviva's IHttpInterface: requests to the backend (none exists here). */
    public interface IHttpInterface {
    }

    /** Stand-in for Conviva's IStorageInterface: persisted client ids (none are kept here). */
    public interface IStorageInterface {
    }

    /** Stand-in for Conviva's IMetadataInterface: the device a session runs on. */
    public interface IMetadataInterface {
        String getDeviceModel();
    }

    /** Stand-in for Conviva's ILoggingInterface: where the client logs. */
    public interface ILoggingInterface {
        void consoleLog(String message);
    }

    /** Stand-in for Conviva's IGraphicalInterface: the screen (not used here). */
    public interface IGraphicalInterface {
    }
}
