/*
 * Builds and posts a big-text notification that opens ProgressActivity with the message in the
 * "notification" extra. The intent handler is empty, so sendNotification is the only working path
 * and has to be called directly with a context.
 */
package tw.com.quariren.CHGH.GCM;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tw.com.quariren.CHGH.Activity.ProgressActivity;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

@SuppressLint("NewApi")
public class GCMIntentService extends IntentService {
	public GCMIntentService() {
		super("GCMIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
	}
	@SuppressLint("InlinedApi")
    public void sendNotification(Context context,String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(context,ProgressActivity.class);

        // Start the activity in a new task, clearing any existing task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Action 動作，如果內容(extra)相同而動作不同的Intent，是不同的Intent
        long timeStamp = System.currentTimeMillis();
        // Every PendingIntent here uses request code 0, so this per-call action is what stops
        // FLAG_UPDATE_CURRENT from overwriting the extra of an earlier, still-visible
        // notification.
        intent.setAction(String.valueOf(timeStamp));

        intent.putExtra("notification", message);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = R.drawable.icon;
        // On API 21 and above the alarm_on drawable replaces the app icon as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = R.drawable.alarm_on;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,Util.GCM_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notify_sound));

        // The id is the call time in milliseconds cast to int, so only its low 32 bits are kept;
        // two calls in the same millisecond share an id and the second replaces the first.
        Notification n = builder.build();
        // 參數id不同時顯示多個通知
        notificationManager.notify((int)timeStamp, n);
    }
}
