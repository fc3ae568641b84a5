/*
 * Handles alarm broadcasts set by AlarmService. An intent without a DrugNotificationItem comes
 * from the daily alarm and rebuilds today's dose alarms. An intent with one formats a reminder
 * line, wakes the screen, posts a notification through AlarmService and opens
 * DrugShowNotificationActivity. The two static helpers check for, and prompt for, the overlay
 * permission on API 23 and above.
 */
package tw.com.quariren.CHGH.Receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.Activity.DrugShowNotificationActivity;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The daily alarm built in AlarmService.addDailyAlarm carries no extras, so it arrives
		// here as null.
		DrugNotificationItem dn = (DrugNotificationItem) intent.getSerializableExtra("DrugNotificationItem");
		if (dn==null) {
			//設定所有的alarms
			AlarmService.setupAlarms(context);
		}
		else {
			if (Util.DEBUG) Log.i(dn.getDrugChineseName(), dn.toString());
			
			//顯示通知內容
			StringBuilder sb = new StringBuilder();
			DBHelper dbHelper = DBHelper.getInstance(context);
			String patientName = dbHelper.getPatientNameByCID(dn.getCitizenId());
			DateTime dateTime = new DateTime(dn.getPlannedDatetime());
			// Zero-pads the hour and the minute, so 9:05 becomes "09" and "05" and the line starts
			// "09:05 ".
			String hourStr = dateTime.getHourOfDay()<10? "0"+dateTime.getHourOfDay() : ""+dateTime.getHourOfDay();
			String minuteStr = dateTime.getMinuteOfHour()<10? "0"+dateTime.getMinuteOfHour() : ""+dateTime.getMinuteOfHour();
			sb.append(hourStr).append(":").append(minuteStr).append(" ");
			// When the patient lookup gives null or an empty string, the line reads "HH:mm ：drug".
			if (patientName != null && patientName.length() > 0) {
				sb.append(patientName);
			}
			sb.append("：");
			sb.append(dn.getDrugChineseName()).append(" ");
			if (dn.getMyAppSig()!=null) {
				// The third comma-separated field of MyAppSig is appended
				String[] ar = dn.getMyAppSig().split(",");

				// For a MyAppSig of "x,y,z" this appends "z" and then the drug form; with fewer
				// than three fields nothing follows the drug name.
				if (ar.length>=3) {
					sb.append(ar[2]).append(" ").append(dn.getDrugForm());
				}
			}
			// LightUp Screen
			Util.lightUpScreen(context);
			// The same formatted text serves as both the title and the expanded body.
			AlarmService.showAlarmLocalNotification(context, sb.toString(), sb.toString(), dn);

            //再顯示通知內容
            dn.setMyAppSig(sb.toString());
            Intent showAlarmIntent = new Intent();
            showAlarmIntent.setClass(context, DrugShowNotificationActivity.class);
            showAlarmIntent.putExtra("DrugNotificationItem", dn);
            // A receiver's context is not an activity, so NEW_TASK is needed to start an activity
            // from here.
            showAlarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(showAlarmIntent);
		}
	}
    /**
     * Always true below API 23, where no runtime overlay check exists; from API 23 on it asks
     * Settings.canDrawOverlays.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isSystemAlertPermissionGranted(Context context) {
        final int version = Build.VERSION.SDK_INT;
        return version < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Does nothing below API 23. The context must be able to host an AlertDialog, which means an
     * activity context. The positive button opens this package's overlay-permission settings
     * screen and the negative one only shows a toast.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void checkSystemOverlayPermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setMessage("藥物服用提醒功能需要額外權限，是否現在進行設定？")
                    .setPositiveButton("設定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open the overlay permission settings screen for this app
                            String packageName = "package:" + context.getPackageName();
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(packageName));
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("現在不要", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(context, "無法取得權限以顯示用藥提醒提示！", Toast.LENGTH_LONG).show();
                        }
                    })
                    .show();
        }
    }
}
