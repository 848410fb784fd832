/*
 * Defines the binder calls a client can make on the download service, along with the Stub that the
 * service extends and the Proxy that a remote client receives. A client calls asInterface on the
 * binder it was given: within the same process this returns the service object itself, otherwise a
 * Proxy. The Proxy packs each call into a Parcel headed by the interface descriptor and sends it
 * with its transaction code. The Stub's onTransact checks that descriptor, reads the arguments in
 * the order the Proxy wrote them, calls the matching method and writes the reply. Both sides
 * depend on the same codes and parcel layout.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of the download service, for clients that bind to it.
 */
public interface IVirtuosoService extends IInterface
{
    int state() throws RemoteException;
    void pauseDownloads() throws RemoteException;
    void resumeDownloads() throws RemoteException;
    double getCurrentThroughput() throws RemoteException;
    double getWindowedThroughput() throws RemoteException;
    double getOverallThroughput() throws RemoteException;
    void setTestSettings(Bundle aSettings) throws RemoteException;
    void resetTestSettings() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IVirtuosoService
    {
        private static final String DESCRIPTOR = "com.briridor.virtuososdk.interfaces.IVirtuosoService";
        /**
         * The codes run in consecutive order from state to resetTestSettings; onTransact uses that
         * span as its range check.
         */
        static final int TRANSACTION_state = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_pauseDownloads = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_resumeDownloads = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCurrentThroughput = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getWindowedThroughput = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getOverallThroughput = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setTestSettings = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_resetTestSettings = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub()
        {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVirtuosoService asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            // Non-null only when the binder lives in this process, in which case calls go to the
            // object directly without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVirtuosoService)
            {
                return (IVirtuosoService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Answers the framework's descriptor query before the interface token check below.
            if (code == INTERFACE_TRANSACTION)
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the consecutive span go to Binder, which handles or rejects them.
            if (code < TRANSACTION_state || code > TRANSACTION_resetTestSettings)
            {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token is not this descriptor, before any
            // method runs.
            data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
                case TRANSACTION_state:
                    // Returns directly: a call with a result writes the no-exception marker and
                    // then the value, the order in which the Proxy reads them.
                    int state = state();
                    reply.writeNoException();
                    reply.writeInt(state);
                    return true;
                case TRANSACTION_pauseDownloads:
                    pauseDownloads();
                    // Calls with no result break out to the shared writeNoException below.
                    break;
                case TRANSACTION_resumeDownloads:
                    resumeDownloads();
                    break;
                case TRANSACTION_getCurrentThroughput:
                case TRANSACTION_getWindowedThroughput:
                case TRANSACTION_getOverallThroughput:
                    // One branch serves all three throughput codes and picks the method by code.
                    double value = code == TRANSACTION_getCurrentThroughput ? getCurrentThroughput()
                            : code == TRANSACTION_getWindowedThroughput ? getWindowedThroughput() : getOverallThroughput();
                    reply.writeNoException();
                    reply.writeDouble(value);
                    return true;
                case TRANSACTION_setTestSettings:
                    // Reads first the presence flag the Proxy wrote; 0 means a null Bundle, and
                    // then no bundle data follows.
                    setTestSettings(data.readInt() != 0 ? data.readBundle(getClass().getClassLoader()) : null);
                    break;
                default:
                    // Only TRANSACTION_resetTestSettings gets here, since the range check and the
                    // cases above cover every other code.
                    resetTestSettings();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IVirtuosoService
        {
            private final IBinder binder;

            Proxy(IBinder binder)
            {
                this.binder = binder;
            }

            @Override
            public IBinder asBinder()
            {
                return binder;
            }

            /**
             * Sends one call and returns the reply Parcel, which the caller must read and recycle.
             * The request Parcel is always recycled here, and the reply is recycled too when the
             * call throws.
             */
            private Parcel call(int code, Bundle argument) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only setTestSettings takes an argument; the int flag lets a null Bundle
                    // cross, matching the reader in onTransact.
                    if (code == TRANSACTION_setTestSettings)
                    {
                        data.writeInt(argument != null ? 1 : 0);
                        if (argument != null) data.writeBundle(argument);
                    }
                    // Flags 0 makes the call two-way, so it blocks until the service has replied.
                    binder.transact(code, data, reply, 0);
                    // Rethrows any exception the service wrote into the reply, before a value is
                    // read.
                    reply.readException();
                    return reply;
                }
                catch (RemoteException | RuntimeException e)
                {
                    reply.recycle();
                    throw e;
                }
                finally
                {
                    data.recycle();
                }
            }

            @Override
            public int state() throws RemoteException
            {
                Parcel reply = call(TRANSACTION_state, null);
                // The reply is recycled even if reading it fails.
                try { return reply.readInt(); } finally { reply.recycle(); }
            }

            @Override
            public void pauseDownloads() throws RemoteException
            {
                call(TRANSACTION_pauseDownloads, null).recycle();
            }

            @Override
            public void resumeDownloads() throws RemoteException
            {
                call(TRANSACTION_resumeDownloads, null).recycle();
            }

            private double readDouble(int code) throws RemoteException
            {
                // Shared by the three throughput getters, which differ only in their code.
                Parcel reply = call(code, null);
                try { return reply.readDouble(); } finally { reply.recycle(); }
            }

            @Override
            public double getCurrentThroughput() throws RemoteException
            {
                return readDouble(TRANSACTION_getCurrentThroughput);
            }

            @Override
            public double getWindowedThroughput() throws RemoteException
            {
                return readDouble(TRANSACTION_getWindowedThroughput);
            }

            @Override
            public double getOverallThroughput() throws RemoteException
            {
                return readDouble(TRANSACTION_getOverallThroughput);
            }

            @Override
            public void setTestSettings(Bundle aSettings) throws RemoteException
            {
                call(TRANSACTION_setTestSettings, aSettings).recycle();
            }

            @Override
            public void resetTestSettings() throws RemoteException
            {
                call(TRANSACTION_resetTestSettings, null).recycle();
            }
        }
    }
}
