/*
 * Listens for selections in an AdapterView and picks its behaviour by kind. Only kind 0 acts: when
 * the selected position maps to a different board id, it switches the activity to that board and
 * starts loading it.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Chooses the branch in both callbacks; any value other than 0 makes both callbacks do
     * nothing.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(this.kind) {
            case 0:
                MainActivity um = (MainActivity) target;
                // Only a change of board triggers work, so reselecting the current board is
                // ignored. The position indexes boardIds, which must therefore line up with the
                // adapter's entries.
                if (um.lastBoardId != ((Integer) um.boardIds.get(position)).intValue()) {
                    if (um.isOnline()) {
                        // The loading flag is set and the pane opened before the load starts. Both
                        // board ids take the new value, and loadBoard receives lastBoardId as a
                        // decimal string.
                        um.isLoading = true;
                        um.slidingPane.openPane();
                        um.lastBoardId = (Integer) um.boardIds.get(position);
                        um.tempBoardId = (Integer) um.boardIds.get(position);
                        um.workerFragment.loadBoard(Integer.toString(um.lastBoardId));
                    } else {
                        // When offline the selection is not applied, and lastBoardId keeps the
                        // previous board.
                        Toast.makeText(um, um.getString(R.string.common_no_connect)
                                + " (E27)", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private final void onNoBoardSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        switch(this.kind) {
            case 0:
                this.onNoBoardSelected(parent);
                break;
        }
    }

    public ItemSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
