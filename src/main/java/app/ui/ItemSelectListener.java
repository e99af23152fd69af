package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

import widgets.DropDownList;
import widgets.PopupList;

public final class ItemSelectListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch(this.kind) {
            case 0:
                MainActivity um = (MainActivity) target;
                if (um.lastBoardId != ((Integer) um.boardIds.get(position)).intValue()) {
                    if (um.isOnline()) {
                        um.isLoading = true;
                        um.slidingPane.g();
                        um.lastBoardId = (Integer) um.boardIds.get(position);
                        um.tempBoardId = (Integer) um.boardIds.get(position);
                        um.workerFragment.loadBoard(Integer.toString(um.lastBoardId));
                    } else {
                        Toast.makeText(um, um.getString(R.string.common_no_connect)
                                + " (E27)", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case 1:
                if (position != -1) {
                    DropDownList popup = ((PopupList) this.target).dropDownList;
                    if (popup != null) {
                        popup.setListSelectionHidden(false);
                    }
                }
                break;
            default:
                ((SearchView) this.target).o(position);
        }
    }

    private final void onNoBoardSelected(AdapterView<?> parent) {
    }

    private final void onNoPopupItemSelected(AdapterView<?> parent) {
    }

    private final void onNoSuggestionSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
        switch(this.kind) {
            case 0:
                this.onNoBoardSelected(parent);
                break;
            case 1:
                this.onNoPopupItemSelected(parent);
                break;
            default:
                this.onNoSuggestionSelected(parent);
        }
    }

    public ItemSelectListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
