// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the result receiver's parcel creator).
package fragment;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ResultParcel;

public final class ParcelCreator implements Parcelable.Creator<ResultParcel> {
	public final int kind;

	public ParcelCreator(int kind) {
		this.kind = kind;
	}

	@Override
	public ResultParcel createFromParcel(Parcel in) {
		return new ResultParcel(in);
	}

	@Override
	public ResultParcel[] newArray(int size) {
		return new ResultParcel[size];
	}
}
