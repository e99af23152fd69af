/*
 * Runs cleanup when a view-property animation on the owner's action bar container ends, choosing
 * the cleanup by the mode passed at construction. Mode 0 finishes a hide: it resets translations,
 * hides the container, clears the owner's current animator, delivers any deferred action-mode
 * destroy callback and requests fresh window insets. Any other mode only clears the animator and
 * relays out the container.
 */
package app.base;

import android.view.View;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import support.actionmode.ActionModeCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public final class AnimationEndListener
extends ViewPropertyAnimatorListenerAdapter {
	public final int mode;
	public final ActivityDelegate owner;

	public AnimationEndListener(ActivityDelegate owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void onAnimationEnd(View view) {
		switch (this.mode) {
			case 0: {
				ActivityDelegate obj = this.owner;
				// Offsets are reset only in overlay mode when a content view exists.
				if (obj.overlayMode && (obj.contentView) != null) {
					obj.contentView.setTranslationY(0.0f);
					obj.actionBarContainer.setTranslationY(0.0f);
				}
				obj.actionBarContainer.setVisibility(View.GONE);
				obj.actionBarContainer.setTransitioning(false);
				obj.currentAnimator = null;
				ActionModeCallback actionModeCallback = obj.pendingCallback;
				// A destroy callback that ToolbarActionMode.finish parked while deferCallbacks was
				// set is delivered here. Both pending fields are then cleared so it fires once.
				if (actionModeCallback != null) {
					actionModeCallback.onDestroyActionMode(obj.pendingActionMode);
					obj.pendingActionMode = null;
					obj.pendingCallback = null;
				}
				ActionBarOverlayLayout actionBarOverlayLayout = obj.overlayLayout;
				if (actionBarOverlayLayout != null) {
					ViewCompat.requestApplyInsets(actionBarOverlayLayout);
				}
				break;
			}
			default: {
				ActivityDelegate obj = this.owner;
				// Clearing the animator before the relayout lets later code see that no animation
				// is in flight.
				obj.currentAnimator = null;
				obj.actionBarContainer.requestLayout();
			}
		}
	}
}
