/*
 * Binder IPC glue for a single call, getServer, which returns a string from the HTTP service. A
 * service implements Stub; a client calls asInterface on the IBinder it receives and gets either
 * the Stub itself or a proxy that marshals the call. The descriptor string, which the proxy writes
 * and the stub checks, and the transaction code must match on both sides.
 */
package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An AIDL interface for communicating with the Virtuoso HTTP Service.
 */

public interface IClientHTTPService extends IInterface
{
    /**
     * Used to retrieve the server of the HTTP service
     * @return the server string
     */
    public String getServer() throws RemoteException;

    /**
     *  Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IClientHTTPService
    {
        /**
         * Binder attaches interface
         */
        public Stub()
        {
            // Registers this object under the descriptor, so that queryLocalInterface in the same
            // process finds it and asInterface can skip marshalling.
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IClientHTTPService");
        }

        /**
         * Cast an IBinder object into an IClientHTTPService interface, generating
         * a proxy if needed.
         */
        public static IClientHTTPService asInterface(IBinder obj)
        {
            if (obj==null)
            {
                return null;
            }
            // A non-null local interface means the caller and the service share a process, so the
            // object is returned directly; otherwise calls go through a proxy over the binder.
            IInterface iin = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IClientHTTPService");
            if (iin!=null && iin instanceof IClientHTTPService)
            {
                return ((IClientHTTPService)iin);
            }
            return new ClientHTTPServiceProxy(obj);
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
                    reply.writeString("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    return true;
                }

                case TRANSACTION_getServer:
                {
                    // Throws if the incoming parcel does not start with the token the proxy
                    // writes, which stops calls meant for another interface.
                    data.enforceInterface("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    String result = this.getServer();
                    // The no-exception marker must come before the result because the proxy calls
                    // readException before readString.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Offset from FIRST_CALL_TRANSACTION; the proxy and the stub must use the same value.
         */
        static final int TRANSACTION_getServer = IBinder.FIRST_CALL_TRANSACTION + 0;

        private static class ClientHTTPServiceProxy implements IClientHTTPService
        {
            private IBinder binder;

            ClientHTTPServiceProxy(IBinder binder)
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
            @Override
            public String getServer() throws RemoteException
            {
                // Pooled parcels are always recycled in finally, even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.briridor.virtuososdk.interfaces.IClientHTTPService");
                    // Flags 0 make a blocking call that waits for the service's reply.
                    binder.transact(TRANSACTION_getServer, data, reply, 0);
                    // Rethrows any exception the service side recorded in the reply, before the
                    // result is read.
                    reply.readException();
                    String result = reply.readString();
                    return result;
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
