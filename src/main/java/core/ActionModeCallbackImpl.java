// Stand-in for an AppCompat/support-library internal that no job of the app reaches (the action-mode callback).
package core;

import support.actionmode.ActionModeCallback;

public interface ActionModeCallbackImpl extends ActionModeCallback {
}
