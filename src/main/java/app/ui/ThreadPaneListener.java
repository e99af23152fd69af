/*
 * Handles swipe-to-refresh and taps on the thread list for MainActivity. A tap while online
 * commits the pending board id and, for a different thread, records it and its reply count. It
 * then starts loading that thread through the worker fragment and may post a delayed follow-up.
 * The sliding pane closes after every tap, online or not.
 */
package app.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenrovel.maniac.MainActivity;
import com.fenrovel.maniac.R;

import app.adapter.SelectableListAdapter;
import app.recycler.ItemClickListener;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.util.DelayedAction;

public final class ThreadPaneListener implements SwipeRefreshLayout.OnRefreshListener, ItemClickListener  {
    public final MainActivity activity;

    @Override
    public void onRefresh() {
        activity.refreshThreads();
        activity.refreshLayout.setRefreshing(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        Handler handler = MainActivity.mainHandler;
        MainActivity a = activity;
        if (a.isOnline()) {
            if (a.fullScreen) {
                a.setFullScreen(false);
            }
            Log.d("PANE CLICK TEMPBOARD", Integer.toString(a.tempBoardId));
            // tempBoardId holds the board picked in the selector. It becomes the current board
            // only when a thread is tapped, and is then reset to lastBoardId below.
            a.boardId = a.tempBoardId;
            // Tapping the thread already shown skips all reloading.
            if (a.listAdapter.getItemId(position) != a.threadId) {
                // The subthread fragment is looked up by its tag only when the activity has none
                // cached, and is then kept on the activity.
                if (a.subThreadFragment == null)
                    a.subThreadFragment = (ThreadListFragment) a.fragmentManager.findFragmentByTag(
                            "SUBTHREAD");
                a.subThreadFragment.attached = true;
                a.tempBoardId = a.lastBoardId;
                a.setProgressVisible(true);
                a.threadId = (int) a.listAdapter.getItemId(position);
                SelectableListAdapter adapter = a.listAdapter;
                // Stores the reply count for this position keyed by the thread id; replyCounts
                // must be indexed in the same way as the adapter.
                adapter.readCounts.put((int) adapter.getItemId(position),
                        a.replyCounts.get(position));
                Log.d("REPLYNR", Integer.toString(a.replyCounts.get(position)));
                // Without a host the thread load is not started and pendingRefresh is left
                // unchanged, though the reply count is still saved.
                if (a.workerFragment.host != null) {
                    a.pendingRefresh = true;
                    a.workerFragment.startTaskWithIds(a.threadId, a.boardId);
                    Log.d("SUBS CLICKED PANE", "THREAD ID: " + a.threadId + " BOARD ID: " + a.boardId);
                }
                a.saveReplyCount(position, a.threadId);
                // Runs only on a slideable pane while the activity is active; the DelayedAction is
                // posted to the shared main handler 220 ms later.
                if (a.slidingPane.isSlideable() && a.isActive) handler.postDelayed(new DelayedAction(
                        10,
                        this
                ), 220);
            }
        }
        else Toast.makeText(a, a.getString(R.string.common_no_connect) + " (E20)",
                Toast.LENGTH_LONG).show();
        a.slidingPane.closePane();
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public ThreadPaneListener(MainActivity activity) {
        this.activity = activity;
    }
}
