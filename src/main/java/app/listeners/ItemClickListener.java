package app.listeners;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenrovel.maniac.pm.Pm;

import popup.ListPickerDialog;

import action.DelayedAction;

/**
 * The act value picks the behavior, and obj is cast to match it: 1 is a ListPickerDialog, 0 is a
 * Pm, and anything else is a SearchView.
 */
public final class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
  public final Object obj;


  public final int act;

  public ItemClickListener(int act, Object obj) {
    this.act = act;
    this.obj = obj;
  }
  
  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (act) {
    case 1:
      ListPickerDialog parent2 = (ListPickerDialog) obj;
      // The click is forwarded only when the spinner has a listener, and it passes the adapter's
      // id for the position. The dialog closes in either case.
      parent2.spinner.setSelection(position);
      if (parent2.spinner.getOnItemClickListener() != null) {
        parent2.spinner.performItemClick(view, position,
            parent2.adapter.getItemId(position));
      }
      parent2.dismiss();
      break;
    case 0:
      final Pm pm = (com.fenrovel.maniac.pm.Pm) obj;
      Log.d(Integer.toString(pm.messageList.size()), "MESSAGELIST\u00a0SIZE CLICK");
      // The position indexes userList, so the list must match the rows shown.
      pm.selectedUser = (String) pm.userList.get(position);
      pm.getSupportActionBar().setTitle("PM - " + pm.selectedUser);
      pm.hasSelectedUser = Boolean.FALSE;
      // Restarts loader 0 with pm as its callbacks so it runs again for the newly selected user.
      pm.getLoaderManager().restartLoader(0, null, pm);
      SlidingPaneLayout layout = pm.paneLayout;
      if (layout.g) {
        if (layout.f()) {
          pm.handler.postDelayed(new DelayedAction(16, this), 150L);
        }
      } 
      break;
    default:
    	SearchView sv=(SearchView)obj;
    	sv.n(position);
    break;
    }
  }
}
