// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the remote result receiver).
package app.parcel;

import android.os.IBinder;

/**
 * Wraps a binder from another process as a ResultReceiverInterface. It declares no calls of its
 * own.
 */
public final class ResultProxy implements ResultReceiverInterface {
    public final IBinder remote;

    public ResultProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        // Hands back the wrapped remote binder unchanged.
        return this.remote;
    }
}
