/*
 * Acts only when the animation ends: it hides the undo panel of the activity reached through the
 * DelayedAction's target, which must be a ThreadPaneListener, then sets the panel's vertical
 * translation back to the value given at construction.
 */
package app.ui;

import android.animation.Animator;
import android.view.View;

import app.util.DelayedAction;

import com.fenrovel.maniac.R;

public final class HideAnimatorListener implements Animator.AnimatorListener {
	public final DelayedAction holder;
	public final float translationY;

	public HideAnimatorListener(final DelayedAction holder, final float translationY) {
		this.holder = holder;
		this.translationY = translationY;
	}

	@Override
	public void onAnimationCancel(final Animator animator) {
	}
	/**
	 * Visibility goes to GONE before the translation is reset, so the reset isn't seen on screen.
	 */
	@Override
	public void onAnimationEnd(final Animator animator) {
		((ThreadPaneListener)this.holder.target).activity.findViewById(R.id.undo_panel).setVisibility(View.GONE);
		((ThreadPaneListener)this.holder.target).activity.findViewById(R.id.undo_panel).setTranslationY(this.translationY);
	}
	@Override
	public void onAnimationRepeat(final Animator animator) {
	}
	@Override
	public void onAnimationStart(final Animator animator) {
	}
}
