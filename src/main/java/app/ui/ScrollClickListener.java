/*
 * Click handler whose index decides how owner and target are read. Indexes 0 and 1 move the
 * thread-list selection in a MainActivity up or down and give long-press haptic feedback on the
 * ImageView target; any other index treats the owner as a search activity and the target as its
 * result list.
 */
package app.ui;

import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;

import app.base.BaseActivity;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.search.search;

import java.util.ArrayList;

public final class ScrollClickListener implements View.OnClickListener {
	public final int index;
	public final BaseActivity owner;
	public final Object target;

	public ScrollClickListener(final BaseActivity activity, final Object view, final int index) {
		this.index = index;
		this.owner = activity;
		this.target = view;
	}

	@Override
	public void onClick (View v)
	{

		switch (this.index) {
			case 0:
				Log.d("MAIN", "UP");
				((MainActivity) this.owner).subThreadFragment.moveSelection(false);
				((ImageView) target).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				break;

			case 1:
				Log.d("MAIN", "DOWN");
				((MainActivity) this.owner).subThreadFragment.moveSelection(true);
				((ImageView) target).performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				break;

			default:
				final search searchInstance = (search) this.owner;
				// Opens a result only when selectedPosition is below the list size; with 3
				// results, position 3 does nothing and position 2 opens the last one.
				if (searchInstance.selectedPosition < ((ArrayList<?>) this.target).size()) {
					searchInstance.openResult(searchInstance.selectedPosition, true);
				}
				break;
		}
	}
}
