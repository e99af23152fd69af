// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the menu inflater).
package actionmode;

import android.content.Context;
import android.view.MenuInflater;

public final class ModeMenuInflater extends MenuInflater {
	public ModeMenuInflater(Context context) {
		super(context);
	}
}
