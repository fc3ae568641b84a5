/*
 * Logs a patient in for medication reminders by ID and birthday, then hands off to
 * DrugNotificationMainActivity. When SPUtil reports auto-login, onCreate forwards the stored
 * security ID, patient ID and name at once and never builds the form. Otherwise initUI wires up
 * the ID field, the wheel date picker, the auto-login switch and the submit button. Submitting
 * runs checkID on a worker thread. It queries ADR records online and caches them with saveADRs, or
 * reads that cache when offline, and posts every dialog and navigation step back to the UI thread.
 * showDrugNotificationMainActivity finishes this activity, so the form leaves the back stack after
 * a login.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.RightDrawableOnTouchListener;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.dialog.MTNDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNDialogListener;
import tw.com.quariren.CHGH.lib.dialog.MTNListDialog;

public class MedNotifyActivity extends Activity{
	private Context context;
	private DBHelper dbHelper;
    private WheelDatePicker datePicker;

    private EditText editId;
    private ImageView imageUseAutoLogin;
    private Button buttonSubmit;
    /**
     * Snapshot from the last showAccountPopup call; the dialog callback indexes into it, so it
     * must be the same list the names were built from.
     */
    private List<AccountItem> accountItems;
    /**
     * Starts true and is toggled by the switch image; it reaches the next screen as
     * enableAutoLogin only on the manual login path.
     */
    private boolean useAutoLogin = true;
    /**
     * Created by showProgressDialog and reused; it is only touched on the UI thread.
     */
    private ProgressDialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_med_notify);
		
		context = this;
		dbHelper = DBHelper.getInstance(context);
		
		// Auto-login skips the form entirely. The bundle carries only the stored IDs and name,
		// without the birthday and enableAutoLogin extras that gotoFunctions adds, and the
		// activity finishes before initUI would ever run.
		if(SPUtil.isAutoLogin(context))
        {
            String securityID = SPUtil.getSecurityId(context);
            String patientID = SPUtil.getPatientId(context);
            String patientName = SPUtil.getPatientName(context);
            Bundle b = new Bundle();
            b.putString("securityID", securityID);
            b.putString("patientID", patientID);
            b.putString("patientName", patientName);
            showDrugNotificationMainActivity(b);
        }
        else
        {
            initUI();
        }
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
        // Years run from 1800 to last year, so a birthday in the current year cannot be picked;
        // the default of twenty years back lies inside that range.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);
        datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
        // Calendar.MONTH is zero-based, so in March it yields 2 and the picker gets 3; with the
        // next line the wheel starts on today's month and day, twenty years back.
        datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibleItems(5);

        imageUseAutoLogin = (ImageView) findViewById(R.id.imageUseAutoLogin);
        imageUseAutoLogin.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Only the in-memory flag and the icon change here; the value is handed on later
                // by gotoFunctions.
                useAutoLogin = !useAutoLogin;
                if(useAutoLogin)
                {
                    imageUseAutoLogin.setImageResource(R.drawable.switch_on);
                }
                else
                {
                    imageUseAutoLogin.setImageResource(R.drawable.switch_off);
                }
            }
        });

        buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {
            	String id = editId.getText().toString();
                String year = String.valueOf(datePicker.getYear());
                String month = Util.getTwoDigitalString(datePicker.getMonth());
                String day = Util.getTwoDigitalString(datePicker.getDay());
                // The birthday is the year string followed by the month and day strings from
                // Util.getTwoDigitalString, with no separators, and is passed to the server query
                // unchanged.
                String birthday = year + month + day;

                // Only an empty ID is rejected here; whether the ID and birthday actually match is
                // left to checkID.
                if(id.length() == 0)
                {
                    Util.showInfoDialog(context, context.getString(R.string.hintInputAllFields), null);
                }
                else
                {
                    checkID(id, birthday);
                }
            }

        });
        Util.addViewEffect(buttonSubmit);
    }
    
    private void showAccountPopup()
    {
        // Accounts are queried again on every tap, so accounts added in AccountContentActivity
        // show up.
        accountItems = dbHelper.queryAllAccount();
        if(accountItems.size() > 0)
        {
            // Names are collected in list order, so the index the dialog returns maps straight
            // back to accountItems.
            ArrayList<String> names = new ArrayList<>();
            for(int i=0; i<accountItems.size(); i++)
            {
                names.add(accountItems.get(i).getName());
            }
            String[] nameArray = names.toArray(new String[0]);
            
            MTNListDialog dialog = new MTNListDialog(context);
            dialog.show(MTNDialog.DIALOG_TYPE_INFO, "常用帳號", null, nameArray, -1, new MTNDialogListener<Integer>() {
            	@Override
                public void onDialogButtonClicked(int buttonType, Integer which)
                {
                    // OK_BUTTON (100): positive button
                    if (MTNDialog.OK_BUTTON == buttonType)
                    {
                        AccountItem item = accountItems.get(which);
                        editId.setText(item.getCid());
                        
                        // Stored birthdays are split on '/' into year, month and day; for example
                        // "1990/03/07" yields 1990, 3 and 7 after parseInt.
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
            // With no saved accounts, the tap opens the account editor in ADD mode instead of an
            // empty list.
            Bundle bundle = new Bundle();
            bundle.putString("ACTION", "ADD");
            Intent intent = new Intent();
            intent.setClass(context, AccountContentActivity.class);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    /**
     * All network and database work stays off the UI thread, and each UI change is posted with
     * runOnUiThread. Every path that ends with a message or navigation dismisses the progress
     * dialog first. The entered ID is later passed to gotoFunctions as both securityID and
     * patientID.
     */
    private void checkID(final String securityID, final String birthday)
    {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });

                List<QueryPresADRItem> items;
                if(Util.isInternetConnected(context))
                {
                    // Online, a non-empty server result replaces the local cache through saveADRs
                    // before the shared check below decides whether to navigate.
                    items = Util.queryPresADR(securityID, birthday);
                    if(items.size() == 0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Util.showInfoDialog(context, context.getString(R.string.noPatientData), null);
                            }
                        });
                    }
                    else
                    {
                        saveADRs(context, securityID, items);
                    }
                }
                else
                {
                    // Offline, records cached by an earlier online login are used instead of the
                    // server, so a patient seen before can log in without a connection.
                    DBHelper dbHelper =  DBHelper.getInstance(context);
                    items = dbHelper.getADRs(securityID);
                    // With nothing cached, the login needs the network.
                    if(items.size() == 0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Util.showInfoDialog(context, context.getString(R.string.requireNetwork), null);
                            }
                        });
                    }
                }

                // Navigation happens only when the first record has a non-empty patient name;
                // otherwise the no-data message is shown.
                if(items.size() > 0)
                {
                    // Only the first record's name is checked; it becomes the patient name handed
                    // to the next screen.
                    final String patientName = items.get(0).getPatientName();
                    if(patientName != null && patientName.length() > 0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                gotoFunctions(securityID, securityID, patientName, birthday);
                            }
                        });

                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Util.showInfoDialog(context, context.getString(R.string.noPatientData), null);
                            }
                        });
                    }
                }
            }
        });
        th.start();
    }

    /**
     * Runs on checkID's worker thread because Ion's get() blocks. All cached records for the
     * patient are deleted first and then each item is inserted, so the cache holds only the latest
     * server result instead of accumulating.
     */
    private void saveADRs(Context context, String patientID, List<QueryPresADRItem> queryPresADRItems)
    {
        DBHelper dbHelper = DBHelper.getInstance(context);
        
        dbHelper.deleteADRItem(patientID);
        for(QueryPresADRItem item : queryPresADRItems)
        {
        	dbHelper.insertADR(item);
        	
        	String drugId = item.getDrugId();
            // Items without a drug ID are stored but get no picture lookup.
            if(drugId.length() != 0)
            {
	        	DrugPicItem drugPicItem = dbHelper.getDrugPic(drugId);
	        	// Download the drug picture only when it is not cached yet
	        	if(drugPicItem.getDrugPicBitmap() == null || drugPicItem.getDrugPicBitmap().getHeight() == 0)
                {
                    String url = Util.DRUG_PIC_URL + drugId + Util.DRUG_PIC_EXT;
	                try {
	                    // get() waits up to the ten-second timeout for each missing picture, so
	                    // many uncached drugs can delay the login by that much per drug.
	                    Bitmap bmp = Ion.with(context)
	                            .load(url)
	                            .setTimeout(10 * 1000)
	                            .asBitmap()
	                            .get();
	                    
	                    DrugPicItem picItem = new DrugPicItem(drugId);
	                    picItem.setDrugPic(bmp);
	                    dbHelper.insertDrugPic(picItem);
	                    
	                    // The bitmap is recycled right after being stored and must not be used
	                    // past this line.
	                    bmp.recycle();
	                } catch (Exception e) {
	                    // A failed download is only printed, so one bad picture does not stop the
	                    // remaining records from being saved.
	                    e.printStackTrace();
	                }
	        	}
            }
        }
    }

    /**
     * Used after a manual login; unlike the auto-login path it also sends the birthday and the
     * switch state.
     */
    private void gotoFunctions(String securityID, String patientID, String patientName, String birthday)
    {
        Bundle b = new Bundle();
        b.putString("securityID", securityID);
        b.putString("patientID", patientID);
        b.putString("patientName", patientName);
        b.putString("birthday", birthday);
        b.putBoolean("enableAutoLogin", useAutoLogin);
        showDrugNotificationMainActivity(b);
    }

    private void showDrugNotificationMainActivity(Bundle bundle)
    {
        Intent intent = new Intent();
        intent.setClass(context, DrugNotificationMainActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // finish() removes this screen, so Back from the next activity does not return to the
        // login form.
        finish();
    }
    
    /**
     * A new dialog is made only when none exists or the old one is no longer showing, so repeated
     * calls do not stack dialogs; nothing is shown once the activity is finishing.
     */
    private void showProgressDialog()
    {
        if(!this.isFinishing())
        {
            if(progressDialog == null)
            {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
            else
            {
                if(!progressDialog.isShowing())
                {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
                }
            }
        }
    }
    
    private void dismissProgressDialog()
    {
        // Uses the same isFinishing guard as showProgressDialog; with no dialog it does nothing.
        if(!this.isFinishing() && progressDialog != null && progressDialog.isShowing())
        {
        	progressDialog.dismiss();
        }
    }
}
