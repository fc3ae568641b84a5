package tw.com.quariren.CHGH;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import tw.com.quariren.CHGH.Service.BeaconRecord;

/**
 * The application class. It keeps the beacons that raised a notification, keyed by minor, for
 * BeaconService.
 */
public class MyApplication extends Application {

    public static Map<String, BeaconRecord> beaconMap = new HashMap<String, BeaconRecord>();
    public static int lastMinorValue;

    @Override
    public void onCreate() {
        super.onCreate();

        // Android 8 and later show nothing posted to a channel that does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(Util.BLE_CHANNEL_ID,
                    "院內活動通知", NotificationManager.IMPORTANCE_DEFAULT));
            // The channel's sound plays, not the builder's: give it the app's own sound.
            NotificationChannel gcm = new NotificationChannel(Util.GCM_CHANNEL_ID,
                    "推播通知", NotificationManager.IMPORTANCE_HIGH);
            gcm.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.notify_sound),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            manager.createNotificationChannel(gcm);
        }
    }
}
