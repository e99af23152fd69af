// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the result receiver's binder interface).
package app.parcel;

import android.os.IInterface;

/**
 * Marks binder objects for result receivers; it declares nothing beyond asBinder from IInterface.
 */
public interface ResultReceiverInterface extends IInterface {
}
