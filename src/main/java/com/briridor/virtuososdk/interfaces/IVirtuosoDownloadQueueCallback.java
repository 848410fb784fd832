/*
 * Binder IPC glue that lets the queue report segment completion back to a client. The client
 * implements Stub and hands over its binder, and the queue side wraps that binder with asInterface
 * to get a proxy. There are two calls: segmentCompleteMin with plain progress fields, and
 * segmentComplete with a whole IIdentifier that may be null. The proxy writes each call's
 * arguments in the same order the stub reads them, so changing one side without the other misreads
 * every later field.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.briridor.virtuososdk.client.IIdentifier;

/**
 * An AIDL interface is defined to be used to pass an implementation of the IVirtuosoDownloadQueueCallback interface
 * from a client of the Fragment Download Queue to the Fragment Download Queue itself, so the client receives
 * segment completion callbacks.
 */

public interface IVirtuosoDownloadQueueCallback extends IInterface
{
    /**
     * Sends progress as separate primitive values rather than as a parcelled IIdentifier.
     */
    public void segmentCompleteMin(String uuid, int errorOrdinal, double expected, double current, int fragsComplete) throws RemoteException;
    /**
     * aFile may be null; the wire format carries a flag for that case.
     */
    public void segmentComplete(IIdentifier aFile) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVirtuosoDownloadQueueCallback
    {
        /**
         * Binder attaches interface
         */
        public Stub()
        {
            // Registers this object under the descriptor so queryLocalInterface in the same
            // process returns it.
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
        }

        /**
         * Cast an IBinder object into an IVirtuosoDownloadQueueCallback interface, generating
         * a proxy if needed.
         */
        public static IVirtuosoDownloadQueueCallback asInterface(IBinder obj)
        {
            if (obj==null)
            {
                return null;
            }
            // Found locally means the callback lives in the caller's process and is called
            // directly; otherwise a proxy marshals each call.
            IInterface iin = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
            if (iin!=null && iin instanceof IVirtuosoDownloadQueueCallback)
            {
                return ((IVirtuosoDownloadQueueCallback)iin);
            }
            return new DownloadQueueCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    return true;
                }
                case TRANSACTION_segmentCompleteMin:
                {
                    // Rejects parcels that lack this interface's token, which the proxy writes
                    // first.
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");

                    // Reads in the order string, int, double, double, int, mirroring the writes in
                    // the proxy's segmentCompleteMin.
                    String uuid = data.readString();
                    int errorOrdinal = data.readInt();
                    double expected = data.readDouble();
                    double current = data.readDouble();
                    int fragsComplete = data.readInt();

                    this.segmentCompleteMin(uuid, errorOrdinal, expected, current, fragsComplete);
                    // Lets the proxy's readException return normally; this call sends no result.
                    reply.writeNoException();

                    return true;
                }
                case TRANSACTION_segmentComplete:
                {
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    IIdentifier aFile;
                    // A leading int tells whether an IIdentifier follows. Non-zero means its
                    // fields come next and are read through CREATOR; zero means the caller passed
                    // null.
                    if (0!=data.readInt())
                    {
                        aFile = IIdentifier.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        aFile = null;
                    }

                    this.segmentComplete(aFile);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Offsets from FIRST_CALL_TRANSACTION that must be the same in the sending and the
         * receiving process, or calls reach the wrong branch.
         */
        static final int TRANSACTION_segmentCompleteMin = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_segmentComplete = IBinder.FIRST_CALL_TRANSACTION + 1;

        private static class DownloadQueueCallbackProxy implements IVirtuosoDownloadQueueCallback
        {
            private IBinder binder;

            DownloadQueueCallbackProxy(IBinder binder)
            {
                this.binder = binder;
            }
            public IBinder asBinder()
            {
                return binder;
            }

            /**
             * Interface method implementations.
             */
            public void segmentCompleteMin(String uuid, int errorOrdinal, double expected, double current, int fragsComplete) throws RemoteException
            {
                // Both parcels come from the pool and are recycled in finally whatever happens.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    data.writeString(uuid);
                    data.writeInt(errorOrdinal);
                    data.writeDouble(expected);
                    data.writeDouble(current);
                    data.writeInt(fragsComplete);

                    // Flags 0 block the calling thread until the client's callback has run and
                    // replied.
                    binder.transact(TRANSACTION_segmentCompleteMin, data, reply, 0);
                    // Rethrows any exception the receiving side recorded in the reply.
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void segmentComplete(IIdentifier aFile) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IVirtuosoDownloadQueueCallback");
                    // Writes the presence flag before the parcelable, mirroring the stub's read;
                    // null is sent as a lone 0.
                    if (aFile!=null)
                    {
                        data.writeInt(1);
                        aFile.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Uses the second transaction code, so the stub takes the IIdentifier branch.
                    binder.transact(TRANSACTION_segmentComplete, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
