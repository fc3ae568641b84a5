/*
 * Robolectric tests for querying and cancelling a registration. A registration for next Tuesday is
 * booked through Util.insertReg. The registration query is then opened from MainActivity, and the
 * booking must be listed on QueryRegDetailActivity. Deleting it goes through a confirmation
 * dialog, after which the list reloads empty. With calendar permission granted, only the event
 * from the fake Events cursor whose description matches the booking is deleted. The second test
 * deletes before any permission is granted, then recreates the activity. It delivers the
 * permission result to the new instance, so removing the reminder must still work after
 * recreation.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Util;

/** Query and cancel of registrations from MainActivity: the list, the delete confirmation, the reload. */
@RunWith(RobolectricTestRunner.class)
public class QueryRegJobTest {

    /** Calendar events as the provider lists them: id, title, description. */
    private static class Events extends BaseCursor {
        /**
         * Rows indexed by column, so column 0 is the event id and column 2 its description.
         */
        private final String[][] rows;
        /**
         * Current row, set to 0 by moveToFirst and advanced by moveToNext.
         */
        private int at;

        Events(String[]... rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.length;
        }

        @Override
        public boolean moveToFirst() {
            // Always reports a first row; every cursor built here has two rows.
            at = 0;
            return true;
        }

        @Override
        public boolean moveToNext() {
            // Pre-increments: with two rows, the first call moves to 1 and returns true, and the
            // second moves to 2 and returns false, ending the walk.
            return ++at < rows.length;
        }

        @Override
        public String getString(int column) {
            // The column number is used as an index into the current row.
            return rows[at][column];
        }

        /**
         * Nothing to release; the rows are plain arrays.
         */
        @Override
        public void close() {
        }
    }

    /** Books B223456789 for next Tuesday morning and fills the query form from MainActivity. */
    private static QueryRegActivity bookAndFill(String ymd) {
        StandIn.start();
        // Booking must report success before any screen is built; the call books B223456789 with
        // physician D002 and noon type 0, which the final state check of the first test looks for.
        assertTrue(Util.insertReg(ymd, "B223456789", "0", "D002", "01", "19751231", "", "0").contains("預約掛號成功"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QueryRegActivity query = StandIn.open(main, R.id.buttonQueryReg);
        // ID and birthday 1975-12-31 match the booking, so the query finds it.
        StandIn.fill(query, R.id.editId, "B223456789", 1975, 12, 31);
        return query;
    }

    /**
     * Starts from tomorrow, so the result is 1 to 7 days ahead and never today; when today is
     * Tuesday, the result is the Tuesday a week later.
     */
    private static String nextTuesday() {
        Calendar tuesday = Calendar.getInstance();
        do {
            tuesday.add(Calendar.DAY_OF_MONTH, 1);
        } while (tuesday.get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY);
        // Eight digits: year, month and day.
        return new SimpleDateFormat("yyyyMMdd").format(tuesday.getTime());
    }

    private static Events reminders(String ymd) {
        // Both events share the booking's date and morning session but name different rooms and
        // physicians, so only event 7, whose room 102 and physician match the listed booking,
        // should be removed.
        String day = "掛號日期：" + Util.getSlashedDate(ymd) + "\n午別：上午\n";
        return new Events(new String[] {"7", "", day + "診間號碼：102\n看診號碼：1\n科別：內科\n醫師：林怡君"},
                new String[] {"8", "", day + "診間號碼：101\n看診號碼：1\n科別：內科\n醫師：陳大文"});
    }

    @Test
    public void bookingIsListedAndDeletingItEmptiesTheList() throws Exception {
        String ymd = nextTuesday();
        // StandIn.open on buttonSubmit yields the detail activity that the filled form starts.
        QueryRegDetailActivity detail = StandIn.open(bookAndFill(ymd), R.id.buttonSubmit);
        TextView title = detail.findViewById(R.id.textviewTableTitle);
        ListView list = detail.findViewById(android.R.id.list);
        // Waits for the adapter and exactly one row, the booking just made.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        assertEquals("李美華", title.getText().toString());
        String row = StandIn.texts(list);
        // The row begins with date, session, department, physician, room and number, one per line;
        // startsWith leaves any later texts of the row unchecked.
        assertTrue(row, row.startsWith(Util.getSlashedDate(ymd) + "\n上午\n內科\n林怡君\n診間：102\n看診號：1\n"));

        // With the calendar allowed, the booking's reminder (and only it) goes with the booking.
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Every query on the events URI now returns the two reminders.
        shadowOf(detail.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/events"), reminders(ymd));
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        TextView confirm = ShadowDialog.getLatestDialog().findViewById(R.id.textInfo);
        String asked = confirm.getText().toString();
        assertTrue(asked, asked.contains(Util.getSlashedDate(ymd)) && asked.contains("林怡君"));
        // Confirming starts the delete; the title turning to noData is the sign that the reload
        // has finished.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        StandIn.waitFor(() -> title.getText().toString().equals(detail.getString(R.string.noData)));
        assertEquals(0, list.getCount());
        // Exactly one URI is deleted, event 7's; event 8 names another room and physician.
        assertEquals(Collections.singletonList(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 7)),
                shadowOf(detail.getContentResolver()).getDeletedUris());
        // The StandIn state must no longer contain the booking's record for that date, noon type
        // and physician.
        assertFalse(StandIn.get("/stand-in/state").contains("\"patient_id\":\"0001002\",\"date\":\"" + ymd + "\",\"noon_type\":\"0\",\"physician_id\":\"D002\""));
    }

    @Test
    public void aCalendarAnswerAfterARotationDeletesOnlyTheBookingsReminder() {
        QueryRegActivity query = bookAndFill(nextTuesday());
        query.findViewById(R.id.buttonSubmit).performClick();
        // Built with a controller from the started intent, so the activity can be recreated later
        // as on rotation.
        ActivityController<QueryRegDetailActivity> controller =
                Robolectric.buildActivity(QueryRegDetailActivity.class, shadowOf(query).getNextStartedActivity()).setup();
        ListView list = controller.get().findViewById(android.R.id.list);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        // No calendar permission has been granted here, so the delete runs without touching the
        // calendar at this point.
        list.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        StandIn.waitFor(() -> list.getCount() == 0);

        // recreate() replaces the instance as a configuration change does, so the cursor must be
        // set on the new instance's resolver.
        QueryRegDetailActivity rotated = controller.recreate().get();
        shadowOf(rotated.getContentResolver()).setCursor(Uri.parse("content://com.android.calendar/events"), reminders(nextTuesday()));
        // The grant goes straight to the recreated instance, which must still know which booking's
        // reminder to delete.
        rotated.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, 7)),
                shadowOf(rotated.getContentResolver()).getDeletedUris());
    }
}
