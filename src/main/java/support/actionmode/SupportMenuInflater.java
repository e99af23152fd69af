// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the menu inflater).
package support.actionmode;

import android.content.Context;
import android.view.MenuInflater;

public final class SupportMenuInflater extends MenuInflater {
	public SupportMenuInflater(Context context) {
		super(context);
	}
}
