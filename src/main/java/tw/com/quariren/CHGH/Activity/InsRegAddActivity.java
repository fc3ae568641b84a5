/*
 * Books a clinic appointment for the slot passed in the launching Intent's extras. The screen
 * shows the chosen day, session and doctor, and collects an ID of at least seven characters, a
 * birth date and optional SMS reminder settings. The register button first calls
 * Util.queryInternational on a worker thread and may ask the user to confirm; register() then
 * calls Util.insertReg on another worker thread and shows the reply on the UI thread. When the
 * reply carries the success marker and the slot is not today, a popup offers a reminder in the
 * device calendar, which goes through the runtime permission request before insertCalendar(). The
 * calDate, calTitle and calMsg fields carry the event across that asynchronous permission
 * callback, and isSMSused, phoneNumber and advNumber carry the SMS choice from its popup into
 * register().
 */
package tw.com.quariren.CHGH.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.RightDrawableOnTouchListener;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.View.MyCalendarDayView;
import tw.com.quariren.CHGH.View.MyNoonTypeView;
import tw.com.quariren.CHGH.lib.dialog.MTNDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNDialogListener;
import tw.com.quariren.CHGH.lib.dialog.MTNListDialog;
import tw.com.quariren.CHGH.lib.dialog.MTNMessageDialog;

/**
 * Reads the extras SUBJECT_NAME, YEAR, MONTH, DAY_OF_MONTH, DAY_OF_WEEK, NOON_TYPE, DOCTOR_NAME,
 * DOCTOR_ID and SUBJECT_ID. Each is optional and read behind a containsKey check, so a missing one
 * leaves its view untouched or its request field empty.
 */
@SuppressLint("InflateParams")
public class InsRegAddActivity extends Activity {

    private RelativeLayout layoutInsRegAdd;
    private TextView textviewTitle;
    private MyCalendarDayView myDayView;
    private MyNoonTypeView myNoonView;
    private TextView textviewReqDoctorName;
    private EditText editId;
    private WheelDatePicker datePicker;
    private Button buttonSMS;
    private Button buttonRegister;

    /**
     * Event date (yyyyMMdd), title and description set by the calendar popup's OK button. They
     * live in fields so they are still available when onRequestPermissionsResult calls
     * insertCalendar after the permission prompt.
     */
    private String calDate = "";
    private String calTitle = "";
    private String calMsg = "";

    /**
     * Background drawables for the SMS toggle; the toggle's state itself is kept in isSMSused.
     */
    private static int SMS_ON = R.drawable.switch_on;
    private static int SMS_OFF = R.drawable.switch_off;
    /**
     * Set to true only when the SMS popup accepted a ten-digit number; the popup's dismiss
     * listener reads it to choose the button icon.
     */
    private boolean isSMSused;
    /**
     * Phone number sent with the registration; empty unless the SMS popup accepted one.
     */
    private String phoneNumber = "";
    /**
     * Advance number sent with the registration. It starts at "0"; the SMS popup sets "15", "20",
     * "25" or "30" and puts back "0" whenever it closes with SMS off.
     */
    private String advNumber = "0";

    private DBHelper dbHelper;
    /**
     * Snapshot loaded by showAccountPopup, kept in a field because the list dialog's listener
     * indexes into it after the user picks a name.
     */
    private List<AccountItem> accountItems;

    /**
     * Intent extras, possibly null; every read checks both for null and for the key.
     */
    private Bundle bundle;

    /**
     * Always this activity; the popup handlers cast it back to InsRegAddActivity to toggle the
     * dimming.
     */
    private Context context;
    /**
     * The single progress dialog, opened by checkInternational and closed when the check or the
     * registration reply comes back.
     */
    private ProgressDialog progressDialog = null;

    /**
     * bundle and dbHelper are set before initUI() because initUI reads the extras and the account
     * picker it wires uses dbHelper.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insreg_add_activity);

        bundle = this.getIntent().getExtras();
        context = this;
        dbHelper = DBHelper.getInstance(context);

        initUI();
    }

    /**
     * Binds the views, fills the header from the extras and wires the account picker, birth-date
     * wheel, SMS toggle and register button.
     */
    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        layoutInsRegAdd = (RelativeLayout) findViewById(R.id.layoutInsRegAdd);

        textviewTitle = (TextView) findViewById(R.id.textviewTitle);
        if (bundle != null && bundle.containsKey("SUBJECT_NAME"))
            textviewTitle.setText(bundle.getString("SUBJECT_NAME"));

        myDayView = (MyCalendarDayView) findViewById(R.id.myDayView);
        // The day view is updated only when all three date keys exist; otherwise it keeps its
        // layout default.
        if (bundle != null && bundle.containsKey("YEAR")
                && bundle.containsKey("MONTH")
                && bundle.containsKey("DAY_OF_MONTH")) {
            int year = bundle.getInt("YEAR");
            int month = bundle.getInt("MONTH");
            int day_of_month = bundle.getInt("DAY_OF_MONTH");
            myDayView.setYear(year);
            // The extras carry a 1-based month while the day view is given month - 1, so MONTH 3
            // is passed as 2. register() uses the same extra unchanged when it builds regDate.
            myDayView.setMonth(month - 1);
            myDayView.setDay(day_of_month);
            myDayView.invalidate();
        }

        myNoonView = (MyNoonTypeView) findViewById(R.id.myNoonView);
        if (bundle != null && bundle.containsKey("NOON_TYPE")) {
            String noonType = bundle.getString("NOON_TYPE");
            // NOON_TYPE is a code that Util.getNoonTypeStr turns into the session label shown in
            // the noon view.
            myNoonView.setNoonString(Util.getNoonTypeStr(noonType), "診");
        }

        textviewReqDoctorName = (TextView) findViewById(R.id.textviewReqDoctorName);
        if (bundle != null && bundle.containsKey("DOCTOR_NAME"))
            textviewReqDoctorName.setText(bundle.getString("DOCTOR_NAME"));

        editId = (EditText) findViewById(R.id.editId);
        // Touches the listener routes to onDrawableTouch open the saved-account list; plain typing
        // in the field is unaffected.
        editId.setOnTouchListener(new RightDrawableOnTouchListener(editId) {
            @Override
            public boolean onDrawableTouch(final MotionEvent event) {
                showAccountPopup();
                return false;
            }
        });

        datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
        datePicker.setLocale(new Locale("zh", "TW"));
        // The birth-year range ends at last year, so the current year can't be chosen; the wheel
        // starts twenty years back.
        datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);
        datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
        // Calendar.MONTH counts from 0, so adding 1 gives the picker a 1-based month number.
        datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        datePicker.setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePicker.setVisibleItems(5);

        isSMSused = false;
        buttonSMS = (Button) findViewById(R.id.buttonSMS);
        Util.addViewEffect(buttonSMS);
        buttonSMS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While off, a tap opens the SMS popup, whose dismiss listener switches the icon;
                // while on, a tap switches SMS off directly.
                if (!isSMSused)
                    showConfirmPopup();
                else {
                    buttonSMS.setBackgroundResource(SMS_OFF);
                    isSMSused = false;
                }
            }
        });

        buttonRegister = (Button) findViewById(R.id.buttonRegister);
        Util.addViewEffect(buttonRegister);
        buttonRegister.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration always passes through the international-patient check first;
                // register() is reached only from there.
                checkInternational();
            }
        });
    }

    /**
     * Sends the registration and must run on the UI thread, because it reads editId and the date
     * picker. It closes the progress dialog once Util.insertReg returns, and then may offer the
     * calendar reminder.
     */
    private void register() {
        String id = editId.getText().toString();

        // An ID shorter than seven characters sends nothing and shows the hintInputID message
        // instead.
        if (id.length() >= 7) {

            String regDate = "";
            // regDate stays empty unless all four date keys are present; DAY_OF_WEEK is only
            // checked for presence, not read.
            if (bundle != null && bundle.containsKey("YEAR")
                    && bundle.containsKey("MONTH")
                    && bundle.containsKey("DAY_OF_MONTH")
                    && bundle.containsKey("DAY_OF_WEEK")) {
                int year = bundle.getInt("YEAR");
                int month = bundle.getInt("MONTH");
                int day_of_month = bundle.getInt("DAY_OF_MONTH");
                // Year, month and day are joined through Util.getTwoDigitalString in yyyyMMdd
                // order, the format later compared with today's date and parsed by insertCalendar.
                regDate = String.valueOf(year)
                        + Util.getTwoDigitalString(month)
                        + Util.getTwoDigitalString(day_of_month);
            }
            String noonType = "";
            if (bundle != null && bundle.containsKey("NOON_TYPE"))
                noonType = bundle.getString("NOON_TYPE");
            String phyicianID = "";
            if (bundle != null && bundle.containsKey("DOCTOR_ID"))
                phyicianID = bundle.getString("DOCTOR_ID");
            String subjectID = "";
            if (bundle != null && bundle.containsKey("SUBJECT_ID"))
                subjectID = bundle.getString("SUBJECT_ID");
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDay();
            // The birthday uses the same year-month-day layout, taken from the wheel picker rather
            // than the extras.
            String birthDay = String.valueOf(year)
                    + Util.getTwoDigitalString(month)
                    + Util.getTwoDigitalString(day);
            if (Util.DEBUG)
                Log.d("===DEMO===", regDate + "," + id + "," + noonType + ","
                        + phyicianID + "," + subjectID + "," + birthDay + ","
                        + phoneNumber + "," + advNumber);
            // Final copies let the worker Runnable capture the values. phoneNumber and advNumber
            // are read at this point, so SMS changes made after the tap don't affect this request.
            final String _regDate = regDate;
            final String _id = id;
            final String _noonType = noonType;
            final String _phyicianID = phyicianID;
            final String _subjectID = subjectID;
            final String _birthDay = birthDay;
            final String _phoneNum = phoneNumber;
            final String _advNumber = advNumber;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Util.insertReg runs on this worker thread; everything that touches views is
                    // posted back with runOnUiThread.
                    final String result = Util.insertReg(_regDate,
                            _id, _noonType, _phyicianID, _subjectID, _birthDay,
                            _phoneNum, _advNumber);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();

                            // An empty reply shows nothing. Any other reply is shown as is, and
                            // the calendar offer is considered only inside the Runnable handed to
                            // that info dialog.
                            if (result.length() > 0) {
                                Util.showInfoDialog(context, result, new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The text after this success marker, with each <br>
                                                // turned into a newline, becomes the event
                                                // description; for a reply "X預約掛號成功。<br><br>A<br>B"
                                                // the info is "A\nB". A reply without the marker
                                                // gets no calendar offer.
                                                String pattern = "預約掛號成功。<br><br>";
                                                if (result.contains(pattern)) {
                                                    int idx = result.indexOf(pattern);
                                                    idx += pattern.length();
                                                    String info = result.substring(idx).replaceAll("<br>", "\n");

                                                    String today = new SimpleDateFormat(
                                                            "yyyyMMdd").
                                                            format(new Date());
                                                    // A booking for today's date gets no calendar offer;
                                                    // any other regDate shows the popup centred over the
                                                    // screen.
                                                    if (!_regDate.equals(today)) {
                                                        PopupWindow popupAddCalendar = getAddCalendarPopup(_regDate, info);
                                                        popupAddCalendar.showAtLocation(
                                                                editId, Gravity.CENTER, 0, 0);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
            }).start();
        } else
            Util.showInfoDialog(context,
                    context.getString(R.string.hintInputID), null);
    }

    /**
     * Entry point of the register button. It validates the ID, shows the progress dialog, asks
     * Util.queryInternational on a worker thread, then either asks for fee confirmation or goes
     * straight to register().
     */
    private void checkInternational() {
        final String id = editId.getText().toString();

        // As in register(), an ID under seven characters never reaches the query and the
        // hintInputID message is shown.
        if (id.length() >= 7) {

            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDay();
            final String birthDay = String.valueOf(year)
                    + Util.getTwoDigitalString(month)
                    + Util.getTwoDigitalString(day);

            showProgressDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The birthday string built above is captured by the worker thread together
                    // with the ID.
                    final String result = Util.queryInternational(id, birthDay);

                    // A reply that is neither empty nor "0" marks an international patient; both
                    // "" and "0" lead to plain registration.
                    if (result.length() != 0 && !result.equals("0")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closed before the fee confirmation appears; register()'s own
                                // dismiss call then finds no dialog showing and does nothing.
                                dismissProgressDialog();
                                MTNMessageDialog dialog = new MTNMessageDialog(context);
                                dialog.show(MTNDialog.DIALOG_TYPE_INFO,
                                        null,
                                        "本院國際醫療病人，收費標準將依病人病情和診療難易程度，而有不同的收費標準，是否繼續掛號",
                                        new MTNDialogListener<Integer>() {
                                            @Override
                                            public void onDialogButtonClicked
                                                    (int which, Integer purpose) {
                                                // Only OK continues to register(); any other button
                                                // ends the flow without registering.
                                                switch (which) {
                                                    case MTNDialog.OK_BUTTON:
                                                        register();
                                                        break;
                                                }
                                            }
                                        }
                                );
                            }
                        });
                    } else {
                        // Posted to the UI thread, because register() reads the ID field and the
                        // date picker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                register();
                            }
                        });
                    }
                }
            }).start();
        } else
            Util.showInfoDialog(context,
                    context.getString(R.string.hintInputID), null);
    }

    /**
     * Fills the ID and birth date from an account saved in the database. When no account exists,
     * it opens AccountContentActivity with ACTION set to ADD instead.
     */
    private void showAccountPopup() {
        accountItems = dbHelper.queryAllAccount();

        if (accountItems.size() > 0) {
            ArrayList<String> names = new ArrayList<>();
            for (int i = 0; i < accountItems.size(); i++)
                names.add(accountItems.get(i).getName());
            String[] nameArray = names.toArray(new String[0]);

            // The dialog's names are in the same order as accountItems, which the OK handler
            // relies on when it indexes the list.
            MTNListDialog dialog = new MTNListDialog(context);
            dialog.show(MTNDialog.DIALOG_TYPE_INFO,
                    "常用帳號", null, nameArray, -1,
                    new MTNDialogListener<Integer>() {
                        @Override
                        public void onDialogButtonClicked(int which, Integer selection) {
                            switch (which) {
                                case MTNDialog.OK_BUTTON:
                                    // selection carries the index of the chosen name, which matches
                                    // accountItems' order.
                                    AccountItem item = accountItems.get(selection);

                                    editId.setText(item.getCid());
                                    // The stored birthday must be year/month/day separated by
                                    // slashes with numeric parts; anything else makes parseInt or
                                    // the array index throw here.
                                    String[] birthArray = item.getBirthday().split("/");
                                    datePicker.setYear(Integer.parseInt(birthArray[0]));
                                    datePicker.setMonth(Integer.parseInt(birthArray[1]));
                                    datePicker.setDay(Integer.parseInt(birthArray[2]));
                                    break;
                            }
                        }
                    }
            );
        }
        else {
                                // A local Bundle that shadows the activity's extras field; it only
                                // carries the ADD action to the account screen.
                                Bundle bundle = new Bundle();
                                bundle.putString("ACTION", "ADD");
                                Intent intent = new Intent();
                                intent.setClass(context, AccountContentActivity.class);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
        }
    }

    /**
     * Builds, but does not show, the yes/no popup offering a calendar reminder; the caller shows
     * it. date is the yyyyMMdd slot and info is the text taken from the success reply.
     */
    private PopupWindow getAddCalendarPopup(final String date, final String info) {
        final View viewPopupWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_confirm_delete, null, false);

        // Created at 1×1 and then resized to WRAP_CONTENT; passing true makes the popup focusable,
        // so it takes touch and key input.
        final PopupWindow popupConfirm = new PopupWindow(viewPopupWindow, 1, 1,
                true);
        popupConfirm.setWidth(LayoutParams.WRAP_CONTENT);
        popupConfirm.setHeight(LayoutParams.WRAP_CONTENT);
        popupConfirm.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A non-null background drawable, here a single blank pixel, is what lets a focusable
        // PopupWindow close on outside touches and Back on older Android versions.
        popupConfirm.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupConfirm.setAnimationStyle(android.R.style.Animation_InputMethod);

        TextView textviewInfo = (TextView) viewPopupWindow
                .findViewById(R.id.textviewInfo);
        textviewInfo.setText(context.getString(R.string.hintAddCalendar));

        ImageView buttonOK = (ImageView) viewPopupWindow
                .findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String sub = "科別：";
                if (bundle != null && bundle.containsKey("SUBJECT_NAME"))
                    sub += bundle.getString("SUBJECT_NAME");
                String doc = "醫師：";
                if (bundle != null && bundle.containsKey("DOCTOR_NAME"))
                    doc += bundle.getString("DOCTOR_NAME");
                // Description lines: the reply info, then subject and doctor; when an extra is
                // missing only its label appears.
                String msg = info + "\n" + sub + "\n" + doc;
                // Stored in fields rather than passed on, because when permission must be
                // requested insertCalendar runs later from onRequestPermissionsResult.
                calDate = date;
                calTitle = "範例診所掛號提醒";
                calMsg = msg;
                // The popup closes right after; the calendar write or permission prompt carries on
                // independently of it.
                checkCalendarPermissions();
                popupConfirm.dismiss();
                ((InsRegAddActivity) context).setNoTransparency();
            }
        });
        Util.addViewEffect(buttonOK);

        ImageView buttonCancel = (ImageView) viewPopupWindow
                .findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only shows a toast saying the slot was not added to the calendar;
                // nothing is stored.
                Toast.makeText(context, "未將預約門診時間加入行事曆。",
                        Toast.LENGTH_LONG).show();
                popupConfirm.dismiss();
                ((InsRegAddActivity) context).setNoTransparency();
            }
        });
        Util.addViewEffect(buttonCancel);

        return popupConfirm;
    }

    /**
     * Asks for the SMS phone number and the advance queue number. The dismiss listener is the
     * single place that syncs the SMS button icon with isSMSused, and clears advNumber while SMS is
     * off. It runs whichever way the popup closes.
     */
    private void showConfirmPopup() {
        final View viewPopupWindow = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_confirm_sms, null, false);

        final PopupWindow popupInfoConfirm = new PopupWindow(viewPopupWindow, 1, 1,
                true);
        popupInfoConfirm.setWidth(LayoutParams.WRAP_CONTENT);
        popupInfoConfirm.setHeight(LayoutParams.WRAP_CONTENT);
        popupInfoConfirm.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        popupInfoConfirm.setAnimationStyle(android.R.style.Animation_InputMethod);

        TextView textviewInfo = (TextView) viewPopupWindow
                .findViewById(R.id.textviewInfo);
        textviewInfo
                .setText(Html.fromHtml(context.getString(R.string.smsHintContent)));

        final EditText editPhoneNumber = (EditText) viewPopupWindow
                .findViewById(R.id.editPhoneNumber);
        // The number is pre-filled only when SMS is already on and a number is known.
        if (isSMSused)
            if (phoneNumber.length() > 0)
                editPhoneNumber.setText(phoneNumber);

        final Button adv15 = (Button) viewPopupWindow
                .findViewById(R.id.adv15);
        final Button adv20 = (Button) viewPopupWindow
                .findViewById(R.id.adv20);
        final Button adv25 = (Button) viewPopupWindow
                .findViewById(R.id.adv25);
        final Button adv30 = (Button) viewPopupWindow
                .findViewById(R.id.adv30);

        // Every opening resets the choice to 15, so advNumber is "15" until another button is
        // tapped, even before OK.
        adv15.setSelected(true);
        advNumber = "15";
        adv15.setText(15 + "號");
        // The four buttons act as a hand-made radio group: each one sets advNumber and selects
        // only itself.
        adv15.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                advNumber = "15";
                adv15.setSelected(true);
                adv20.setSelected(false);
                adv25.setSelected(false);
                adv30.setSelected(false);
            }
        });

        adv20.setText(20 + "號");
        adv20.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                advNumber = "20";
                adv15.setSelected(false);
                adv20.setSelected(true);
                adv25.setSelected(false);
                adv30.setSelected(false);
            }
        });

        adv25.setText(25 + "號");
        adv25.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                advNumber = "25";
                adv15.setSelected(false);
                adv20.setSelected(false);
                adv25.setSelected(true);
                adv30.setSelected(false);
            }
        });

        adv30.setText(30 + "號");
        adv30.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                advNumber = "30";
                adv15.setSelected(false);
                adv20.setSelected(false);
                adv25.setSelected(false);
                adv30.setSelected(true);
            }
        });

        ImageView buttonOK = (ImageView) viewPopupWindow
                .findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches() needs the whole text to be exactly ten digits; spaces, dashes, a
                // leading + or nine digits all fail.
                Pattern pattern = Pattern.compile("\\d{10}");
                Matcher matcher = pattern
                        .matcher(editPhoneNumber.getText().toString());
                if (matcher.matches()) {
                    isSMSused = true;
                    phoneNumber = editPhoneNumber.getText().toString();
                    popupInfoConfirm.dismiss();
                } else {
                    // Invalid input turns SMS off and clears both values, then shows
                    // phoneNumberError after closing the popup.
                    isSMSused = false;
                    phoneNumber = "";
                    advNumber = "0";
                    popupInfoConfirm.dismiss();
                    Util.showInfoDialog(context,
                            context.getString(R.string.phoneNumberError), null);
                }
            }
        });
        Util.addViewEffect(buttonOK);

        ImageView buttonCancel = (ImageView) viewPopupWindow
                .findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the SMS settings; the dismiss listener then shows the off icon.
                isSMSused = false;
                phoneNumber = "";
                advNumber = "0";
                popupInfoConfirm.dismiss();
            }
        });
        Util.addViewEffect(buttonCancel);

        popupInfoConfirm.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ((InsRegAddActivity) context).setNoTransparency();
                if (isSMSused) {
                    buttonSMS.setBackgroundResource(SMS_ON);
                } else {
                    buttonSMS.setBackgroundResource(SMS_OFF);
                    advNumber = "0";
                }
            }
        });

        // editId only supplies the window to attach to; Gravity.CENTER places the popup in the
        // middle. The main layout stays dimmed until the dismiss listener undoes it.
        popupInfoConfirm.showAtLocation(editId, Gravity.CENTER, 0, 0);
        ((InsRegAddActivity) context).setTransparency();
    }

    /**
     * Both calendar permissions are needed. Request code 1 is the one onRequestPermissionsResult
     * handles; when both are already granted the event is inserted at once.
     */
    private void checkCalendarPermissions() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR, Manifest
                            .permission.WRITE_CALENDAR}, 1);
        } else {
            insertCalendar(calDate, calTitle, calMsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Both results must be granted. The length check also covers an empty array, which
                // a cancelled request delivers, and that case shows the failure toast.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    insertCalendar(calDate, calTitle, calMsg);
                } else {
                    Toast.makeText(this, "無法讀/寫行事曆！", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds a one-hour event with an alarm to calendar id 1. It starts at noon the day before date,
     * or one hour from now if that moment has already passed.
     */
    private void insertCalendar(String date, String title, String msg) {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date startTime = new Date();
        // An unparseable date leaves startTime at the current time; noon yesterday is then in the
        // past, so the event starts one hour from now.
        try {
            startTime = formatter.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(startTime);
        // A slot tomorrow gives noon today; if today's noon has already passed, the check below
        // moves the start to one hour from now.
        cal.add(Calendar.DAY_OF_MONTH, -1);
        cal.set(Calendar.HOUR_OF_DAY, 12);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        if (cal.getTimeInMillis() < System.currentTimeMillis()) {
            // 60 * 60 * 1000 is 3,600,000 ms, one hour after the current time.
            cal.setTimeInMillis(System.currentTimeMillis() + 60 * 60 * 1000);
        }

        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, cal.getTimeInMillis());
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, msg);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Events.CALENDAR_ID, 1);
        // The length comes from DURATION as one hour, not from an end time, and the event uses the
        // device's default time zone.
        values.put(CalendarContract.Events.DURATION, "+P1H");
        values.put(CalendarContract.Events.HAS_ALARM, 1);
        Uri uri = contentResolver.insert(Uri.parse("content://com.android.calendar/events"), values);
        Log.d("Calendar Event URI", String.valueOf(uri));

        // A null uri means the calendar took no event (e.g. the device has no calendar 1).
        Toast.makeText(context, uri != null ? "已將預約門診時間加入行事曆。" : "無法讀/寫行事曆！", Toast.LENGTH_LONG).show();
    }

    /**
     * Public so the popup handlers can call it through the context cast; dims the main layout
     * while a popup is open.
     */
    public void setTransparency() {
        Util.setTransparency(layoutInsRegAdd);
    }

    /**
     * Undoes setTransparency; each popup's close path calls it.
     */
    public void setNoTransparency() {
        Util.setNoTransparency(layoutInsRegAdd);
    }

    /**
     * Nothing is shown while the activity is finishing. A new dialog is created only when none
     * exists or the previous one is no longer showing, so repeated calls never stack dialogs.
     */
    private void showProgressDialog() {
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.loading), true);
            } else if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "",
                        getString(R.string.loading), true);
            }
        }
    }

    /**
     * Safe to call when nothing is showing or the activity is finishing; it then does nothing.
     */
    private void dismissProgressDialog() {
        if (!this.isFinishing() && progressDialog != null
                && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
