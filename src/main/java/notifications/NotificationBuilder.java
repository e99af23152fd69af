/*
 * Holds the parts of a notification until it is turned into a platform one; the constructor stamps
 * the time of creation into notification.when.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import compat.NotificationStyle;

/**
 * Collects what a notification shows: the fields of the platform notification (icon, flags,
 * defaults) are set on notification directly, the texts, the tap intent and the style here.
 * NotificationBuilderCompat turns it into a platform Notification.Builder.
 */
public final class NotificationBuilder {
	/** Texts longer than this are cut, as the platform keeps no more of them. */
	public static final int MAX_TEXT_LENGTH = 5 * 1024;

	public final Context context;
	public final Notification notification = new Notification();
	public CharSequence contentTitle;
	public CharSequence contentText;
	public PendingIntent contentIntent;
	public NotificationStyle style;

	public NotificationBuilder(Context context) {
		this.context = context;
		notification.when = System.currentTimeMillis();
	}

	/**
	 * Cuts the text to its first MAX_TEXT_LENGTH characters: a text of 6000 characters comes back
	 * as its first 5120, while null and shorter texts return unchanged.
	 */
	public static CharSequence limitText(CharSequence text) {
		if (text != null && text.length() > MAX_TEXT_LENGTH) {
			return text.subSequence(0, MAX_TEXT_LENGTH);
		}
		return text;
	}
}
