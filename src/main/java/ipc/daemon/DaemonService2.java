/*
 * Binder interface with a single call that returns a name string across processes. Stub is the
 * service-side base class: its constructor registers it under the descriptor so that callers in
 * the same process get the object itself. Its onTransact answers code 1 by calling the subclass's
 * getName and writing that string into the reply.
 */
package ipc.daemon;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DaemonService2 extends IInterface {
    String getName() throws RemoteException;

    abstract class Stub extends Binder implements DaemonService2 {
        private static final String DESCRIPTOR = "com.ralrazo.IDaemonService";
        static final int TRANSACTION_getName = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getName:
                    // Throws if the incoming parcel's interface token differs from DESCRIPTOR, so
                    // clients must write this same token first.
                    data.enforceInterface(DESCRIPTOR);
                    String name = getName();
                    reply.writeNoException();
                    reply.writeString(name);
                    return true;
                // Answers the framework's descriptor query so remote callers can check which
                // interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
