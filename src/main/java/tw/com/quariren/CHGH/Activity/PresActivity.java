/*
 * Collects a patient ID and birthday and opens PresListActivity with them as the ID and Birthday
 * extras. The form works like the MedNotifyActivity login form. Tapping the ID field's right-hand
 * drawable opens a picker of saved accounts, or the account editor in ADD mode when none exist.
 * Choosing an account fills in the ID and the date wheel. Nothing is fetched here; the query runs
 * on the next screen.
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

public class PresActivity extends Activity
{
    private Context context;
    private DBHelper dbHelper;
    private EditText editId;
    private Button buttonSubmit;
    private WheelDatePicker datePicker;
    /**
     * Filled by showAccountPopup; the dialog callback reads the selected index from this same
     * list.
     */
    private List<AccountItem> accountItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pres);
        context = this;

        dbHelper = DBHelper.getInstance(context);

        initUI();
    }

    private void initUI()
    {
        Util.setupBackButton(context);

        Util.setupSlidingMenu(context);

        editId = (EditText) findViewById(R.id.editId);
        editId.setOnTouchListener(new RightDrawableOnTouchListener(editId) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                showAccountPopup();
                return false;
            }
        });

        datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
        datePicker.setLocale(new Locale("zh", "TW"));
        // Years range from 1800 to last year, and the wheel starts twenty years back on today's
        // month and day; MONTH is zero-based, hence the + 1.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);
        datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
        datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibleItems(5);

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                String id = editId.getText().toString();

                // IDs shorter than seven characters are rejected: a six-character entry shows the
                // hint, while seven or more continue.
                if(id.length() < 7)
                {
                    Util.showInfoDialog(context, context.getString(R.string.hintInputID), null);
                }
                else
                {
                    String year = String.valueOf(datePicker.getYear());
                    String month = Util.getTwoDigitalString(datePicker.getMonth());
                    String day = Util.getTwoDigitalString(datePicker.getDay());
                    // The birthday is the year followed by the month and day strings from
                    // Util.getTwoDigitalString, with no separators; PresListActivity passes it to
                    // Util.queryPres unchanged.
                    String birthday = year + month + day;

                    Bundle b = new Bundle();
                    // These keys must match the ones PresListActivity.loadItems checks for, or
                    // that screen loads nothing.
                    b.putString("ID", id);
                    b.putString("Birthday", birthday);

                    Intent intent = new Intent();
                    intent.setClass(context, PresListActivity.class);
                    intent.putExtras(b);
                    // This activity is not finished, so Back from the list returns to the
                    // filled-in form.
                    context.startActivity(intent);
                }
            }
        });
        Util.addViewEffect(buttonSubmit);
    }
    
    private void showAccountPopup()
    {
        // Queried again on each tap so that accounts added in AccountContentActivity appear; names
        // are built in list order, so the returned index maps back to accountItems.
        accountItems = dbHelper.queryAllAccount();
        if(accountItems.size() > 0)
        {
            ArrayList<String> names = new ArrayList<>();
            for(int i=0; i<accountItems.size(); i++)
            {
                names.add(accountItems.get(i).getName());
            }
            String[] nameArray = names.toArray(new String[0]);
            
            MTNListDialog dialog = new MTNListDialog(context);
            dialog.show(MTNDialog.DIALOG_TYPE_INFO, "常用帳號", null, nameArray, -1, new MTNDialogListener<Integer>() {
            	@Override
                public void onDialogButtonClicked(int which, Integer selection)
                {
                    // 100: positive button
                    if (MTNDialog.OK_BUTTON == which)
                    {
                        AccountItem item = accountItems.get(selection);
                        editId.setText(item.getCid());
                        
                        // A stored birthday such as "1990/03/07" splits into 1990, 3 and 7 for the
                        // wheel.
                        String[] birthArray = item.getBirthday().split("/");
                        datePicker.setYear(Integer.parseInt(birthArray[0]));
                        datePicker.setMonth(Integer.parseInt(birthArray[1]));
                        datePicker.setDay(Integer.parseInt(birthArray[2]));
                    }
                }
            });
        }
        else
        {
            // With no saved accounts, the account editor opens in ADD mode instead of an empty
            // picker.
            Bundle bundle = new Bundle();
            bundle.putString("ACTION", "ADD");
            Intent intent = new Intent();
            intent.setClass(context, AccountContentActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
}
