/*
 * Robolectric tests of clinic registration started from MainActivity. subjects filters the
 * four-subject list to 內科 and taps it, and calendar waits on the opened InsRegCalendarActivity for
 * its Caldroid fragment. tapDate fires that fragment's listener for a date, and slot taps the
 * morning doctor to reach InsRegAddActivity. Tests then book and check the dialog text and the
 * StandIn state, or accept the reminder and inspect the content resolver's inserts, or install
 * NoCalendar so the insert returns null. next(weekday) supplies future dates, so the doctors'
 * weekly periods apply.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quariren.CHGH.AdapterItem.FavItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;

/** Clinic registration from MainActivity: subject list, calendar, slot, booking, favourite star. */
@RunWith(RobolectricTestRunner.class)
public class InsRegJobTest {

    /** The next day after today falling on this weekday, at midnight (as the calendar passes it). */
    private static Date next(int weekday) {
        // The do-while always moves at least one day, so today never qualifies: on a Monday,
        // next(MONDAY) lands seven days later.
        Calendar cal = Calendar.getInstance();
        do {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        } while (cal.get(Calendar.DAY_OF_WEEK) != weekday);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** MainActivity, registration, search 內科 and tap it: the subject's calendar, loaded. */
    private static InsRegCalendarActivity calendar() {
        InsRegCalendarActivity cal = StandIn.next(subjects());
        // tapDate casts the fragment at R.id.calendar and calls its listener, so it must exist
        // before any date is tapped.
        StandIn.waitFor(() -> cal.getSupportFragmentManager().findFragmentById(R.id.calendar) != null);
        return cal;
    }

    /** MainActivity, registration, search 內科 and tap it: the list that asked for its calendar. */
    private static InsRegActivity subjects() {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InsRegActivity list = StandIn.open(main, R.id.buttonInsReg);
        ListView listView = list.findViewById(android.R.id.list);
        // All four subjects must be listed before filtering; typing 內科 leaves one row, which is
        // tapped at position 0 with a null view.
        StandIn.waitFor(() -> listView.getAdapter() != null && listView.getCount() == 4);
        ((EditText) list.findViewById(R.id.editSearch)).setText("內科");
        assertEquals(1, listView.getCount());
        // The calendar screen is only started here, not built, so callers take it through
        // StandIn.next or through the started intent.
        listView.performItemClick(null, 0, 0);
        return list;
    }

    /** Taps the date in the calendar and returns the row of the period's doctors. */
    private static LinearLayout tapDate(InsRegCalendarActivity cal, Date date, int row) {
        CaldroidFragment fragment = (CaldroidFragment) cal.getSupportFragmentManager().findFragmentById(R.id.calendar);
        // onSelectDate is called on the listener directly with a null view instead of tapping a
        // grid cell; the row for the period is then read from the activity.
        fragment.getCaldroidListener().onSelectDate(date, null);
        return cal.findViewById(row);
    }

    private static InsRegAddActivity slot(Date date) {
        InsRegCalendarActivity cal = calendar();
        LinearLayout morning = tapDate(cal, date, R.id.layoutMorning);
        // Child 1 of the morning row holds the doctor's name, and child 0 is the slot whose click
        // opens the booking form.
        assertEquals("陳大文", ((TextView) morning.getChildAt(1)).getText().toString());
        morning.getChildAt(0).performClick();
        return StandIn.next(cal);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A missing dialog and a dialog without textInfo both give an empty string, so waitFor
        // conditions that call contains on the result never throw.
        TextView info = dialog == null ? null : dialog.findViewById(R.id.textInfo);
        return info == null ? "" : info.getText().toString();
    }

    /** With the calendar allowed, OK on the booking's reply and then on the reminder offer. */
    private static void acceptReminder(InsRegAddActivity add) {
        // Calendar permissions are granted before the first OK, so the reminder path that follows
        // already holds them.
        shadowOf(add.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // The reminder offer is a PopupWindow, not a dialog, so it is found through the
        // application shadow's latest popup.
        StandIn.waitFor(() -> shadowOf(add.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(add.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.buttonOK).performClick();
    }

    /** A calendar provider that, like a device without calendar 1, takes no event. */
    public static class NoCalendar extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        /**
         * insert returns null, so a reminder write gets no event Uri back; every other method
         * answers with null or 0.
         */
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void aReminderTheCalendarRefusesIsToldAsNotAdded() {
        // Registering under the authority com.android.calendar routes the booking's reminder
        // insert to NoCalendar, which is what triggers the 無法讀/寫行事曆！ toast.
        Robolectric.setupContentProvider(NoCalendar.class, "com.android.calendar");
        InsRegAddActivity add = slot(next(Calendar.WEDNESDAY));
        StandIn.fill(add, R.id.editId, "A123456789", 1980, 1, 1);
        add.findViewById(R.id.buttonRegister).performClick();
        StandIn.waitFor(() -> dialogText().contains("預約掛號成功"));
        acceptReminder(add);
        assertEquals("無法讀/寫行事曆！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingShowsRoomAndNumberAndWritesTheReminder() throws Exception {
        Date monday = next(Calendar.MONDAY);
        // ymd uses the yyyyMMdd form that the booking's date field takes in the state JSON.
        String ymd = new SimpleDateFormat("yyyyMMdd").format(monday);
        InsRegAddActivity add = slot(monday);
        StandIn.fill(add, R.id.editId, "A123456789", 1980, 1, 1);
        add.findViewById(R.id.buttonRegister).performClick();
        StandIn.waitFor(() -> dialogText().contains("預約掛號成功"));
        String text = dialogText();
        assertTrue(text, text.contains("診間號碼：101") && text.contains("看診號碼："));
        String state = StandIn.get("/stand-in/state");
        // The state must hold patient 0001001, the chosen Monday, noon_type 0 for the morning slot
        // and doctor D001, in that key order.
        assertTrue(state, state.contains("\"patient_id\":\"0001001\",\"date\":\"" + ymd + "\",\"noon_type\":\"0\",\"physician_id\":\"D001\""));

        // The booking is not for today: OK offers the reminder, which goes into the calendar.
        acceptReminder(add);
        List<InsertStatement> inserts = shadowOf(add.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        ContentValues event = inserts.get(0).getContentValues();
        // The expected start is noon on the day before the visit, or now plus one hour once that
        // noon has passed, within a one-minute tolerance. For example, for a visit tomorrow at
        // 15:00 today, that noon is past, so the start is 16:00.
        Calendar dayBefore = Calendar.getInstance();
        dayBefore.setTime(monday);
        dayBefore.add(Calendar.DAY_OF_MONTH, -1);
        dayBefore.set(Calendar.HOUR_OF_DAY, 12);
        long noon = dayBefore.getTimeInMillis(), now = System.currentTimeMillis();
        assertEquals(noon < now ? now + 3600000 : noon, (long) event.getAsLong(CalendarContract.Events.DTSTART), 60000);
        String description = event.getAsString(CalendarContract.Events.DESCRIPTION);
        assertTrue(description, description.contains("診間號碼：101") && description.contains("科別：內科") && description.contains("醫師：陳大文"));
    }

    @Test
    public void theCalendarLoadedWhileInTheBackgroundShowsOnReturn() {
        // The calendar is built from the intent the subject list started, then stopped with its
        // state saved before the test waits for the fragment, so the load completes while the
        // screen is in the background.
        ActivityController<InsRegCalendarActivity> controller = Robolectric.buildActivity(InsRegCalendarActivity.class,
                shadowOf(subjects()).getNextStartedActivity()).create().start().stop().saveInstanceState(new Bundle());
        InsRegCalendarActivity cal = controller.get();
        StandIn.waitFor(() -> cal.getSupportFragmentManager().findFragmentById(R.id.calendar) != null);
        // After restart and resume, the morning row must still show 陳大文, proving the background
        // load survived the return.
        controller.restart().start().resume();
        LinearLayout morning = tapDate(cal, next(Calendar.MONDAY), R.id.layoutMorning);
        assertEquals("陳大文", ((TextView) morning.getChildAt(1)).getText().toString());
    }

    @Test
    public void shortIdShowsTheHintAndBooksNothing() throws Exception {
        InsRegAddActivity add = slot(next(Calendar.WEDNESDAY));
        // The state is taken before the click, so an unchanged snapshot afterwards shows that no
        // booking was sent.
        String before = StandIn.get("/stand-in/state");
        ((EditText) add.findViewById(R.id.editId)).setText("A12345");
        // A six-character ID fails the check, and the dialog shows hintInputID instead.
        add.findViewById(R.id.buttonRegister).performClick();
        assertEquals(add.getString(R.string.hintInputID), dialogText());
        assertEquals(before, StandIn.get("/stand-in/state"));
    }

    @Test
    public void closedSlotLeadsNowhereAndTheStarStoresTheFavourite() {
        InsRegCalendarActivity cal = calendar();
        LinearLayout afternoon = tapDate(cal, next(Calendar.THURSDAY), R.id.layoutAfternoon);
        assertEquals("林怡君", ((TextView) afternoon.getChildAt(1)).getText().toString());
        // Thursday afternoon lists 林怡君, but clicking neither the slot nor the name starts an
        // activity.
        afternoon.getChildAt(0).performClick();
        afternoon.getChildAt(1).performClick();
        assertNull(shadowOf(cal).getNextStartedActivity());

        View star = cal.findViewById(R.id.buttonShowFavorite);
        // The star toggles: the first click stores subject 01 as a favourite named 內科 with type
        // SUB, and the second removes it.
        star.performClick();
        FavItem favourite = DBHelper.getInstance(cal).queryAllFavItems().stream()
                .filter(f -> f.getItemId().equals("01")).findFirst().get();
        assertEquals("內科 SUB", favourite.getItemName() + " " + favourite.getItemType());
        star.performClick();
        assertFalse(DBHelper.getInstance(cal).isFavItemExists("01"));
    }
}
