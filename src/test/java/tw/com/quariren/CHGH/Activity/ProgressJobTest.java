/*
 * Robolectric tests of outpatient progress. department opens MainActivity's progress screen,
 * checks the four department names, taps the named one and waits for rooms on
 * ProgressDetailActivity. Tests check the blank first row for 小兒科, and add then delete a room
 * reminder through its popup while checking /NotifyAP/list and the DBHelper table. They also feed
 * FcmService messages built by push, to see today's reminder deleted and notifications posted.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quariren.CHGH.AdapterItem.NotifyItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.firebase.FcmService;

/**
 * Outpatient progress from MainActivity's progress button: departments and rooms from the
 * stand-in's CSV, number reminders set and cancelled on the stand-in, and push messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressJobTest {

    /** MainActivity, its progress button, then the department with this name. */
    private static ProgressDetailActivity department(String name) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressActivity progress = StandIn.open(main, R.id.buttonProgress);
        ListView list = progress.findViewById(android.R.id.list);
        StandIn.waitFor(() -> StandIn.texts(list).contains(name));
        // The wait ends once the name appears; the exact joined text then pins all four
        // departments and their order.
        assertEquals("小兒科\n內科\n外科\n眼科\n", StandIn.texts(list));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on their whole text, the name plus a newline, so a name that merely
            // starts another cannot match.
            if (StandIn.texts(list.getChildAt(i)).equals(name + "\n")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        ProgressDetailActivity detail = StandIn.next(progress);
        ListView rooms = detail.findViewById(android.R.id.list);
        // At least one room row must be laid out before the caller reads the rows.
        StandIn.waitFor(() -> rooms.getChildCount() > 0);
        return detail;
    }

    @Test
    public void departmentsAndRoomsComeFromTheCsvWithThePlaceholderRow() {
        StandIn.start();
        ProgressDetailActivity detail = department("小兒科");
        ListView rooms = detail.findViewById(android.R.id.list);
        assertEquals(2, rooms.getChildCount());
        View placeholder = rooms.getChildAt(0);
        // The first 小兒科 row is blank with its alarm icon invisible; the second is room 301 with
        // doctor 吳淑芬 and a numeric current number.
        assertEquals(View.INVISIBLE, placeholder.findViewById(R.id.imageSetNotify).getVisibility());
        assertEquals("", StandIn.texts(placeholder));
        assertTrue(StandIn.texts(rooms.getChildAt(1)).matches("301\n吳淑芬\n\\d+\n"));
    }

    @Test
    public void aReminderIsAddedOnTheServerAndLocallyThenCancelled() throws Exception {
        StandIn.start();
        // The token given to onNewToken must come back as device_id in the reminder sent later.
        Robolectric.setupService(FcmService.class).onNewToken("token-7");
        ProgressDetailActivity detail = department("內科");
        ListView rooms = detail.findViewById(android.R.id.list);
        View room = rooms.getChildAt(0);
        assertTrue(StandIn.texts(room).startsWith("101\n陳大文\n"));
        // current is the room's shown number; the reminder asks for current + 20, so 35 when 15 is
        // showing, and adv15 gives before_num 15.
        int current = Integer.parseInt(((TextView) room.findViewById(R.id.textviewCurrentNumber)).getText().toString());

        room.findViewById(R.id.imageSetNotify).performClick();
        View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.editNumberRegistered)).setText(String.valueOf(current + 20));
        popup.findViewById(R.id.adv15).performClick();
        popup.findViewById(R.id.buttonOK).performClick();
        StandIn.waitFor(() -> "成功加入到號提醒通知。".equals(ShadowToast.getTextOfLatestToast()));
        String list = StandIn.get("/NotifyAP/list");
        assertTrue(list, list.contains("\"device_id\":\"token-7\"") && list.contains("\"room_num\":\"101\"")
                && list.contains("\"reg_num\":\"" + (current + 20) + "\"") && list.contains("\"before_num\":\"15\""));
        List<NotifyItem> notifies = DBHelper.getInstance(detail).getNotifications();
        assertEquals(1, notifies.size());
        assertEquals("101", notifies.get(0).getRoomNum());

        // The row is fetched again until its icon reads alarm_on; reopening the popup must then
        // show the same number and a visible delete button.
        StandIn.waitFor(() -> shadowOf(((ImageView) rooms.getChildAt(0).findViewById(R.id.imageSetNotify)).getDrawable())
                .getCreatedFromResId() == R.drawable.alarm_on);
        rooms.getChildAt(0).findViewById(R.id.imageSetNotify).performClick();
        popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(String.valueOf(current + 20), ((EditText) popup.findViewById(R.id.editNumberRegistered)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.buttonDelete).getVisibility());
        popup.findViewById(R.id.buttonDelete).performClick();
        StandIn.waitFor(() -> "成功刪除到號提醒通知。".equals(ShadowToast.getTextOfLatestToast()));
        // Delete must empty both the server's list and the local table.
        assertEquals("{\"notifies\":[]}", StandIn.get("/NotifyAP/list"));
        assertEquals(0, DBHelper.getInstance(detail).getNotifications().size());
    }

    private static void push(FcmService service, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        // The gcm.notification.body key gives the RemoteMessage a notification body, and gcm.n.e
        // is set alongside it.
        bundle.putString("gcm.notification.body", body);
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    @Test
    public void aPushDeletesTodaysReminderAndIsShownUnderItsTitle() {
        StandIn.start();
        FcmService service = Robolectric.setupService(FcmService.class);
        // Notifications are switched on first; the row inserted for today with id 1 and room 101
        // is the one the push names.
        SPUtil.setUseNotification(service, true);
        DBHelper db = DBHelper.getInstance(service);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        db.insertNotification(today, "1", "內科", "陳大文", "101", "40", "10");
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // The body's @-separated date, 1 and 101 match the inserted row, which is deleted, and one
        // notification titled 看診叫號提醒 is posted.
        push(service, "快輪到您了@" + today + "@1@101");
        assertEquals(0, db.getNotifications().size());
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("看診叫號提醒", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // The notification's channel must carry a sound Uri from the app's resources.
        assertEquals(Uri.parse("android.resource://tw.com.quariren.CHGH/2131165184"),
                manager.getNotificationChannel(posted.get(0).getChannelId()).getSound());
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The tap intent rebuilds ProgressActivity; window focus is given before the latest dialog
        // is read for the message.
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, tap).setup().get();
        progress.onWindowFocusChanged(true);
        assertTrue(StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("快輪到您了"));

        // A body with no @ parts is posted under 醫院通知 with the full text as its big text,
        // alongside the first notification.
        push(service, "明日停診");
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(n -> "醫院通知".equals(n.extras.getString(Notification.EXTRA_TITLE))
                && "明日停診".equals(n.extras.getString(Notification.EXTRA_BIG_TEXT))));
    }
}
