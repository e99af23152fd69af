package app.ui.search;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.fenrovel.maniac.search.search;

import app.recycler.BitmapRounder;

import widget.FontState;
import widget.MainHost;

import io.reactivex.internal.schedulers.u_2;
import io.reactivex.internal.schedulers.v_2;

import java.lang.ref.WeakReference;

import util.ResultConsumer;

import base.ResultHolder;

/**
 * Posts one of several actions. kind selects the action and decides the types behind payload and
 * extra.
 */
public final class DispatchRunnable
implements Runnable {
	public final Object payload;
	public final Object extra;
	public final int kind;

	/**
	 * Used for kind 1 only: extra holds the exception rethrown by run.
	 */
	public DispatchRunnable(BitmapRounder rounder, RuntimeException exception) {
		this.kind = 1;
		this.payload = rounder;
		this.extra = exception;
	}

	public DispatchRunnable(Object extra, Object payload, int kind) {
		this.extra = extra;
		this.payload = payload;
		this.kind = kind;
	}

	@Override
	public void run() {
		switch (this.kind) {
			case 0: {
				((SearchView) this.payload).requestFocus();
				((search) this.extra).slidingPane.g();
				break;
			}
			case 1: {
				// Rethrows on whichever thread runs this, keeping the original as the cause.
				throw new RuntimeException("Transformation rounded crashed with exception.", (RuntimeException) this.extra);
			}
			case 2: {
				((u_2) this.payload).e = true;
				((v_2) this.extra).b.remove(this.payload);
				break;
			}
			case 3: {
				MainHost btAcceptWrapper = (MainHost) this.extra;
				FontState st = (FontState) btAcceptWrapper.fontState;
				// The typeface is stored and applied only while active. The view is held weakly
				// and is skipped if it has been collected.
				if (st.active) {
					st.typeface = (Typeface) this.payload;
					TextView view = (TextView) ((WeakReference) btAcceptWrapper.viewRef).get();
					if (view != null) {
						view.setTypeface((Typeface) this.payload, st.style);
					}
				}
				break;
			}
			// Any kind outside 0–3 expects extra to be a ResultHolder.
			default: {
				((ResultConsumer) ((ResultHolder) this.extra).consumer).accept(this.payload);
			}
		}
	}
}
