/*
 * Robolectric tests for settings and related screens. They cover the account list (adding with a
 * required name, editing, deleting) and picking a saved account through the ID field's icon. They
 * also check that a favourite opens a doctor calendar, that each settings entry opens its screen,
 * and how the MTN input and question dialogs report their buttons. main() builds MainActivity on a
 * fresh store. controller() keeps an ActivityController, so a list can be paused and resumed, and
 * that resume is how each list reloads after a change.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.lib.dialog.MTNDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNDialogListener;
import tw.com.quariren.CHGH.lib.dialog.MTNInputDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNQuestionDialog;

/** Saved accounts, the settings screen, favourites, app info and the dialog library. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private static MainActivity main() throws Exception {
        StandIn.freshStore();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Starts, with a controller to resume it by, the activity that from asked for last. */
    private static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Fills in the account form (cid null: kept) and saves it. */
    private static void save(AccountContentActivity form, String name, String cid) {
        ((EditText) form.findViewById(R.id.editName)).setText(name);
        if (cid != null) {
            ((EditText) form.findViewById(R.id.editCid)).setText(cid);
        }
        form.findViewById(R.id.buttonSubmit).performClick();
        // A saved form finishes itself, so this fails if validation kept the form open.
        assertTrue(form.isFinishing());
    }

    @Test
    public void accountsAreAddedEditedAndDeleted() throws Exception {
        MapActivity map = StandIn.open(main(), R.id.buttonSetting);
        map.findViewById(R.id.buttonAccountList).performClick();
        ActivityController<SettingAccountListActivity> list = controller(map, SettingAccountListActivity.class);
        ListView rows = list.get().findViewById(R.id.listAccount);

        AccountContentActivity form = StandIn.open(list.get(), R.id.buttonAdd);
        // Submitting with no name must show the name prompt and leave the form open.
        form.findViewById(R.id.buttonSubmit).performClick();
        assertEquals("請輸入名稱", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textInfo)).getText().toString());
        assertFalse(form.isFinishing());
        save(form, "王小明", "A123456789");
        // pause().resume() reloads the list before the next add is opened from it.
        save(StandIn.open(list.pause().resume().get(), R.id.buttonAdd), "李美華", "B223456789");
        list.pause().resume();
        StandIn.waitFor(() -> rows.getChildCount() == 2);
        // Each row shows the name and its delete button's text.
        assertEquals("王小明\n刪除\n李美華\n刪除\n", StandIn.texts(rows));

        // Row 1, the second account, opens its form; only the name is changed.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        save(StandIn.next(list.get()), "李美麗", null);
        list.pause().resume();
        StandIn.waitFor(() -> StandIn.texts(rows).contains("李美麗"));
        assertFalse(StandIn.texts(rows).contains("李美華"));

        rows.getChildAt(0).findViewById(R.id.buttonDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
        // First waits for the adapter count to drop to 1, then for the shown texts, which can
        // trail the adapter.
        StandIn.waitFor(() -> rows.getAdapter().getCount() == 1);
        StandIn.waitFor(() -> StandIn.texts(rows).equals("李美麗\n刪除\n"));
    }

    @Test
    public void idIconPicksASavedAccount() throws Exception {
        MainActivity main = main();
        DBHelper.getInstance(main).insertAccount("張志強", "F134567890", "0001003", "1990/6/15");
        DBHelper.closeDB();
        QueryRegActivity form = StandIn.open(main, R.id.buttonQueryReg);
        EditText id = form.findViewById(R.id.editId);
        // A tap on the icon's left edge, in the field's own coordinates (the field sits 16dp in).
        int iconLeft = id.getWidth() - id.getPaddingRight() - id.getCompoundDrawables()[2].getBounds().width();
        id.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, iconLeft + 1, id.getHeight() / 2, 0));
        ListView names = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        int row = 0;
        // The dialog's items are the saved names; the scan stops at the inserted account.
        while (!"張志強".equals(names.getAdapter().getItem(row))) {
            row++;
        }
        names.performItemClick(null, row, row);
        assertEquals("F134567890", id.getText().toString());

        form.findViewById(R.id.buttonSubmit).performClick();
        // The submitted extras carry the picked ID and the saved birthday 1990/6/15 turned into
        // eight digits.
        Bundle query = shadowOf(form).getNextStartedActivity().getExtras();
        assertEquals("F134567890", query.getString("ID"));
        assertEquals("19900615", query.getString("Birthday"));
    }

    @Test
    public void favouriteRowOpensItsCalendar() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.buttonFavorite).performClick();
        ActivityController<FavoriteActivity> favourites = controller(main, FavoriteActivity.class);
        // With no favourites, the screen opens with a toast.
        assertEquals(main.getString(R.string.noFavoriteItems), ShadowToast.getTextOfLatestToast());

        DBHelper.getInstance(main).insertFavItem("D003", "黃建國", "DOC", "");
        // The favourite inserted after opening shows only once pause and resume reload the list.
        ListView rows = favourites.pause().resume().get().findViewById(android.R.id.list);
        StandIn.waitFor(() -> rows.getChildCount() == 1);
        // The DOC type is shown as 醫師 above the name.
        assertEquals("醫師\n黃建國\n", StandIn.texts(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent calendar = shadowOf(favourites.get()).getNextStartedActivity();
        assertEquals(InsRegCalendarActivity.class.getName(), calendar.getComponent().getClassName());
        // The stored type DOC reaches the calendar as DOCTOR, along with the doctor's ID and name.
        assertEquals("DOCTOR", calendar.getStringExtra("TYPE"));
        assertEquals("D003", calendar.getStringExtra("ID"));
        assertEquals("黃建國", calendar.getStringExtra("NAME"));
    }

    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        MapActivity map = StandIn.open(main(), R.id.buttonSetting);
        assertTrue(StandIn.open(map, R.id.buttonAccountList) instanceof SettingAccountListActivity);
        assertTrue(StandIn.open(map, R.id.buttonEventList) instanceof EventListActivity);
        String info = StandIn.texts(StandIn.<DeveloperInfoActivity>open(map, R.id.buttonDeveloperInfo)
                .getWindow().getDecorView());
        // The info screen lists app name, version name 1.0 and version code 1, one per line.
        assertTrue(info, info.contains("APP名稱：醫院服務\nAPP版本名稱：1.0\nAPP版本編號：1\n"));
    }

    @Test
    public void inputAndQuestionDialogsReportTheirButtons() throws Exception {
        MainActivity main = main();
        List<Object> got = new ArrayList<>();
        // The listener receives the pressed button and the typed text.
        new MTNInputDialog(main).show(MTNDialog.DIALOG_TYPE_INFO, "身分證號", null, null, new MTNDialogListener<String>() {
            @Override
            public void onDialogButtonClicked(int button, String text) {
                got.add(button);
                got.add(text);
            }
        });
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edit_field)).setText("A123456789");
        input.findViewById(R.id.button_done).performClick();
        // Done reports to the listener and closes the dialog.
        assertFalse(input.isShowing());

        new MTNQuestionDialog(main).show(MTNDialog.DIALOG_TYPE_INFO, "確定？", null, new MTNDialogListener<Object>() {
            @Override
            public void onDialogButtonClicked(int button, Object e) {
                got.add(button);
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // In order: OK with the typed ID from the input dialog, then cancel from the question
        // dialog.
        assertEquals(Arrays.asList(MTNDialog.OK_BUTTON, "A123456789", MTNDialog.CANCEL_BUTTON), got);
    }
}
