package notifications;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

/**
 * Static helpers for building notifications: the parent activity chain of their tap target,
 * their extras, and the extras of their actions.
 */
public final class NotificationUtils {

	private NotificationUtils() {
	}

	/**
	 * The intent for the parent activity the manifest names for component, or null when it names
	 * none. A parent without a parent of its own is started as the main activity of a new task.
	 */
	public static Intent getParentActivityIntent(Context context, ComponentName component)
			throws PackageManager.NameNotFoundException {
		String parent = getParentActivityName(context, component);
		if (parent == null) {
			return null;
		}
		ComponentName target = new ComponentName(component.getPackageName(), parent);
		return getParentActivityName(context, target) == null
				? Intent.makeMainActivity(target) : new Intent().setComponent(target);
	}

	private static String getParentActivityName(Context context, ComponentName component)
			throws PackageManager.NameNotFoundException {
		ActivityInfo info = context.getPackageManager().getActivityInfo(component, 0);
		return info.parentActivityName;
	}

	public static Bundle getExtras(Notification notification) {
		return notification.extras;
	}

	/**
	 * The non-null action extras by their action index, or null when there are none.
	 */
	public static SparseArray<Bundle> buildActionExtras(List<Bundle> actionExtras) {
		SparseArray<Bundle> result = null;
		for (int i = 0; i < actionExtras.size(); i++) {
			Bundle bundle = actionExtras.get(i);
			if (bundle != null) {
				if (result == null) {
					result = new SparseArray<>();
				}
				result.put(i, bundle);
			}
		}
		return result;
	}
}
