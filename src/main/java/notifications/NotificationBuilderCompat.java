/*
 * On API 26 and above, creates the channel that matches the builder's defaults every time it is
 * constructed. It then copies the time, icon, texts, tap intent, defaults and auto-cancel into a
 * platform builder. extras and actionExtras start empty for the caller to fill.
 */
package notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The platform Notification.Builder filled from a NotificationBuilder. The caller applies the
 * style and the extras and builds the notification. From API 26 on, a notification is posted to
 * a channel: one that alerts (sound, vibration, lights) when the builder sets defaults, and a
 * quiet one otherwise.
 */
public final class NotificationBuilderCompat {
	public static final String CHANNEL_ALERT = "pm";
	public static final String CHANNEL_QUIET = "pm_quiet";

	public final NotificationBuilder builder;
	public final Notification.Builder platformBuilder;
	public final Bundle extras = new Bundle();
	/** Extras of the notification's actions by index; this app adds no actions. */
	public final ArrayList<Bundle> actionExtras = new ArrayList<>();

	public NotificationBuilderCompat(NotificationBuilder builder) {
		this.builder = builder;
		Context context = builder.context;
		Notification n = builder.notification;
		if (Build.VERSION.SDK_INT >= 26) {
			// Any nonzero defaults selects the alerting channel at default importance with
			// vibration; zero selects the quiet channel at low importance.
			String channelId = n.defaults != 0 ? CHANNEL_ALERT : CHANNEL_QUIET;
			NotificationChannel channel = new NotificationChannel(channelId, n.defaults != 0 ? "PM" : "PM (quiet)",
					n.defaults != 0 ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW);
			// Lights follow the FLAG_SHOW_LIGHTS bit of the notification's flags.
			channel.enableLights((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
			channel.enableVibration(n.defaults != 0);
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
			platformBuilder = new Notification.Builder(context, channelId);
		} else {
			platformBuilder = new Notification.Builder(context);
		}
		// Auto-cancel is taken from the FLAG_AUTO_CANCEL bit, so a tap dismisses the notification
		// only when that flag is set.
		platformBuilder.setWhen(n.when)
				.setSmallIcon(n.icon)
				.setContentTitle(builder.contentTitle)
				.setContentText(builder.contentText)
				.setContentIntent(builder.contentIntent)
				.setDefaults(n.defaults)
				.setAutoCancel((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
	}
}
