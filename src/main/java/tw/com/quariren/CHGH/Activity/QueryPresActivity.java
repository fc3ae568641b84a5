/*
 * Lets the user enter an ID and a birthday, either by hand or from a saved account picked in a
 * list dialog, and then looks up that patient's ADR records. On submit, checkID runs on a worker
 * thread and posts every UI change back with runOnUiThread. When online it fetches the records
 * from the server, and saveADRs replaces the stored copy and caches drug pictures. When offline it
 * reads only the stored records. A non-empty name on the first record leads to gotoFunctions,
 * which reads the birthday field set by the last submit.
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
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.dialog.MTNDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNDialogListener;
import tw.com.quariren.CHGH.lib.dialog.MTNListDialog;

public class QueryPresActivity extends Activity {

    private Context context;
    private DBHelper dbHelper;
    private Button buttonSubmit;
    private EditText editSecurityID;
    private WheelDatePicker datePicker;
    private String birthday;
    /**
     * Never assigned in this class; it is only forwarded to the next screen as enableAutoLogin.
     */
    private boolean useAutoLogin = false;
    /**
     * Holds the list from the last popup, so the dialog callback's index refers to the same order
     * that was shown.
     */
    private List<AccountItem> accountItems;
    /**
     * Reused across lookups; see showProgressDialog for when a new one is created.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_activity);
        context = this;
        // Shared database helper; the worker thread in checkID fetches its own reference through
        // the same getInstance call.
        dbHelper = DBHelper.getInstance(context);
        initUI();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);
        editSecurityID = (EditText)findViewById(R.id.editSecurityID);
        // Touching the drawable at the right edge of the field opens the saved-account picker
        // instead of plain text entry.
        editSecurityID.setOnTouchListener(
            new RightDrawableOnTouchListener(editSecurityID) {
                @Override
                public boolean onDrawableTouch(final MotionEvent event) {
                    showAccountPopup();
                    return false;
                }
            }
        );
        datePicker = (WheelDatePicker)findViewById(R.id.datePicker);
        datePicker.setLocale(new Locale("zh", "TW"));
        // Allowed years run from 1800 to last year, so the current year cannot be chosen.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR)-1);
        // Defaults to today's month and day twenty years ago. Calendar.MONTH is zero-based, hence
        // the +1 for the picker's month.
        datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR)-20);
        datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH)+1);
        datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibleItems(5);
        buttonSubmit = (Button)findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String securityID = editSecurityID.getText().toString();
                    String strYear = String.valueOf(datePicker.getYear());
                    String strMonth = Util.getTwoDigitalString(datePicker.getMonth());
                    String strDay = Util.getTwoDigitalString(datePicker.getDay());
                    // Joins the year, month and day strings with no separator. The result is both
                    // sent to the lookup and kept in the field for gotoFunctions.
                    birthday = strYear + strMonth + strDay;
                    // Only the ID is checked for emptiness, because the picker always has a date.
                    if (securityID.length()==0) {
                        Util.showInfoDialog(context, context.getString(R.string.hintInputAllFields), null);
                    } else {
                        checkID(securityID, birthday);
                    }
                }
            }
        );
        Util.addViewEffect(buttonSubmit);
    }

    /**
     * With saved accounts, shows their names in a list dialog. With none, opens the account editor
     * in ADD mode so one can be created.
     */
    private void showAccountPopup() {
        accountItems = dbHelper.queryAllAccount();
        if (accountItems.size() > 0) {
            ArrayList<String> texts = new ArrayList<String>();
            for (int i=0; i<accountItems.size(); i++) {
                texts.add(accountItems.get(i).getName());
            }
            String[] items = texts.toArray(new String[0]);
            MTNListDialog dialog = new MTNListDialog(context);
            dialog.show(MTNDialog.DIALOG_TYPE_INFO, "常用帳號", null, items, -1, new MTNDialogListener<Integer>(){
                @Override
                public void onDialogButtonClicked(int buttonType, Integer index) {
                    // Only OK_BUTTON callbacks apply a selection, and index is a position in
                    // accountItems.
                    if (MTNDialog.OK_BUTTON == buttonType) {
                        AccountItem item = accountItems.get(index);
                        editSecurityID.setText(item.getCid());

                        // A stored birthday is expected as year/month/day with slashes. For
                        // example, "1990/5/7" sets year 1990, month 5 and day 7. Fewer than three
                        // parts or non-numeric text throws here.
                        String birthdays[] = item.getBirthday().split("/");
                        datePicker.setYear(Integer.parseInt(birthdays[0]));
                        datePicker.setMonth(Integer.parseInt(birthdays[1]));
                        datePicker.setDay(Integer.parseInt(birthdays[2]));
                    }
                }
            });
        } else {
            Bundle b = new Bundle();
            b.putString("ACTION", "ADD");
            Intent intent = new Intent();
            intent.setClass(context, AccountContentActivity.class);
            intent.putExtras(b);
            context.startActivity(intent);
        }
    }

    /**
     * Runs on its own thread because both the server query and saveADRs do network and database
     * work. Each empty case dismisses the progress dialog and shows its message inside its own
     * branch. That is why the size check after the branches skips an empty list instead of showing
     * a second dialog.
     */
    private void checkID(final String securityID, final String birthday) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 1. 開始等待動畫
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });

                String patientName = null;
                List<QueryPresADRItem> queryPresADRItems = null;
                if (Util.isInternetConnected(context)) {
                    queryPresADRItems = Util.queryPresADR(securityID, birthday);
                    if (queryPresADRItems.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Util.showInfoDialog(context, context.getString(R.string.noPatientData), null);
                            }
                        });
                    } else {
                        // Runs before the progress dialog is dismissed, so picture downloads for
                        // every drug delay the move to the next screen.
                        saveADRs(context, securityID, queryPresADRItems);
                    }
                } else {
                    DBHelper dbHelper = DBHelper.getInstance(context);
                    queryPresADRItems = dbHelper.getADRs(securityID);
                    // With nothing stored, the query needs the network.
                    if (queryPresADRItems.size() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                                Util.showInfoDialog(context, context.getString(R.string.requireNetwork), null);
                            }
                        });
                    }
                }

                // Only the first record's name is used, on the assumption that all records belong
                // to the same patient.
                if (queryPresADRItems.size() > 0) {
                    // 取出病患的姓名
                    patientName = queryPresADRItems.get(0).getPatientName();
                }

                // 2. 停止等待動畫並進入下一頁功能選單
                if (patientName!=null && patientName.length()>0) {
                    final String foundName = patientName;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // 進入下一層功能選單
                            gotoFunctions(securityID, securityID, foundName);
                        }
                    });
                } else if (queryPresADRItems.size() > 0) {
                    // A first record without a name shows "no data".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Util.showInfoDialog(context, context.getString(R.string.noPatientData), null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows a new dialog when none exists or the last one is no longer showing, so a repeated call
     * while one is visible does nothing. The isFinishing guard skips showing a dialog on an
     * activity that is closing.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            } else if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
        }
    }

    private void dismissProgressDialog() {
        // The same guards make repeated or late dismiss calls harmless no-ops.
        if (!isFinishing() && progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Replaces the patient's stored records with the fresh list, deleting first so that records
     * dropped on the server do not linger. For each non-empty drug ID it downloads a picture only
     * when none is stored or the stored one has zero height. A failed download is printed and
     * skipped, so the next save tries again.
     */
    private void saveADRs(Context context, String patientID, List<QueryPresADRItem> queryPresADRItems) {
        DBHelper dbHelper = DBHelper.getInstance(context);
        dbHelper.deleteADRItem(patientID);
        for (QueryPresADRItem adrItem : queryPresADRItems) {

            dbHelper.insertADR(adrItem);

            String drugID = adrItem.getDrugId();
            if (drugID.length() != 0) {

                DrugPicItem dbDrugItem = dbHelper.getDrugPic(drugID);
                if (dbDrugItem.getDrugPicBitmap() == null || (dbDrugItem.getDrugPicBitmap()!=null && dbDrugItem.getDrugPicBitmap().getHeight() == 0)) {
                    Bitmap drugPicBitmap = null;
                    String link = Util.DRUG_PIC_URL + drugID + Util.DRUG_PIC_EXT;
                    try {
                        // Blocking get() with a 10-second timeout, which is allowed because this
                        // runs on the worker thread.
                        drugPicBitmap = Ion.with(context)
                            .load(link)
                            .setTimeout(10 * 1000)
                            .asBitmap()
                            .get();
                        DrugPicItem drugPicItem = new DrugPicItem(drugID);
                        drugPicItem.setDrugPic(drugPicBitmap);
                        dbHelper.insertDrugPic(drugPicItem);
                        // Recycled right after insertDrugPic, so the database insert must be done
                        // with the bitmap by the time it returns.
                        drugPicBitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes the identity and birthday on to the function menu. It then finishes this screen, so
     * Back from the menu skips the lookup form.
     */
    private void gotoFunctions(String securityID, String patientID, String patientName) {
        Bundle b = new Bundle();
        b.putString("securityID", securityID);
        b.putString("patientID", patientID);
        b.putString("patientName", patientName);
        b.putString("birthday", birthday);
        b.putBoolean("enableAutoLogin", useAutoLogin);
        Intent intent = new Intent();
        intent.setClass(context, QueryPresFunctionActivity.class);
        intent.putExtras(b);
        context.startActivity(intent);
        finish();
    }
}
