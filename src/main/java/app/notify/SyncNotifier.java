package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.helper.AndroidHelper;
import app.helper.LogUtils;

import com.belsanex.shared.R;

import java.util.Calendar;

/**
 * Posts sync notifications under one fixed ID, so each call replaces the previous notification
 * rather than stacking.
 */
final public class SyncNotifier {
    final public Context context;
    final public NotificationManager manager;
    final public int notifyId;

    public SyncNotifier(Context context, final int notifyId) {
        this.context = context;
        this.notifyId = notifyId;
        this.manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows a sync notification in the notification drawer. The user can click on the item to view/set sync options.
     * @param targetActivity  the component that the user is taken to when he clicks on the notification
     * @param title           the notification title (required).
     * @param text            the notification text (optional).
     * @param autoCancel      whether the notification is dismissed when the user clicks it.
     * @param clickToCancel   whether closing will cancel a sync in progress.
     * @param isPersistent    whether the notification is marked as an ongoing event
     * @param isOverridden    whether the notification is shown even when sync notifications are turned off
     * @param isOngoing       whether the sync is still ongoing (will display indeterminate progress bar)
     * @return                the notification ID (if created), otherwise -1 if the notification is not shown.
     */
    public int showNotification(final Class<?> targetActivity,
                                 final String title, final String text,
                                 boolean autoCancel,
                                 boolean clickToCancel,
                                 boolean isPersistent,
                                 boolean isOverridden,
                                 boolean isOngoing) {
        // This condition is always true, so every call returns -1 here and nothing below runs.
        if (Boolean.TRUE.equals(Boolean.valueOf("true")))
            return -1;
        // A blank title is rejected before the preference check, so it throws even when the
        // notification would be suppressed.
        if (LogUtils.isBlank(title))
            throw new IllegalArgumentException("Title is required");

        // Do not show the notification if it's not been selected, unless overridden
        if (!AndroidHelper.isSyncNotificationShown() && !isOverridden)
            return -1;

        // Used as the displayed event time; each call restamps it, since the same ID is reused.
        long timestamp = Calendar.getInstance().getTimeInMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);

        builder.setSmallIcon(R.drawable.notification)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(autoCancel)
                .setWhen(timestamp)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        // The target activity reads this extra to decide whether closing it cancels the running
        // sync.
        final Intent activityIntent = new Intent(context, targetActivity)
                .putExtra(EXTRA_CLICK_TO_CANCEL, clickToCancel);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // Adds the target's declared parent activities, so Back from the notification walks up the
        // app rather than leaving it.
        taskStackBuilder.addParentStack(targetActivity);
        taskStackBuilder.addNextIntent(activityIntent);

        // With request code 0 the PendingIntent is shared across calls; FLAG_UPDATE_CURRENT makes
        // the newest extras replace the old ones.
        final PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        // Zero max and progress with indeterminate set shows a spinning bar with no percentage.
        if (isOngoing)
            builder.setProgress(0, 0, true);

        final Notification notification = builder.build();

        // Assignment replaces every flag the builder set, including FLAG_AUTO_CANCEL from
        // setAutoCancel.
        if (isPersistent)
            notification.flags = Notification.FLAG_ONGOING_EVENT;

        // Notification.category exists only from API 21; a finished or failed sync is tagged as an
        // error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isOngoing) {
                notification.category = Notification.CATEGORY_PROGRESS;
            }
            else {
                notification.category = Notification.CATEGORY_ERROR;
            }
        }

        // Posting with the same notifyId updates an existing notification in place.
        manager.notify(notifyId, notification);
        return notifyId;
    }

    private static final String CHANNEL_ID = "ds.SyncNotification";
    private static final String EXTRA_CLICK_TO_CANCEL = "ds.sh.SyncNotification.click_to_cancel";
}
