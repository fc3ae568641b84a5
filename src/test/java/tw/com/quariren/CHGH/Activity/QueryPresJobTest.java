/*
 * Robolectric tests for the medicine query started from MainActivity. submit() opens the query
 * screen through buttonQueryMed, fills in an ID and birthday, and submits. functions() waits for
 * the activity that submission starts and checks that the patient's name is on it. Each test then
 * follows the screens started by list taps through StandIn.next. Before reading an adapter or its
 * rows, a test waits until they are filled. Assertions cover the shown texts and what DBHelper
 * stored. Two tests cover failures: no active network with nothing stored, and a birthday that
 * does not match, which must show a message and leave nothing behind.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;

/**
 * Medicine query: from MainActivity's buttonQueryMed, an ID and birthday lead to the
 * stored reactions by date with their pictures, and to the visits with their drug texts.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryPresJobTest {

    private static QueryPresActivity submit(String id, int year, int month, int day) {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        QueryPresActivity query = StandIn.open(main, R.id.buttonQueryMed);
        StandIn.fill(query, R.id.editSecurityID, id, year, month, day);
        // Submitting only starts the lookup, so callers wait for its outcome (a started activity
        // or a message dialog) instead of reading results right away.
        query.findViewById(R.id.buttonSubmit).performClick();
        return query;
    }

    private static QueryPresFunctionActivity functions() {
        QueryPresActivity query = submit("A123456789", 1980, 1, 1);
        // Blocks until submission has started an activity, so StandIn.next has one to take.
        StandIn.waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
        QueryPresFunctionActivity functions = StandIn.next(query);
        assertTrue(StandIn.texts(functions.getWindow().getDecorView()).contains("王小明"));
        return functions;
    }

    @Test
    public void reactionsAreStoredAndShownByDateWithTheirPicture() {
        DBHelper db = DBHelper.getInstance(RuntimeEnvironment.getApplication());
        // The AMOX2 picture is removed before the query, so the non-null bitmap asserted below
        // must have been stored during this run.
        db.deleteDrugPic("AMOX2");
        QueryPresFunctionActivity functions = functions();
        List<QueryPresADRItem> stored = db.getADRs("A123456789");
        // Two stored reactions for the ID; they become the two date groups checked below.
        assertEquals(2, stored.size());
        assertNotNull(db.getDrugPic("AMOX2").getDrugPicBitmap());

        // Row 0 of the function list opens the reactions screen; row 1 opens the visits, as in the
        // next test.
        shadowOf((ListView) functions.findViewById(android.R.id.list)).performItemClick(0);
        QueryPresADRActivity adr = StandIn.next(functions);
        ExpandableListView groups = adr.findViewById(android.R.id.list);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        groups.expandGroup(0);
        // Three visible rows: the header of group 0, its one reaction row, and the header of the
        // still-collapsed group 1.
        StandIn.waitFor(() -> groups.getChildCount() == 3);
        String texts = StandIn.texts(groups);
        // (?s) lets .* span newlines, so any texts between the drug name and the reaction in the
        // child row are skipped; ending on the second date shows that group 1 stays collapsed.
        assertTrue(texts, texts.matches("(?s)2021/03/15\nAmoxicillin 250mg\n.*全身起紅疹、搔癢\n2019/08/02\n"));

        // Flat position 1 is the first child of group 0, the reaction listed under the first date.
        groups.performItemClick(groups.getChildAt(1), 1, 0);
        QueryPresADRDetailActivity detail = StandIn.next(adr);
        texts = StandIn.texts(detail.getWindow().getDecorView());
        assertTrue(texts, texts.contains("2021/03/15") && texts.contains("安莫西林膠囊") && texts.contains("全身起紅疹、搔癢"));
        assertNotNull(((ImageView) detail.findViewById(R.id.imageDrug)).getDrawable());

        // The row of Amoxicillin, reused for a reaction whose drug has no stored picture, shows none.
        View row = groups.getChildAt(1);
        assertNotNull(((ImageView) row.findViewById(R.id.imageDrug)).getDrawable());
        // After ACET5's picture is gone, group 1's child 0 is bound into the view that group 0's
        // child row used.
        db.deleteDrugPic("ACET5");
        // Passing row as convertView rebinds the existing view, so the picture from the earlier
        // bind would still be there unless the adapter clears it.
        groups.getExpandableListAdapter().getChildView(1, 0, true, row, groups);
        assertNull(((ImageView) row.findViewById(R.id.imageDrug)).getDrawable());
    }

    @Test
    public void aVisitOpensItsDrugTextsWithPictures() {
        QueryPresFunctionActivity functions = functions();
        // Row 1 of the function list opens the visit list.
        shadowOf((ListView) functions.findViewById(android.R.id.list)).performItemClick(1);
        QueryPresDetailActivity visits = StandIn.next(functions);
        ListView visitList = visits.findViewById(android.R.id.list);
        StandIn.waitFor(() -> visitList.getAdapter() != null);
        // Visits are expected in order: a 內科 visit first, then a 外科 one, with the regex skipping
        // the other texts of each row.
        assertTrue(rows(visitList).matches("(?s).*內科\n.*外科\n"));

        shadowOf(visitList).performItemClick(0);
        QueryPresDrugActivity drugs = StandIn.next(visits);
        ListView drugList = drugs.findViewById(android.R.id.list);
        StandIn.waitFor(() -> drugList.getAdapter() != null);
        // The drug screen's title is the department of the visit that was clicked.
        assertEquals("內科", ((TextView) drugs.findViewById(R.id.textviewTitle)).getText().toString());
        String texts = rows(drugList);
        assertTrue(texts, texts.matches("(?s).*Amlodipine 5mg\n.*避免與葡萄柚汁併服\n.*Metformin 500mg\n.*腸胃不適、腹瀉\n"));
        // Both drug rows are built fresh with a null convertView, and each must carry a picture.
        for (int i = 0; i < 2; i++) {
            View row = drugList.getAdapter().getView(i, null, drugList);
            assertNotNull(((ImageView) row.findViewById(R.id.imageDrug)).getDrawable());
        }
        // Opening the drug list must also have stored METF5's picture in the database.
        assertNotNull(DBHelper.getInstance(drugs).getDrugPic("METF5").getDrugPicBitmap());
    }

    /** The texts of every row the list's adapter holds. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // getView with a null convertView builds every row anew, so rows off screen are read as
        // well.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(StandIn.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    public void offlineWithNothingStoredAsksForTheNetwork() {
        // A null active network makes the app see no connection, and for this ID there is nothing
        // stored to fall back on.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        QueryPresActivity query = submit("B223456789", 1975, 12, 31);
        // Waits for a dialog that has a textInfo view, which is the message dialog.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textInfo) != null);
        assertEquals(query.getString(R.string.requireNetwork), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString());
    }

    @Test
    public void aWrongBirthdayShowsNoPatientDataAndStoresNothing() {
        QueryPresActivity query = submit("F134567890", 1990, 6, 16);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textInfo) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(query.getString(R.string.noPatientData), ((TextView) dialog.findViewById(R.id.textInfo)).getText().toString());
        // Besides the message, the mismatch must store no reactions for the ID and start no next
        // screen.
        assertTrue(DBHelper.getInstance(query).getADRs("F134567890").isEmpty());
        assertNull(shadowOf(query).peekNextStartedActivity());
    }
}
