/*
 * Bundles the activity, the same activity as a Context, and a main-looper Handler;
 * FragmentManagerImpl posts its pending transactions to that handler.
 */
package fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.base.BaseActivity;

/**
 * What a fragment reaches its activity through; transactions run on its main-thread handler.
 */
public final class FragmentHost {
	public final BaseActivity activity;
	public final Context context;
	public final Handler handler = new Handler(Looper.getMainLooper());

	public FragmentHost(BaseActivity activity) {
		this.activity = activity;
		this.context = activity;
	}
}
