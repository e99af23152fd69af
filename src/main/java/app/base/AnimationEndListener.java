package app.base;

import androidx.appcompat.widget.ActionBarOverlayLayout;

import support.actionmode.ActionModeCallback;

import compat.ViewHelper;

public final class AnimationEndListener
extends android.support.v4.media.session.a_2 {
	public final int mode;
	public final ActivityDelegate owner;

	public AnimationEndListener(ActivityDelegate owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void a() {
		switch (this.mode) {
			case 0: {
				ActivityDelegate obj = (ActivityDelegate) this.owner;
				// Translations are reset only in overlay mode with a content view present.
				if (obj.overlayMode && (obj.contentView) != null) {
					obj.contentView.setTranslationY(0.0f);
					obj.actionBarContainer.setTranslationY(0.0f);
				}
				// 8 is View.GONE.
				obj.actionBarContainer.setVisibility(8);
				obj.actionBarContainer.setTransitioning(false);
				obj.currentAnimator = null;
				// Delivers a destroy callback that finish deferred, then clears it so it runs
				// once.
				ActionModeCallback actionModeCallback = obj.pendingCallback;
				if (actionModeCallback != null) {
					actionModeCallback.onDestroyActionMode2(obj.pendingActionMode);
					obj.pendingActionMode = null;
					obj.pendingCallback = null;
				}
				ActionBarOverlayLayout actionBarOverlayLayout = obj.overlayLayout;
				if (actionBarOverlayLayout != null) {
					ViewHelper.requestInsets(actionBarOverlayLayout);
				}
				break;
			}
			// Clears the running animator and relayouts the container.
			default: {
				ActivityDelegate obj = (ActivityDelegate) this.owner;
				((ActivityDelegate) obj).currentAnimator = null;
				((ActivityDelegate) obj).actionBarContainer.requestLayout();
			}
		}
	}
}
