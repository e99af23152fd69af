// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the local result receiver binder).
package app.parcel;

import android.os.Binder;
import android.os.IBinder;

/**
 * The local binder that belongs to one ResultParcel.
 */
public final class ResultStub extends Binder implements ResultReceiverInterface {
    /**
     * The first transaction code that Binder allows for user calls.
     */
    public static final int TRANSACTION_SEND = IBinder.FIRST_CALL_TRANSACTION;

    public final ResultParcel owner;

    public ResultStub(ResultParcel owner) {
        this.owner = owner;
        // Registers this object under the descriptor string, so a same-process queryLocalInterface
        // with that descriptor gets this object rather than a proxy.
        attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
