// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the menu builder).
package menu;

import android.content.Context;

public class MenuBuilder {
	public final Context context;
	public int defaultShowAsAction;
	public MenuCallback callback;

	public MenuBuilder(Context context) {
		this.context = context;
	}
}
