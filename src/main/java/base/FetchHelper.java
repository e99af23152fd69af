// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the action-mode callback; not the loaders' fragments.FetchHelper).
package base;

import support.actionmode.ActionModeCallback;

public interface FetchHelper extends ActionModeCallback {
}
