/*
 * Receives Firebase Cloud Messaging pushes, stores each refreshed registration token, and turns
 * notification bodies into local system notifications. A body that splits on "@" into exactly four
 * parts shows its first part under one title and hands the other three to DBHelper to delete the
 * matching local push record. Any other body is shown whole under a second title. Showing depends
 * on the user's setting in SPUtil, but the deletion runs regardless of it. sendNotification builds
 * a notification that opens ProgressActivity with the message body as an extra.
 */
package tw.com.quariren.CHGH.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import tw.com.quariren.CHGH.Activity.ProgressActivity;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

/**
 * FCM
 * 收到推播後顯示通知,並刪除本地端對應的推播記錄
 */
public class FcmService extends FirebaseMessagingService {
    private static final String TAG = "FcmService";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is kept in SPUtil so it can be read later, and each refresh overwrites the
        // previous value.
        SPUtil.setRegistrationId(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage.getData().size() > 0) {
            Log.i(TAG, "Service:" + remoteMessage.getData());
        }

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages carry no notification part, so msg stays null and nothing is shown or
        // deleted.
        String msg = notification != null ? notification.getBody() : null;
        if(msg != null) {
            String[] ar = msg.split("@");
            // Example: "Hi@a@b@c" gives four parts, so "Hi" is shown and a, b, c identify the
            // record to delete. String.split drops trailing empty strings, so "Hi@a@b@" gives
            // three parts and the whole body is shown instead.
            if(ar.length == 4) {
                if(SPUtil.getUseNotification(this)) {//是否使用推播
                    sendNotification(getString(R.string.notifyTitle1), ar[0]);
                }
                //刪除本地端該筆推播
                DBHelper dbHelper = DBHelper.getInstance(this);
                // This runs even when notifications are turned off, so the local record is still
                // removed.
                dbHelper.deleteNotification(ar[1],ar[2],ar[3]);
            }else{
                if(SPUtil.getUseNotification(this)) {
                    sendNotification(getString(R.string.notifyTitle2), msg);
                }

            }
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
        Log.i(TAG, "onMessageSent:" + s);
    }

    private void sendNotification( String title, String messageBody) {
        Intent intent = new Intent(this, ProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The same timestamp serves as the intent action and, truncated, as the notification id.
        long timeTag = System.currentTimeMillis();
        //以時間作為Action,使每則通知的PendingIntent互不相同
        intent.setAction(String.valueOf(timeTag));
        //帶參數訊息
        intent.putExtra("notification", messageBody);
        // Every notification uses request code 0. Without the unique action, FLAG_UPDATE_CURRENT
        // would match an earlier PendingIntent and overwrite its "notification" extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        int icon = R.drawable.icon;
        // Lollipop and later use the alarm_on drawable; older versions keep the default icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//>=5.0
            icon = R.drawable.alarm_on;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,Util.GCM_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notify_sound))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The cast keeps only the low 32 bits of the millisecond value. Distinct ids keep
        // notifications from replacing each other, but two posted in the same millisecond would
        // share an id.
        notificationManager.notify((int) timeTag, notificationBuilder.build());
    }
}
