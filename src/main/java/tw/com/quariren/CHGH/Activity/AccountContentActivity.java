/*
 * Edits one account: the fields are blank for a new one, or prefilled from extras when the ACTION
 * extra is "UPDATE". accountItem also picks the mode, since it is set only in the update case.
 * initUI fills the views from it, and onSubmitBtnClick validates the input. That method then calls
 * updateAccount or insertAccount, depending on whether accountItem exists, and closes the
 * activity.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class AccountContentActivity extends Activity{
    private EditText nameEditText;
    private EditText cidEditText;
    private EditText pidEditText;
    private WheelDatePicker datePicker;
    private Button submitBtn;
    private Context context;
    private Bundle bundle;
    private AccountItem accountItem;
    private DBHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_account_content);
        context = this;
        dbHelper = DBHelper.getInstance(context);

        bundle = getIntent().getExtras();
        // Any other ACTION leaves accountItem null, which both initUI and onSubmitBtnClick read as
        // "create a new account".
        if (bundle.get("ACTION").equals("UPDATE")) {
            accountItem = new AccountItem();
            accountItem.setId(bundle.getString("ID"));
            accountItem.setName(bundle.getString("NAME"));
            accountItem.setCid(bundle.getString("CID"));
            accountItem.setPid(bundle.getString("PID"));
            accountItem.setBirthday(bundle.getString("BIRTH"));
        }

        // initUI runs after accountItem is built because it reads accountItem to choose between
        // prefilling and defaults.
        initUI();
    }

    private void initUI(){
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        nameEditText = findViewById(R.id.editName);
        cidEditText = findViewById(R.id.editCid);
        pidEditText = findViewById(R.id.editPid);

        datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
        datePicker.setLocale(new Locale("zh", "TW"));
        datePicker.setVisibleItems(5);

        // The latest year offered is last year, so the current year can't be picked as a birth
        // year.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);

        if (accountItem != null) {
            nameEditText.setText(accountItem.getName());
            cidEditText.setText(accountItem.getCid());
            // In update mode the cid stays as stored and the user can't change it.
            cidEditText.setEnabled(false);
            pidEditText.setText(accountItem.getPid());

            // The birthday is expected as year/month/day with "/" separators, the same form
            // onSubmitBtnClick writes. For example, "1990/5/3" sets year 1990, month 5 and day 3.
            String [] birthArray = accountItem.getBirthday().split("/");
            datePicker.setYear(Integer.parseInt(birthArray[0]));
            datePicker.setMonth(Integer.parseInt(birthArray[1]));
            datePicker.setDay(Integer.parseInt(birthArray[2]));
        }
        else{
            datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
            // Calendar.MONTH is zero-based, so 1 is added to match the picker's 1–12 months. The
            // default year is 20 years back, which falls inside the picker's range.
            datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
            datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        submitBtn = findViewById(R.id.buttonSubmit);
        Util.addViewEffect(submitBtn);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmitBtnClick();
            }
        });
    }

    private void onSubmitBtnClick(){
        String name = nameEditText.getText().toString();
        String cid= cidEditText.getText().toString();
        String pid = pidEditText.getText().toString();
        String year = String.valueOf(datePicker.getYear());
        String month = String.valueOf(datePicker.getMonth());
        String day= String.valueOf(datePicker.getDay());

        // The parts are not zero-padded, so May 3 1990 gives "1990/5/3", which initUI can split
        // back.
        String birthday = year + "/" + month + "/" + day;

        // Name and cid are required, and the dialogs ask for a name or an ID number. An empty pid
        // is accepted.
        if(name.length() == 0){
            Util.showInfoDialog(context, "請輸入名稱", null);
        }
        else if(cid.length() == 0){
            Util.showInfoDialog(context, "請輸入身分證字號", null);
        }
        else{
            if (accountItem != null) {
                dbHelper.updateAccount(name, cid, pid, birthday);
            } else {
                dbHelper.insertAccount(name, cid, pid, birthday);
            }
            finish();
        }

    }
}
