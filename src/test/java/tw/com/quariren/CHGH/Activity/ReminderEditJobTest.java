/*
 * Robolectric tests for editing a drug's reminder schedule through the three setup steps, and for
 * the dose alarms built from stored notifications. setUp starts every test from
 * StandIn.freshStore. amlodipineStep3 reuses MedNotifyJobTest.addVisitReminders and its dialog
 * lookup to reach step 3 for the AMLO5 record. pickTime sets one period's time and a dose of 1.
 * The alarm tests insert rows built by dose() straight through DBHelper. They then check which
 * rows AlarmService schedules, and what a fired alarm shows and stores when the dose is skipped.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ai.android.picker.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Receiver.AlarmReceiver;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;

/**
 * Reminder schedule editing and dose alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderEditJobTest {

    @Before
    public void setUp() throws Exception {
        StandIn.freshStore();
    }

    static void pickTime(DrugSetNotificationStep3Activity step3, int period, int hour, int minute) {
        // Tapping a period's layout opens the time dialog, found by its timePicker view.
        step3.findViewById(period).performClick();
        Dialog dialog = MedNotifyJobTest.dialogWith(R.id.timePicker);
        // Only hour and minute are set on the current instant; date and seconds stay as they are.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setCalendar(at);
        ((EditText) dialog.findViewById(R.id.editDrugUsage)).setText("1");
        dialog.findViewById(R.id.buttonOK).performClick();
    }

    /** Adds the visit's reminders and opens step 3 for Amlodipine, prescribed with the sig given. */
    static DrugSetNotificationStep3Activity amlodipineStep3(String sig) {
        DrugNotificationMainActivity home = MedNotifyJobTest.addVisitReminders();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        StandIn.waitFor(() -> ((ExpandableListView) home.findViewById(R.id.expListView)).getExpandableListAdapter() != null);
        ExpandableListView list = home.findViewById(R.id.expListView);
        ExpandableListAdapter records = list.getExpandableListAdapter();
        // Group 0 must contain an AMLO5 child; the scan stops at the first one it finds.
        int amlodipine = 0;
        while (!((DrugUsageRecordItem) records.getChild(0, amlodipine)).getChargeCode().equals("AMLO5")) {
            amlodipine++;
        }
        ((DrugUsageRecordItem) records.getChild(0, amlodipine)).setSigNew(sig);
        // Flat position 0 is group 0's header, so child i sits at position i + 1 while the group
        // is expanded.
        list.performItemClick(null, 1 + amlodipine, 0);
        DrugSetNotificationStep1Activity step1 = StandIn.next(home);
        // Steps 1 and 2 are passed through as they are, using buttonNext.
        DrugSetNotificationStep2Activity step2 = StandIn.open(step1, R.id.buttonNext);
        return StandIn.open(step2, R.id.buttonNext);
    }

    @Test
    public void aRecordChangedFromQdToBidGetsTwoRemindersADay() {
        DrugSetNotificationStep3Activity step3 = amlodipineStep3("QD");
        // usageType1Layout opens the frequency dialog; the radio button labelled 每日2次 (twice a
        // day) is checked before OK.
        step3.findViewById(R.id.usageType1Layout).performClick();
        Dialog freq = MedNotifyJobTest.dialogWith(R.id.radioGroup);
        RadioGroup group = freq.findViewById(R.id.radioGroup);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (((RadioButton) group.getChildAt(i)).getText().toString().equals("每日2次")) {
                ((RadioButton) group.getChildAt(i)).setChecked(true);
            }
        }
        freq.findViewById(R.id.buttonOK).performClick();
        // One time for each of the two daily periods: 09:15 and 21:45.
        pickTime(step3, R.id.period1layout, 9, 15);
        pickTime(step3, R.id.period2layout, 21, 45);

        step3.findViewById(R.id.buttonDone).performClick();
        // The dialog with a cancel button is the confirmation, and OK saves.
        MedNotifyJobTest.dialogWith(R.id.buttonCancel).findViewById(R.id.buttonOK).performClick();
        // Waits for a dialog that has only OK, the result message; closing it leads back to the
        // reminder home screen.
        StandIn.waitFor(() -> MedNotifyJobTest.dialogWith(R.id.buttonOK) != null && MedNotifyJobTest.dialogWith(R.id.buttonCancel) == null);
        MedNotifyJobTest.dialogWith(R.id.buttonOK).findViewById(R.id.buttonOK).performClick();
        StandIn.waitFor(() -> shadowOf(step3).peekNextStartedActivity() != null);
        DrugNotificationMainActivity again = StandIn.next(step3);
        assertEquals("王小明", ((TextView) again.findViewById(R.id.textTitle)).getText().toString());

        DBHelper db = DBHelper.getInstance(step3);
        // The TreeSet keeps distinct sig and time pairs in sorted order, so the 58 rows collapse
        // to two strings.
        Set<String> times = new TreeSet<>();
        int count = 0;
        for (DrugNotificationItem d : db.getDrugNotifications(null, 0)) {
            if (d.getChargeCode().equals("AMLO5")) {
                count++;
                times.add(d.getSigNew() + " " + new DateTime(d.getPlannedDatetime()).toString("HH:mm"));
            }
        }
        assertEquals("[BID 09:15, BID 21:45]", times.toString());
        // Twice the 29 AMLO5 reminders that the visit setup leaves in place (see the zero-interval
        // test), one per chosen time.
        assertEquals(2 * 29, count);
        List<DrugUsageRecordItem> rows = new ArrayList<>();
        // Records are nested, with each head carrying its children in getList(), so both levels
        // are flattened before filtering.
        for (DrugUsageRecordItem head : db.getDrugUsageRecords()) {
            rows.add(head);
            rows.addAll(head.getList());
        }
        rows.removeIf(du -> !du.getChargeCode().equals("AMLO5"));
        // Exactly one AMLO5 record, now BID with notifications on: the edit changed the record
        // rather than adding one.
        assertEquals(1, rows.size());
        assertEquals("BID", rows.get(0).getSigNew());
        assertTrue(rows.get(0).isEnableNotification());
    }

    @Test
    public void aZeroDayIntervalIsRefusedAndTheRemindersStay() {
        DrugSetNotificationStep3Activity step3 = amlodipineStep3("Q3D");
        ((EditText) step3.findViewById(R.id.editDays)).setText("0");
        step3.findViewById(R.id.buttonDone).performClick();
        MedNotifyJobTest.dialogWith(R.id.buttonCancel).findViewById(R.id.buttonOK).performClick();
        // The refusal is a toast asking for a date.
        StandIn.waitFor(() -> "請輸入日期。".equals(ShadowToast.getTextOfLatestToast()));
        // The 29 AMLO5 reminders from the visit setup are left untouched.
        assertEquals(29, DBHelper.getInstance(step3).getDrugNotifications(null, 0).stream().filter(d -> d.getChargeCode().equals("AMLO5")).count());
    }

    /**
     * One AMLO5 dose at planned; status is the usage status the alarm tests vary, where 0 is
     * pending and, as the last test shows, 2 is skipped.
     */
    static DrugNotificationItem dose(long planned, int status) {
        return new DrugNotificationItem("A123456789", "E1001", "AMLO5", "Amlodipine 5mg", "脈優錠", "5mg", "1", "錠",
                "QD", "每日1次", "0", planned, 0L, "08,00,1", status);
    }

    @Test
    public void theAppStartsAlarmServiceWhichSchedulesOnlyTodaysFuturePendingDoses() {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(app);
        DateTime today = new DateTime().withTimeAtStartOfDay();
        // due is one second before tomorrow's midnight, the last second of today, so it still lies
        // ahead while the test runs.
        long due = today.plusDays(1).getMillis() - 1000;
        // Today's midnight has passed, the two rows just before due are not pending, and the last
        // row is tomorrow at 08:00; of these five, only due qualifies.
        db.insertDrugNotification(dose(today.getMillis(), 0));
        db.insertDrugNotification(dose(due, 0));
        db.insertDrugNotification(dose(due - 1000, 1));
        db.insertDrugNotification(dose(due - 2000, 2));
        db.insertDrugNotification(dose(today.plusDays(1).plusHours(8).getMillis(), 0));

        StandIn.start();
        // Building MainActivity must start AlarmService, which is then run by hand with the intent
        // it got.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);

        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        Set<String> scheduled = new TreeSet<>();
        for (ScheduledAlarm alarm : alarms) {
            // Each alarm is recorded as trigger time plus repeat interval, where 0 means a
            // one-shot alarm.
            scheduled.add(new DateTime(alarm.getTriggerAtMs()).toString("yyyy-MM-dd HH:mm:ss") + " every " + alarm.getIntervalMs());
        }
        // A one-shot alarm at due and a daily repeating one at next midnight; nothing else is
        // scheduled, so the past, handled and tomorrow doses get no alarm.
        assertEquals("[" + new DateTime(due).toString("yyyy-MM-dd HH:mm:ss") + " every 0, "
                + today.plusDays(1).toString("yyyy-MM-dd HH:mm:ss") + " every " + AlarmManager.INTERVAL_DAY + "]", scheduled.toString());
    }

    @Test
    public void aFiredDoseAlarmNotifiesAndOpensTheDoseScreenWhoseSkipIsStored() {
        Application app = RuntimeEnvironment.getApplication();
        DBHelper db = DBHelper.getInstance(app);
        long due = new DateTime().withTimeAtStartOfDay().plusDays(1).getMillis() - 1000;
        db.insertDrugNotification(dose(due, 0));
        // setupAlarms is called directly, without starting the app.
        AlarmService.setupAlarms(app);
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();

        // Fires the alarm by handing the intent saved in its PendingIntent straight to a new
        // AlarmReceiver.
        new AlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Android 8 and later show it only on a channel that exists, and play the channel's sound.
        assertEquals(Uri.parse("android.resource://tw.com.quariren.CHGH/2131165184"), notifications
                .getNotificationChannel(shadowOf(notifications).getAllNotifications().get(0).getChannelId()).getSound());
        // The receiver also starts the dose screen, which is built from that intent.
        Intent shown = shadowOf(app).getNextStartedActivity();
        DrugShowNotificationActivity screen = Robolectric.buildActivity(DrugShowNotificationActivity.class, shown).setup().get();
        // 23:59 is due's time, followed by the drug's name, the dose 1 and its unit as set in
        // dose().
        assertEquals("23:59 ：脈優錠 1 錠", ((TextView) screen.findViewById(R.id.textInfo)).getText().toString());

        screen.findViewById(R.id.buttonSkipped).performClick();
        // After skipping, that day's row reads usage status 2.
        assertEquals(2, db.getDrugNotifications(new DateTime(due).toString("yyyyMMdd"), 1).get(0).getUsageStatus());
        assertTrue(screen.isFinishing());
    }
}
