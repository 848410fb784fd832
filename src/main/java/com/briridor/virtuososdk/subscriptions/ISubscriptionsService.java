/*
 * Defines a Binder IPC contract with a single call, willQueueIdentifier, which takes an
 * IIdentifier and returns an IIdentifier or null. The service side extends Stub and implements the
 * method; onTransact unpacks the incoming Parcel, calls it and writes the reply. Callers get an
 * object from asInterface: in the same process it is the stub itself, and across processes it is a
 * ServiceProxy that packs arguments, sends a synchronous transaction and unpacks the reply. A
 * nullable Parcelable is sent as an int flag (1 present, 0 null), followed by the object when
 * present. Both sides must agree on the descriptor and the transaction code.
 */
package com.briridor.virtuososdk.subscriptions;

public interface ISubscriptionsService extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public abstract static class Stub extends android.os.Binder implements com.briridor.virtuososdk.subscriptions.ISubscriptionsService
    {
        /**
         * The descriptor serves both as the key that queryLocalInterface looks up and as the token
         * that enforceInterface checks. The proxy writes this same string, so changing it breaks
         * calls between peers built with different values.
         */
        private static final java.lang.String DESCRIPTOR = "com.briridor.virtuososdk.subscriptions.ISubscriptionsService";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering this object under the descriptor lets asInterface hand back the stub
            // directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.briridor.virtuososdk.subscriptions.ISubscriptionsService interface,
         * generating a proxy if needed.
         */
        public static com.briridor.virtuososdk.subscriptions.ISubscriptionsService asInterface(android.os.IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local interface found under the descriptor means caller and service share a
            // process, so calls skip Parcel packing. Any other binder is wrapped in a proxy.
            if (((iin != null) && (iin instanceof com.briridor.virtuososdk.subscriptions.ISubscriptionsService)))
            {
                return ((com.briridor.virtuososdk.subscriptions.ISubscriptionsService)iin);
            }
            return new com.briridor.virtuososdk.subscriptions.ISubscriptionsService.Stub.ServiceProxy(obj);
        }

        @Override public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code)
            {
                // This system-defined code is answered with the descriptor, so a client can ask
                // which interface the binder implements.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_willQueueIdentifier:
                {
                    // Rejects parcels whose leading interface token does not match the descriptor,
                    // before any argument is read.
                    data.enforceInterface(descriptor);
                    com.briridor.virtuososdk.client.IIdentifier _arg0;
                    // A leading 0 marks a null argument; any other value means a serialized
                    // IIdentifier follows.
                    if ((0 != data.readInt()))
                    {
                        _arg0 = com.briridor.virtuososdk.client.IIdentifier.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        _arg0 = null;
                    }
                    com.briridor.virtuososdk.client.IIdentifier _result = this.willQueueIdentifier(_arg0);
                    reply.writeNoException();
                    // The result uses the same flag convention. Write flag 1 is the standard
                    // PARCELABLE_WRITE_RETURN_VALUE marker for return values.
                    if ((_result != null))
                    {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 1);
                    }
                    else
                    {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                {
                    // Codes this interface does not define fall through to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class ServiceProxy implements com.briridor.virtuososdk.subscriptions.ISubscriptionsService
        {
            private android.os.IBinder remote;

            ServiceProxy(android.os.IBinder remote)
            {
                this.remote = remote;
            }

            @Override public android.os.IBinder asBinder()
            {
                return remote;
            }

            @Override public com.briridor.virtuososdk.client.IIdentifier willQueueIdentifier(com.briridor.virtuososdk.client.IIdentifier aVirtuosoIdentifier) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                com.briridor.virtuososdk.client.IIdentifier _result;
                try
                {
                    // The token must be written first, because the stub's enforceInterface reads
                    // it before the argument flag.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((aVirtuosoIdentifier != null))
                    {
                        _data.writeInt(1);
                        aVirtuosoIdentifier.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call that waits for the reply Parcel.
                    remote.transact(Stub.TRANSACTION_willQueueIdentifier, _data, _reply, 0);
                    // Rethrows any exception the service side recorded, before the result flag is
                    // read.
                    _reply.readException();
                    if ((0 != _reply.readInt()))
                    {
                        _result = com.briridor.virtuososdk.client.IIdentifier.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                }
                finally
                {
                    // Both pooled Parcels go back to the pool even when transact or unpacking
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * The only method takes the first call code. Both sides compare against this constant, so
         * it must not change while peers exist.
         */
        static final int TRANSACTION_willQueueIdentifier = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public com.briridor.virtuososdk.client.IIdentifier willQueueIdentifier(com.briridor.virtuososdk.client.IIdentifier aVirtuosoIdentifier) throws android.os.RemoteException;
}
