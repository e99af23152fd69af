package app.listeners;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.fenrovel.maniac.pm.Pm;

import app.util.DelayedAction;

/**
 * The act value picks the behavior, and obj is cast to match it: 0 is a Pm.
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
    case 0:
      final Pm pm = (com.fenrovel.maniac.pm.Pm) obj;
      Log.d(Integer.toString(pm.messages.size()), "MESSAGELIST\u00a0SIZE CLICK");
      // The position indexes userList, so the list must match the rows shown.
      pm.selectedUser = (String) pm.userNames.get(position);
      pm.getSupportActionBar().setTitle("PM - " + pm.selectedUser);
      pm.hasSelectedUser = Boolean.FALSE;
      // Restarts loader 0 with pm as its callbacks so it runs again for the newly selected user.
      pm.getLoaderManager().restartLoader(0, null, pm);
      SlidingPaneLayout layout = pm.slidingPane;
      if (layout.isSlideable()) {
        if (layout.isOpen()) {
          pm.handler.postDelayed(new DelayedAction(16, this), 150L);
        }
      } 
      break;
    }
  }
}
