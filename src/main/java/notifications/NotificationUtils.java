/*
 * Turns a list of per-action extras into a sparse array keyed by list index, skipping null
 * entries.
 */
package notifications;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

/**
 * Static helpers for building notifications: the extras of their actions.
 */
public final class NotificationUtils {

	private NotificationUtils() {
	}

	/**
	 * The non-null action extras by their action index, or null when there are none.
	 */
	public static SparseArray<Bundle> buildActionExtras(List<Bundle> actionExtras) {
		SparseArray<Bundle> result = null;
		for (int i = 0; i < actionExtras.size(); i++) {
			Bundle bundle = actionExtras.get(i);
			if (bundle != null) {
				// Created lazily, so an empty list, or one with only null entries, gives null
				// rather than an empty array.
				if (result == null) {
					result = new SparseArray<>();
				}
				result.put(i, bundle);
			}
		}
		return result;
	}
}
