package com.briridor.virtuososdk.interfaces;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * An AIDL interface is defined to be used to pass an implementation of the IVirtuosoEngineCallback interface
 * from a client of the Engine to the Engine itself.
 */

public interface IVirtuosoEngineCallback extends IInterface
{

    /**
     * Local-side IPC implementation stub class.
     */
    abstract public static class Stub extends Binder implements IVirtuosoEngineCallback
    {
        /**
         * Binder attaches interface
         */
        public Stub()
        {
            // The descriptor must match the one used in asInterface and by the remote side.
            attachInterface(this, "com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
        }

        /**
         * Cast an IBinder object into an IVirtuosoEngineCallback interface, generating
         * a proxy if needed.
         */
        public static IVirtuosoEngineCallback asInterface(IBinder obj)
        {
            if (obj==null)
            {
                return null;
            }
            // An in-process caller gets the local object itself.
            IInterface iin = obj.queryLocalInterface("com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
            if (iin!=null && iin instanceof IVirtuosoEngineCallback)
            {
                return ((IVirtuosoEngineCallback)iin);
            }
            // The proxy only holds the binder. The interface declares no methods to forward.
            return new EngineCallbackProxy(obj);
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
                    // The interface query is the only transaction answered here. Every other code
                    // goes to Binder's default handling.
                    reply.writeString("com.briridor.virtuososdk.interfaces.IVirtuosoEngineCallback");
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class EngineCallbackProxy implements IVirtuosoEngineCallback
        {
            private IBinder binder;

            EngineCallbackProxy(IBinder binder)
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
