package compat;

import android.app.Notification;
import android.os.Bundle;

/**
 * Static helpers for platform calls that older API levels need made by hand.
 */
public final class CompatHelper {

	private CompatHelper() {
	}

	/**
	 * Hands the extras to the builder, for platforms below 24 where the builder does not copy
	 * them itself.
	 */
	public static void setExtras(Notification.Builder builder, Bundle extras) {
		builder.setExtras(extras);
	}
}
