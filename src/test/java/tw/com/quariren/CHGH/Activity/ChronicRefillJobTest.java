package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import su.elwood.WheelDatePicker;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Util;

/**
 * Chronic refills: booked from MainActivity's buttonInsPres through the list and the
 * date wheels, then found and cancelled from buttonPres.
 */
@RunWith(RobolectricTestRunner.class)
public class ChronicRefillJobTest {

    /**
     * SLASHED matches full dates in rows and labels, and MONTH_DAY matches the short dates of the
     * refill window.
     */
    private static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM/dd");

    /**
     * Each call builds a fresh MainActivity, and the generic return type lets callers take the
     * form as its own activity class without a cast.
     */
    private static <T extends Activity> T submit(int button, String id, int year, int month, int day) {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        T form = StandIn.open(main, button);
        StandIn.fill(form, R.id.editId, id, year, month, day);
        form.findViewById(R.id.buttonSubmit).performClick();
        return form;
    }

    /** Waits for the info dialog and returns its text. */
    private static String dialogText() {
        // Polls all three conditions, because the latest dialog may be absent, not yet showing, or
        // one without a textInfo view.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textInfo) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.textInfo)).getText().toString();
    }

    @Test
    public void aBookedRefillIsListedAndGoneAfterItsCancel() throws Exception {
        InsPresActivity form = submit(R.id.buttonInsPres, "A123456789", 1980, 1, 1);
        // Waits until the form has queued the list activity before StandIn.next takes it.
        StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        InsPresListActivity list = StandIn.next(form);
        ListView rows = list.findViewById(R.id.listPres);
        StandIn.waitFor(() -> rows.getChildCount() == 2);
        // Worked example: visit is today minus 20, so end is visit plus 28, which is today plus 8.
        // The window opens at end minus 10, which is today minus 2, so today falls inside it.
        LocalDate today = LocalDate.now(), visit = today.minusDays(20), end = visit.plusDays(28);
        String texts = StandIn.texts(rows);
        assertTrue(texts, texts.startsWith("陳大文\n第2次\n" + visit.format(SLASHED) + "\n可領藥區間 "
                + end.minusDays(10).format(MONTH_DAY) + "~" + end.format(MONTH_DAY) + "\n林怡君\n第3次\n"));

        shadowOf(rows).performItemClick(0);
        InsPresAddActivity add = StandIn.next(list);
        // The label shows the window's end date, while the date wheel starts on the window's first
        // day.
        assertEquals(end.format(SLASHED), ((TextView) add.findViewById(R.id.textviewEndDateInfo)).getText().toString());
        WheelDatePicker picker = add.findViewById(R.id.datePicker);
        assertEquals(end.minusDays(10).getDayOfMonth(), picker.getDay());
        // Today lies within today minus 2 to today plus 8, so this booking is accepted.
        StandIn.setDate(add, today.getYear(), today.getMonthValue(), today.getDayOfMonth());
        add.findViewById(R.id.buttonSubmit).performClick();
        assertEquals(add.getString(R.string.insPresSuccessed), dialogText());
        // The booking is recorded under patient_id 0001001, with the date in yyyyMMdd form.
        assertTrue(StandIn.get("/stand-in/state").contains("\"type\":\"refill\",\"patient_id\":\"0001001\",\"date\":\""
                + today.format(DateTimeFormatter.BASIC_ISO_DATE) + "\""));

        PresActivity query = submit(R.id.buttonPres, "A123456789", 1980, 1, 1);
        PresListActivity pres = StandIn.next(query);
        ListView booked = pres.findViewById(R.id.listPres);
        StandIn.waitFor(() -> booked.getChildCount() == 1);
        assertEquals("陳大文\n" + today.format(SLASHED) + "\n取消預約\n", StandIn.texts(booked));

        booked.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // Checks the adapter count because the list reloads after the cancel.
        StandIn.waitFor(() -> booked.getAdapter().getCount() == 0);
        assertFalse(StandIn.get("/stand-in/state").contains("refill"));
    }

    @Test
    public void anEmptyIdOrNoChronicPrescriptionIsTold() {
        InsPresActivity form = submit(R.id.buttonInsPres, "", 1980, 1, 1);
        assertEquals(form.getString(R.string.hintInputAllFields), dialogText());
        // Dismissed so the next dialogText call does not read this stale dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // This id has no chronic prescription, so noData is shown and no list activity starts.
        form = submit(R.id.buttonInsPres, "B223456789", 1975, 12, 31);
        assertEquals(form.getString(R.string.noData), dialogText());
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    @Test
    public void theConfirmedRefillIsCancelledAfterTheListReloads() throws Exception {
        StandIn.start();
        LocalDate today = LocalDate.now();
        for (String[] chronic : new String[][] {{"D001", "20"}, {"D002", "25"}}) {
            // Books refills for today on D001 and D002, visited 20 and 25 days ago; "1" is the
            // reply the test treats as success.
            assertEquals("1", Util.insertPres("A123456789", today.format(DateTimeFormatter.BASIC_ISO_DATE),
                    today.minusDays(Integer.parseInt(chronic[1])).format(DateTimeFormatter.BASIC_ISO_DATE), chronic[0]));
        }
        PresListActivity pres = StandIn.next(submit(R.id.buttonPres, "A123456789", 1980, 1, 1));
        ListView booked = pres.findViewById(R.id.listPres);
        StandIn.waitFor(() -> booked.getChildCount() == 2);
        booked.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // The second row is asked for while the first one's cancel still reloads the list.
        booked.getChildAt(1).findViewById(R.id.buttonDelete).performClick();
        // Captured while the first reload is still running, so its OK is pressed only after the
        // list has shrunk.
        Dialog second = ShadowDialog.getLatestDialog();
        StandIn.waitFor(() -> booked.getAdapter().getCount() == 1);
        second.findViewById(R.id.buttonOK).performClick();
        StandIn.waitFor(() -> booked.getAdapter().getCount() == 0);
        assertFalse(StandIn.get("/stand-in/state").contains("refill"));
    }
}
