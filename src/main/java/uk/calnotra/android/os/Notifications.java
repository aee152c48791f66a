package uk.calnotra.android.os;

import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static helpers for posting notifications.
 */
public final class Notifications {
	private static final AtomicInteger sNextId = new AtomicInteger(1);

	private Notifications() {
		/* no-op */
	}

	/**
	 * @return a notification id that no earlier call in this process returned.
	 */
	public static int getNotificationId() {
		return sNextId.getAndIncrement();
	}

	public static NotificationManager getManager(final Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
