/*
 * Lets the user enter a patient ID and a birthday, asks the server for that patient's prescription
 * records, and opens the result list. The ID can be typed or filled from a saved account chosen in
 * a popup, and that popup also sets the date picker. On submit, the query runs on a worker thread
 * while a progress dialog is shown. The reply is then handled on the UI thread: an empty string or
 * a failure code shows a dialog, and any other reply goes to InsPresListActivity.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class InsPresActivity extends Activity {
	
	private Context context;
	
	private DBHelper dbHelper;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Kept as a field so that the dialog callback's selection index points into the same list that
	 * filled the popup's names.
	 */
	private List<AccountItem> accountItems;
	
	private EditText editId;
	private WheelDatePicker datePicker;
	private Button buttonSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspres_activity);
		context = this;
		dbHelper = DBHelper.getInstance(context);
		initUI();
	}
	
	/////////////////
	//* Initialize  //
	/////////////////
	private void initUI() {
		
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		
		editId = (EditText) findViewById(R.id.editId);
		// Only a touch on the field's right-hand drawable opens the account chooser. Typing in the
		// field still works as usual.
		editId.setOnTouchListener(new RightDrawableOnTouchListener(editId) {
			@Override
			public boolean onDrawableTouch(final MotionEvent event) {
				showAccountPopup();
				return false;
			}
		});
		
		datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
		datePicker.setLocale(new Locale("zh", "TW"));
		// The year range runs from 1800 to last year, so the current year can't be chosen. For
		// example, in 2024 the range is 1800 to 2023 and the wheel starts at 2004.
		datePicker.setMinMaxYears(1800, Calendar.getInstance().get(Calendar.YEAR) - 1);
		datePicker.setYear(Calendar.getInstance().get(Calendar.YEAR) - 20);
		// Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 value that the picker also
		// gets from the saved-birthday parse below.
		datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
		datePicker.setDay(Calendar.getInstance().get(Calendar.DATE));
		datePicker.setVisibleItems(5);

		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final String id = editId.getText().toString();
				final String year = String.valueOf(datePicker.getYear());
				final String month = Util.getTwoDigitalString(datePicker.getMonth());
				final String day = Util.getTwoDigitalString(datePicker.getDay());
				// The birthday is sent as the year followed by the formatted month and day
				// strings, joined with no separator.
				final String birthday = year + month + day;
				
				// Only the ID needs checking, because the picker always holds some date.
				if(id.length() == 0) {
					Util.showInfoDialog(context, context.getString(R.string.hintInputAllFields), null);
					return;
				}
				
				// The dialog opens before the worker starts, and the worker's UI-thread callback
				// closes it.
				showProgressDialog();
				
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						
						// The network call runs on the worker thread. Dialogs and the next
						// activity are handled inside runOnUiThread, because they must run on the
						// main thread.
						final String result = Util.queryPresLastDate(id, birthday);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// The reply has three outcomes: an empty string means no records,
								// "0" or "-1" means the query failed, and anything else is passed
								// on as "result", which the list screen parses as a JSON array.
								if(result.length() == 0) {
									Util.showInfoDialog(context, context.getString(R.string.noData), null);
								} else if (result.equals("0") || result.equals("-1")) {
									Util.showInfoDialog(context, context.getString(R.string.insPresQueryFailed), null);
								} else {
									Bundle bundle = new Bundle();
									bundle.putString("patientID", id);
									bundle.putString("result", result);
									Intent intent = new Intent();
									intent.setClass(context, InsPresListActivity.class);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}
						});
					}
				});
				thread.start();
			}
		});
		Util.addViewEffect(buttonSubmit);
	}
	
	private void showAccountPopup() {
		
		// The accounts are read again on every tap, so an account just added through the screen
		// below shows up the next time.
		accountItems = dbHelper.queryAllAccount();
		
		// With no saved accounts, the user is sent to AccountContentActivity in ADD mode instead
		// of seeing an empty popup.
		if(accountItems.size() > 0) {
			ArrayList<String> names = new ArrayList<String>();
			for(int i = 0; i < accountItems.size(); i++) {
				AccountItem item = accountItems.get(i);
				names.add(item.getName());
			}
			String[] nameArray = names.toArray(new String[0]);

			MTNListDialog dialog = new MTNListDialog(context);
			dialog.show(MTNDialog.DIALOG_TYPE_INFO, "常用帳號", null, nameArray, -1,
					new MTNDialogListener<Integer>() {
						@Override
						public void onDialogButtonClicked(int which, Integer selection) {
							if(MTNDialog.OK_BUTTON == which) {
								
								// The names were added in the same order as accountItems, so the
								// selected index maps straight to its account.
								AccountItem item = accountItems.get(selection);
								editId.setText(item.getCid());
								
								// Birthday is stored as year/month/day.
								String[] birthArray = item.getBirthday().split("/");
								datePicker.setYear(Integer.parseInt(birthArray[0]));
								datePicker.setMonth(Integer.parseInt(birthArray[1]));
								datePicker.setDay(Integer.parseInt(birthArray[2]));
							}
						}
					});
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("ACTION", "ADD");
			Intent intent = new Intent();
			intent.setClass(context, AccountContentActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Opens a new spinner only while the activity isn't finishing and no spinner is visible, so
	 * repeated submits don't stack dialogs.
	 */
	private void showProgressDialog() {
		if (!this.isFinishing()) {
			if (this.progressDialog == null) {
				this.progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			} else {
				if (!this.progressDialog.isShowing()) {
					this.progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
				}
			}
		}
	}
	/**
	 * The dialog is dismissed only if the activity isn't finishing and the dialog is showing.
	 */
	private void dismissProgressDialog() {
		if (!this.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}

}
