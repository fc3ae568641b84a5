/*
 * Robolectric tests of medication reminders, each starting from StandIn.freshStore in setUp. login
 * fills the ID form and follows it to DrugNotificationMainActivity. agree clicks OK or Cancel on
 * the showing dialog that has a cancel button. addVisitReminders chains login, the agreement, the
 * visit list on tab 2 and the add button, until the success text shows. Tests then read records on
 * tab 1 and doses by day on tab 0, check the stored schedule through DBHelper, remove the drug tab
 * mid-load, log in offline, log out and decline the agreement.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;

/**
 * Medication reminders: from MainActivity, login, agreement, reminders from a visit,
 * doses and records, a dose taken, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class MedNotifyJobTest {

    @Before
    public void setUp() throws Exception {
        StandIn.freshStore();
    }

    /** From MainActivity: logs A123456789 in and returns the reminders home. */
    static DrugNotificationMainActivity login() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MedNotifyActivity login = StandIn.open(main, R.id.buttonMedNotify);
        StandIn.fill(login, R.id.editId, "A123456789", 1980, 1, 1);
        login.findViewById(R.id.buttonSubmit).performClick();
        // The next activity is only peeked here, so StandIn.next below can still take it from the
        // queue.
        StandIn.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return StandIn.next(login);
    }

    /** The latest dialog showing that holds the view id. */
    static Dialog dialogWith(int id) {
        // Shown dialogs are scanned newest first, skipping dismissed ones, so an older dialog
        // still open is found when a newer one lacks the id; the result is null when none matches.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    /** Accepts or declines the agreement (the dialog with a cancel button). */
    static void agree(boolean accept) {
        // If no showing dialog has a cancel button, this throws NullPointerException and fails the
        // test at the call.
        dialogWith(R.id.buttonCancel).findViewById(accept ? R.id.buttonOK : R.id.buttonCancel).performClick();
    }

    /** Logs in, accepts the agreement and adds the reminders of the visit E1001 (20 days ago). */
    static DrugNotificationMainActivity addVisitReminders() {
        return addVisitReminders(0, 2);
    }

    /** The same for the visit at this place of the list, which holds this many drugs. */
    static DrugNotificationMainActivity addVisitReminders(int visit, int drugs) {
        DrugNotificationMainActivity home = login();
        agree(true);
        // Waiting for the agreement flag makes sure the OK was recorded before the tabs are
        // switched.
        StandIn.waitFor(() -> SPUtil.isDrugNotificationAgreementShown(home));
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);
        // Tab 2 holds the visit list; its list view is looked up only once that tab has put it on
        // screen, which is why there are two waits.
        tabs.setCurrentTab(2);
        StandIn.waitFor(() -> home.findViewById(R.id.listView) != null);
        ListView list = home.findViewById(R.id.listView);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Tapping the visit at this position turns the same list into that visit's drugs; the wait
        // ends when the add button is visible and the count matches: 2 for visit 0, 4 for visit 1.
        list.performItemClick(null, visit, 0);
        StandIn.waitFor(() -> home.findViewById(R.id.buttonAddNotify).getVisibility() == View.VISIBLE
                && list.getAdapter().getCount() == drugs);
        home.findViewById(R.id.buttonAddNotify).performClick();
        // The add is judged done only by the latest dialog's text containing addSuccessfully.
        StandIn.waitFor(() -> StandIn.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.addSuccessfully)));
        return home;
    }

    @Test
    public void remindersFromAVisitShowDosesAndRecordsAndADoseIsTaken() {
        DrugNotificationMainActivity home = addVisitReminders();
        FragmentTabHost tabs = home.findViewById(android.R.id.tabhost);

        tabs.setCurrentTab(1);
        StandIn.waitFor(() -> ((ExpandableListView) home.findViewById(R.id.expListView)).getExpandableListAdapter() != null);
        ExpandableListAdapter records = ((ExpandableListView) home.findViewById(R.id.expListView)).getExpandableListAdapter();
        // The records tab shows one group holding the visit's two drugs, with AMLO5 second.
        assertEquals(1, records.getGroupCount());
        assertEquals(2, records.getChildrenCount(0));
        assertEquals("AMLO5", ((DrugUsageRecordItem) records.getChild(0, 1)).getChargeCode());

        tabs.setCurrentTab(0);
        StandIn.waitFor(() -> home.findViewById(R.id.imageDateMinus) != null);
        // Twenty taps on imageDateMinus step the shown day back to the visit day 20 days ago,
        // matching the date prefix awaited below.
        for (int i = 0; i < 20; i++) {
            home.findViewById(R.id.imageDateMinus).performClick();
        }
        ExpandableListView doses = home.findViewById(R.id.expListView);
        String visitDay = new DateTime().minusDays(20).toString("yyyy/MM/dd");
        StandIn.waitFor(() -> ((TextView) home.findViewById(R.id.textCurrentDate)).getText().toString().startsWith(visitDay)
                && doses.getExpandableListAdapter() != null && doses.getExpandableListAdapter().getGroupCount() == 1);
        // Each dose is keyed as code plus planned time and the keys are sorted, so adapter order
        // does not matter: AMLO5 at 08:00, and METF5 at 08:00 and at 18:00.
        List<String> times = new ArrayList<>();
        for (int i = 0; i < doses.getExpandableListAdapter().getChildrenCount(0); i++) {
            DrugNotificationItem d = (DrugNotificationItem) doses.getExpandableListAdapter().getChild(0, i);
            times.add(d.getChargeCode() + " " + new DateTime(d.getPlannedDatetime()).toString("yyyy/MM/dd HH:mm"));
        }
        Collections.sort(times);
        assertEquals(Arrays.asList("AMLO5 " + visitDay + " 08:00", "METF5 " + visitDay + " 08:00", "METF5 " + visitDay + " 18:00"), times);

        // Child 0 is kept for the later lookup; flat position 1 comes right after the group row at
        // 0, which is child 0 when the group is expanded.
        DrugNotificationItem dose = (DrugNotificationItem) doses.getExpandableListAdapter().getChild(0, 0);
        doses.performItemClick(null, 1, 0);
        DrugUsageActivity usage = StandIn.next(home);
        assertEquals("王小明", ((TextView) usage.findViewById(R.id.divider1)).getText().toString());
        // before is read just ahead of pressing Taken, so the stored actual time must be at or
        // after it.
        long before = System.currentTimeMillis();
        usage.findViewById(R.id.buttonTaken).performClick();
        DrugNotificationItem stored = null;
        // That day's notifications are fetched using the date as yyyyMMdd and matched on planned
        // time and code; the usage status must then read 1.
        for (DrugNotificationItem d : DBHelper.getInstance(usage).getDrugNotifications(visitDay.replace("/", ""), 1)) {
            if (d.getPlannedDatetime() == dose.getPlannedDatetime() && d.getChargeCode().equals(dose.getChargeCode())) {
                stored = d;
            }
        }
        assertEquals(1, stored.getUsageStatus());
        assertTrue(stored.getActualDatetime() >= before);
    }

    @Test
    public void aDrugEveryFourDaysGetsItsRemindersBesideAWeeklyDrugWithoutTimes() {
        DrugNotificationMainActivity home = addVisitReminders(1, 4);
        // Days are counted from the start of the visit day 45 days back; the Q3D entries must fall
        // 0, 4, 8 and 12 days on, so exactly four of them.
        DateTime visitDay = new DateTime().minusDays(45).withTimeAtStartOfDay();
        List<Integer> days = new ArrayList<>();
        for (DrugNotificationItem d : DBHelper.getInstance(home).getDrugNotifications(null, 0)) {
            // Only Q3D entries are collected, so the weekly drug's entries stay out of the list
            // being compared.
            if (d.getSigNew().equals("Q3D")) {
                days.add(Days.daysBetween(visitDay, new DateTime(d.getPlannedDatetime())).getDays());
            }
        }
        assertEquals(Arrays.asList(0, 4, 8, 12), days);
    }

    @Test
    public void aDrugListStillLoadingWhenItsTabIsGoneDoesNotCrash() {
        DrugNotificationMainActivity home = login();
        ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        StandIn.waitFor(() -> home.findViewById(R.id.listView) != null);
        ListView list = home.findViewById(R.id.listView);
        // The add button is held from before the removal, so the wait still has a view to read
        // once its fragment is gone.
        View addNotify = home.findViewById(R.id.buttonAddNotify);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The fragment tagged Drug3 is removed right after the tap, so the load for the tapped
        // visit completes with no fragment; the test passes if nothing crashes and the held button
        // turns visible.
        home.getSupportFragmentManager().beginTransaction().remove(home.getSupportFragmentManager().findFragmentByTag("Drug3")).commitNow();
        StandIn.waitFor(() -> addNotify.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anOfflineLoginWithNothingStoredAsksForTheNetwork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MedNotifyActivity login = StandIn.open(main, R.id.buttonMedNotify);
        // The active network is cleared after the screen opens; with nothing stored after
        // freshStore, the login must show requireNetwork in the dialog with textInfo.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        StandIn.fill(login, R.id.editId, "A123456789", 1980, 1, 1);
        login.findViewById(R.id.buttonSubmit).performClick();
        StandIn.waitFor(() -> dialogWith(R.id.textInfo) != null);
        assertEquals(login.getString(R.string.requireNetwork), ((TextView) dialogWith(R.id.textInfo).findViewById(R.id.textInfo)).getText().toString());
    }

    @Test
    public void logoutClearsTheSavedLogin() {
        DrugNotificationMainActivity home = login();
        // Login sets auto-login; logout from the account popup clears it, finishes the home screen
        // and starts MedNotifyActivity again.
        assertTrue(SPUtil.isAutoLogin(home));
        home.findViewById(R.id.buttonAccount).performClick();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertEquals("王小明", ((TextView) popup.getContentView().findViewById(R.id.textTitle)).getText().toString());
        popup.getContentView().findViewById(R.id.buttonLogout).performClick();
        assertFalse(SPUtil.isAutoLogin(home));
        assertTrue(home.isFinishing());
        assertEquals(MedNotifyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void decliningTheAgreementClosesTheScreen() {
        DrugNotificationMainActivity home = login();
        agree(false);
        // Declining finishes the screen, and the agreement flag stays false.
        StandIn.waitFor(home::isFinishing);
        assertFalse(SPUtil.isDrugNotificationAgreementShown(home));
    }
}
