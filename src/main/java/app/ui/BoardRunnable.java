/*
 * Runs one of two actions on the MainActivity, chosen by a fixed index: 0 starts a parameterless
 * ForumTask in mode 1 on the worker fragment, skipping it while that fragment is null; any other
 * index resets backPressCount to 0.
 */
package app.ui;

import com.fenrovel.maniac.MainActivity;

public final class BoardRunnable implements Runnable {
    public final int index;
    public final MainActivity activity;

    public BoardRunnable(final MainActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0: {
                final BoardLoaderFragment workerFragment = this.activity.workerFragment;
                if (workerFragment != null) {
                    new ForumTask(workerFragment, 1).execute(new String[0]);
                }
                break;
            }
            default:
                this.activity.backPressCount = 0;
                break;
        }
    }
}
