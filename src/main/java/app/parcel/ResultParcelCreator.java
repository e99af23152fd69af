// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the result receiver's parcel creator).
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ResultParcel objects through their Parcel constructor and makes typed arrays for
 * Android's parcel machinery.
 */
public final class ResultParcelCreator implements Parcelable.Creator<ResultParcel> {
	@Override
	public ResultParcel createFromParcel(Parcel in) {
		return new ResultParcel(in);
	}

	@Override
	public ResultParcel[] newArray(int size) {
		// The new array holds only nulls; the caller fills it.
		return new ResultParcel[size];
	}
}
