/*
 * Parcelable that carries a result-receiver binder between processes. Reading from a parcel uses
 * the binder's local interface when it implements ResultReceiverInterface, and otherwise wraps the
 * binder in a ResultProxy. Writing creates a ResultStub around this object when no receiver exists
 * yet and writes that stub's binder.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class ResultParcel implements Parcelable {

    public static final Parcelable.Creator<ResultParcel> CREATOR = new ResultParcelCreator();

    public ResultReceiverInterface receiver;

    public ResultParcel(Parcel parcel) {
        int transactionCode = ResultStub.TRANSACTION_SEND;
        IBinder binder = parcel.readStrongBinder();
        ResultReceiverInterface result = null;

        // A null binder in the parcel leaves receiver null.
        if (binder != null) {
            IInterface iface = binder.queryLocalInterface("android.support.v4.os.IResultReceiver");

            if (iface != null && iface instanceof ResultReceiverInterface) {
                result = (ResultReceiverInterface) iface;
            }
            else {
                result = new ResultProxy(binder);
            }
        }

        receiver = result;
    }

    public void onReceiveResult(int resultCode, Bundle resultData) {}

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Synchronizing means concurrent writes create at most one stub, and every write sends the
        // same binder.
        synchronized(this) {
            if (this.receiver == null) {
                this.receiver = new ResultStub(this);
            }

            out.writeStrongBinder(this.receiver.asBinder());
        }
    }
}
