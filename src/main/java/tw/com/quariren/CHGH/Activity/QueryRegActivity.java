/*
 * Collects a patient ID and a birth date, then opens QueryRegDetailActivity with them as the "ID"
 * and "Birthday" extras. Touching the ID field's right-side drawable lists the accounts stored
 * through DBHelper. Picking one fills both the ID and the date wheels. When no accounts are
 * stored, it opens AccountContentActivity in "ADD" mode instead.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.RightDrawableOnTouchListener;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.dialog.MTNDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNDialogListener;
import tw.com.quariren.CHGH.lib.dialog.MTNListDialog;

public class QueryRegActivity extends Activity
{
    private Context context;
    private DBHelper dbHelper;

    private EditText editId;
    private WheelDatePicker datePicker;
    private Button buttonSubmit;
    /**
     * Filled by showAccountPopup and indexed by the dialog callback with the chosen position, so
     * it must match the names shown in that dialog.
     */
    private List<AccountItem> accountItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryreg_activity);

        context = this;
        dbHelper = DBHelper.getInstance(context);

        initUI();
    }

    private void initUI()
    {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        editId = (EditText) findViewById(R.id.editId);
        editId.setOnTouchListener(new RightDrawableOnTouchListener(editId)
        {
            @Override
            public boolean onDrawableTouch(final MotionEvent event)
            {
                showAccountPopup();
                return false;
            }
        });

        datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
        datePicker.setLocale(new Locale("zh", "TW"));
        // Years run from 1800 to the year before the current one, so a birth date in the current
        // year cannot be picked; the default of current year minus 20 lies inside this range.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);
        datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
        // Calendar.MONTH counts from 0, so March (2) becomes 3 here.
        datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);         // 1-12月
        datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibleItems(5);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String id = editId.getText().toString();
                // Only the length is checked: fewer than 7 characters shows the hint dialog and
                // stops, and anything longer is passed on unchanged.
                if(id.length() < 7) {
                    Util.showInfoDialog(context, context.getString(R.string.hintInputID),null);
                }
                else {
                    String year = String.valueOf(datePicker.getYear());
                    String month = Util.getTwoDigitalString(datePicker.getMonth());
                    String day = Util.getTwoDigitalString(datePicker.getDay());
                    // Year, month and day are joined with no separator, year first, and the detail
                    // screen receives this single string.
                    String birthday = year + month + day;

                    Bundle b = new Bundle();
                    b.putString("ID", id);
                    b.putString("Birthday", birthday);

                    Intent intent = new Intent();
                    intent.setClass(context, QueryRegDetailActivity.class);
                    intent.putExtras(b);

                    context.startActivity(intent);
                }
            }
        });
        Util.addViewEffect(buttonSubmit);
    }

    private void showAccountPopup()
    {
        // Read again on every tap, so accounts added in AccountContentActivity appear the next
        // time the popup opens.
        accountItems = dbHelper.queryAllAccount();

        if(accountItems.size() > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < accountItems.size(); i++)
                names.add(accountItems.get(i).getName());

            // The names keep the order of accountItems, so the position the dialog reports maps
            // straight back to an account.
            String[] nameArray = names.toArray(new String[0]);

            MTNListDialog dialog = new MTNListDialog(context);
            dialog.show(MTNDialog.DIALOG_TYPE_INFO, "常用帳號", null, nameArray, -1, new MTNDialogListener<Integer>() {
                @Override
                public void onDialogButtonClicked(int button, Integer item) {
                    if(MTNDialog.OK_BUTTON == button) {
                        // item is the position in nameArray, which is also the position in
                        // accountItems.
                        AccountItem accountItem = accountItems.get(item);
                        editId.setText(accountItem.getCid());

                        // The stored birthday must have three slash-separated parts; parseInt
                        // drops leading zeros, so "04" becomes month 4.
                        String[] birthArray = accountItem.getBirthday().split("/");    // ex: 2015/04/05
                        datePicker.setYear(Integer.parseInt(birthArray[0]));
                        datePicker.setMonth(Integer.parseInt(birthArray[1]));         // 1-12月
                        datePicker.setDay(Integer.parseInt(birthArray[2]));
                    }
                }
            });
        }
        else {
            // With no stored accounts, the form for adding one opens instead of an empty list.
            Bundle bundle = new Bundle();
            bundle.putString("ACTION", "ADD");

            Intent intent = new Intent();
            intent.setClass(context, AccountContentActivity.class);
            intent.putExtras(bundle);

            context.startActivity(intent);
        }
    }
}
