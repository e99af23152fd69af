/*
 * Reactive Streams subscriber that is also disposable, binding at most one upstream subscription
 * through an atomic slot. Items arrive through onNext only after onSubscribe has stored the
 * subscription and requested from it. dispose cancels through the same slot, after which
 * isDisposed reports true.
 */
package app.ui;

import android.util.Log;

import app.database.RxPlugins;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.ProtocolViolationException;
import io.reactivex.internal.functions.ObjectHelper;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import com.fenrovel.maniac.MainActivity;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Shows each emitted HTML string in the message web view and hides progress. Completion is ignored;
 * an error hides progress and shows the loading-error toast.
 */
public final class PreviewSubscriber implements Subscriber, Disposable {
	public final MainActivity activity;
	/**
	 * Holds null before subscribing, the live Subscription after, and SubscriptionHelper.CANCELLED
	 * once disposed.
	 */
	public final AtomicReference upstream;

	public PreviewSubscriber(final MainActivity activity) {
		this.activity = activity;
		this.upstream = new AtomicReference<>();
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onError(Throwable throwable) {
		// The throwable itself is dropped; only code 3 reaches the activity.
		this.activity.onLoadError(3);
	}

	@Override
	public void onNext(Object var) {
		// No base or history URL is given, and the string is loaded as UTF-8 HTML; anything other
		// than a String makes this cast throw ClassCastException.
		this.activity.messageFragment.webView.loadDataWithBaseURL(null, (String)var, "text/html", "utf-8", null);
		Log.d("PREVIEW_TEXT_2", "SCROLL POS: " + this.activity.messageFragment.webView.getScrollY());
		// Progress is hidden after every item, once the load call has been issued.
		this.activity.setProgressVisible(false);
	}

	@Override
	public void dispose() {
		// Puts the CANCELLED marker into the slot and cancels whatever subscription it held; later
		// calls find the marker and cancel nothing more.
		SubscriptionHelper.cancel(this.upstream);
	}

	@Override
	public boolean isDisposed() {
		return this.upstream.get() == SubscriptionHelper.CANCELLED;
	}

	// Accepts a single upstream subscription and requests everything from it
	@Override
	public void onSubscribe(final Subscription subscription) {
		final AtomicReference atomicReference = this.upstream;
		// A null subscription throws NullPointerException with the message next is null before the
		// slot is touched.
		ObjectHelper.requireNonNull(subscription, "next is null");
		// Retries the compare-and-set only while the slot still reads null; once another
		// subscription or the CANCELLED marker is there, the loop falls through.
		do {
			if (atomicReference.compareAndSet(null, subscription)) {
				((Subscription) atomicReference.get()).request(Long.MAX_VALUE);
				return;
			}
		} while (atomicReference.get() == null);
		// The extra subscription is always cancelled, but the protocol error is reported only when
		// the slot holds a real subscription; after dispose a late subscribe is cancelled without
		// any report.
		subscription.cancel();
		if (atomicReference.get() != SubscriptionHelper.CANCELLED) {
			final String name = PreviewSubscriber.class.getName();
			RxPlugins.onError(new ProtocolViolationException("It is not allowed to subscribe with a(n) " + name + " multiple times. Please create a fresh instance of " + name + " and subscribe that to the target source instead."));
		}
	}
}
