// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the action mode).
package support.actionmode;

import android.view.MenuInflater;
import android.view.View;

import menu.MenuBuilder;

public abstract class ActionMode2 {
	public boolean titleOptional;
	public boolean titleOptionalHint;

	public abstract void finish();
	public abstract View getCustomView();
	public abstract MenuBuilder getMenu();
	public abstract MenuInflater getMenuInflater();
	public abstract CharSequence getSubtitle();
	public abstract CharSequence getTitle();
	public abstract void invalidate();
	public abstract void setCustomView(View view);
	public abstract void setSubtitle(int resId);
	public abstract void setTitle(int resId);
	public abstract void setTitleOptional(boolean titleOptional);

	public boolean isTitleOptional() {
		return this.titleOptional;
	}

	public boolean isUiFocusable() {
		return true;
	}

	// The two modes name the text setters differently: each overrides one name of each pair.
	public void setSubtitle(CharSequence subtitle) {
		this.setSubtitleText(subtitle);
	}

	public void setSubtitleText(CharSequence subtitle) {
		this.setSubtitle(subtitle);
	}

	public void setTitle(CharSequence title) {
		this.setTitleText(title);
	}

	public void setTitleText(CharSequence title) {
		this.setTitle(title);
	}
}
