/*
 * Schedules medication reminders with AlarmManager. Each start command rebuilds today's dose
 * alarms and sets a repeating midnight alarm. That midnight broadcast carries no extra, so
 * AlarmReceiver calls setupAlarms again to cover the new day. Dose alarms use request codes 1 to
 * alarmCount and the midnight alarm uses 0. The count is persisted through SPUtil so the next
 * rebuild can cancel exactly the codes it set before.
 */
package tw.com.quariren.CHGH.Service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import tw.com.quariren.CHGH.Activity.DrugNotificationMainActivity;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Receiver.AlarmReceiver;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

public class AlarmService extends Service {
    /**
     * Set in onCreate and used by onStartCommand, which runs after it.
     */
    private Context context;
    /**
     * Static count of dose alarms now scheduled, which is also the highest request code in use. It
     * is shared with the static helpers and mirrored into SPUtil.
     */
    public static int alarmCount = 0;

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	@Override
	public void onCreate()
    {
		super.onCreate();
		context = this;
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{    	
	    super.onStartCommand(intent, flags, startId);

	    setupAlarms(context);

	    addDailyAlarm(context);
        Log.i(Util.TAG, "AlarmService start command @ " + Util.getNowString());

	    // START_STICKY lets the system recreate the service after it is killed, which calls
	    // onStartCommand again and so reschedules everything.
	    return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	//設定alarmCount，刪除舊alarms，新增新alarms
	public static void setupAlarms(Context context) {
        // Reads the persisted count because the static field starts at 0 in a fresh process and
        // would otherwise leave earlier alarms uncancelled.
        alarmCount = SPUtil.getAlarmCount(context);
        // The order matters: cancel with the old count, reset, add, then store. For example, a
        // stored 3 cancels codes 1 to 3; two qualifying doses then get codes 1 and 2, and 2 is
        // stored.
        deleteAlarms(context);
        alarmCount = 0;
        SPUtil.setAlarmCount(context, 0);    // Reset alarm count
        addAlarms(context);
        SPUtil.setAlarmCount(context, alarmCount);
	}

    //刪除原已設定的alarms
    private static void deleteAlarms(Context context)
    {
        // Prepare alarm
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // AlarmManager.cancel matches by Intent.filterEquals plus request code, and extras are
        // ignored, so this extra-free intent matches alarms that were set with an item extra.
        Intent myIntent = new Intent(context, AlarmReceiver.class);

        for (int i = 1; i <= alarmCount; i++) {
	        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, i, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        if (pendingIntent != null) {
	        	try {
		        	alarmManager.cancel(pendingIntent);
		        	if (Util.DEBUG) Log.v("Alarm id="+i, "was canceled.");
	        	}
	        	catch (Exception e) {
		        	if (Util.DEBUG) Log.e("Alarm id="+i, "was NOT canceled: " + e.getMessage());
	        	}
	        }
        }
    }

	//取出今天要執行的藥物，再加入alarms
    private static void addAlarms(Context context) {
        long currentTS = System.currentTimeMillis();
        DBHelper dbHelper = DBHelper.getInstance(context);
       	List<DrugNotificationItem> drugNotifications =  dbHelper.getDrugNotifications("", 1);
        // Keeps only doses still ahead today. At 14:00, a 13:30 dose is skipped, 20:00 is
        // scheduled and tomorrow's 08:00 is left for the midnight rebuild.
        for (DrugNotificationItem dn : drugNotifications) {
        	// Skip items whose usage status is 1 or 2
        	if (isTimeStampInToday(dn.getPlannedDatetime())
        			&& dn.getPlannedDatetime()>=currentTS
        			&& dn.getUsageStatus()!=1
                    && dn.getUsageStatus()!=2) {

                // Incrementing before use makes codes start at 1, which keeps 0 free for the daily
                // alarm.
                alarmCount++;
                if (Util.DEBUG) Log.d("Alarm id="+alarmCount, dn.toString());
                Intent intent = new Intent(context, AlarmReceiver.class);
                // Add data to Intent
                intent.putExtra("DrugNotificationItem", dn);
                //Prepare Pending Intent
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmCount, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Prepare alarm
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                // RTC_WAKEUP wakes the device at the planned wall-clock time. On API 19 and above,
                // set() may be batched rather than delivered exactly.
                alarmManager.set(AlarmManager.RTC_WAKEUP, dn.getPlannedDatetime(), pendingIntent);
            }
        }
    }

	//如果 ts 在今天，傳回 true
    private static boolean isTimeStampInToday(long ts) {
    	boolean rtn = false;
    	// Resets the current time to local midnight, making the window [midnight, midnight +
    	// 86,400,000 ms). A time of 23:59:59.999 is inside it; the next midnight is not.
    	Calendar c = Calendar.getInstance();
    	c.set(Calendar.HOUR_OF_DAY, 0);
    	c.set(Calendar.MINUTE, 0);
    	c.set(Calendar.SECOND, 0);
    	c.set(Calendar.MILLISECOND, 0);
    	long today_start = c.getTimeInMillis();
    	if (ts >= today_start && ts < today_start + 24*60*60*1000) {
    		rtn = true;
    	}
    	return rtn;
    }

    //隔天設定alarms
    private static void addDailyAlarm(Context context){
        Log.i(Util.TAG, "add daily alarm");
        // create an Intent to broadcast to the AlarmReceiver
    	Calendar cal = Calendar.getInstance();
		// Moves to tomorrow at 00:00:00 local time; milliseconds are not cleared.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DATE, 1);

		// Prepare alarm
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent myIntent  = new Intent(context, AlarmReceiver.class);
        // Request code 0 with no extras sets it apart from the dose alarms, so deleteAlarms never
        // cancels it. The missing extra is what sends AlarmReceiver down its setupAlarms branch.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);

        // remove any previously set alarms using the same PendingIntent
        alarmManager.cancel(pendingIntent);

        // repeat the alarm once a day
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    @SuppressLint("InlinedApi")
    public static void showAlarmLocalNotification(Context context,String title, String message, DrugNotificationItem dn) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int icon = R.drawable.icon;
        Intent intent = new Intent(context, DrugNotificationMainActivity.class);

        // Start the activity in a new task, clearing any existing task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        long timeStamp = System.currentTimeMillis();
        intent.setAction(String.valueOf(timeStamp));  // 加上Action,且參數和timeStamp相同
        intent.putExtra("DrugNotificationItem", dn);

        // Request code 0 is shared by every call; the per-call action set above keeps each
        // PendingIntent separate.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = R.drawable.alarm_on;
		}
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Util.GCM_CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true);

        builder.setContentIntent(contentIntent);
        builder.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notify_sound));

        // As in the GCM version, the id is the truncated millisecond time, so each reminder
        // normally gets its own notification.
        Notification n = builder.build();
        // 參數id不同時顯示多個通知
        notificationManager.notify((int)timeStamp, n);
    }
}
