package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An AIDL interface is defined to be used to pass an implementation of the IVirtuosoBackplaneCallback interface
 * from a client of the Backplane to the Backplane itself.
 */

public interface IVirtuosoBackplaneCallback extends IInterface
{
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVirtuosoBackplaneCallback
    {
        /**
         * Binder attaches interface
         */
        public Stub()
        {
            // The descriptor must match the one used in asInterface and by the remote side.
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
        }

        /**
         * Cast an IBinder object into an IVirtuosoBackplaneCallback interface, generating
         * a proxy if needed.
         */
        public static IVirtuosoBackplaneCallback asInterface(IBinder obj)
        {
            if (obj==null)
            {
                return null;
            }
            // An in-process caller gets the local object itself rather than a proxy.
            IInterface iin = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
            if (iin!=null && iin instanceof IVirtuosoBackplaneCallback)
            {
                return ((IVirtuosoBackplaneCallback)iin);
            }
            // The proxy only carries the binder. The interface declares no methods, so there is
            // nothing to forward.
            return new BackplaneCallbackProxy(obj);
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
                    // The only transaction handled is the interface query, answered with the
                    // descriptor.
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoBackplaneCallback");
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class BackplaneCallbackProxy implements IVirtuosoBackplaneCallback
        {
            private IBinder binder;

            BackplaneCallbackProxy(IBinder binder)
            {
                this.binder = binder;
            }
            public IBinder asBinder()
            {
                return binder;
            }
        }
    }
}
