/*
 * Shows one prescription record picked on the list screen and submits a new application date for
 * it. The intent extras give a "result" string of three comma-separated dates (last visit, window
 * start, window end), plus the patient ID, physician ID and chronic-times text.
 * updateViewFromResult parses the three dates, fills the labels, limits the date picker to the
 * window and shows the submit button. Submitting calls Util.insertPres on a worker thread with the
 * picked date and the stored last date, then shows the server's answer in a dialog.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class InsPresAddActivity extends Activity {
	
	private Context context;
	private Bundle bundle;
	
	private TextView textviewLastDate;
	private TextView textviewLastDateInfo;
	private TextView textviewTimes;
	private TextView textviewStartDate;
	private TextView textviewStartDateInfo;
	private TextView textviewEndDate;
	private TextView textviewEndDateInfo;
	private TextView textviewRequestDate;
	private WheelDatePicker datePicker;
	private Button buttonSubmit;
	private TextView textviewPatientID;
	private TextView textviewPatientIDInfo;
	
	private TextView textviewPhysicianID;
	private TextView textviewPhysicianIDInfo;
	
	private ProgressDialog progressDialog= null;
	
	/**
	 * These default to empty, so a missing extra leaves an empty string rather than null. An empty
	 * result is then skipped by updateViewFromResult's length check.
	 */
	private String result = "";
	private String patientID = "";
	private String physicianID = "";
	/**
	 * Set only when the result splits into exactly three parts, and sent as the last-date argument
	 * of the insert call.
	 */
	private String theLastDate = "";
	private String chronicTimes = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inspres_add_activity);
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("result")) {
			result = bundle.getString("result");
		}
		if (bundle != null && bundle.containsKey("patientID")) {
			patientID = bundle.getString("patientID");
		}
		if (bundle != null && bundle.containsKey("physicianID")) {
			physicianID = bundle.getString("physicianID");
		}
		if (bundle != null && bundle.containsKey("chronicTimes")) {
			chronicTimes = bundle.getString("chronicTimes");
		}
		context = this;
		initUI();
		// String[0]:applied_date,String[1]:star_days,String[2]:end_days.
		if (!Util.isInternetConnected(this)) {
			// With no connection, updateViewFromResult is skipped, so the date labels stay blank
			// and the picker keeps its single-year range from initUI.
			Toast.makeText(this, getString(R.string.requireNetwork), Toast.LENGTH_LONG).show();
		} else {
			updateViewFromResult();
		}
	}
	
	/////////////////
	//* Initialize  //
	/////////////////
	private void initUI() {
		
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		
		textviewPatientID = (TextView) findViewById(R.id.textviewPatientID);
		// Adds a full-width colon after each label's text from the layout. The same pattern
		// repeats for the labels below.
		textviewPatientID.setText(textviewPatientID.getText() + "：");
		textviewPatientIDInfo = (TextView) findViewById(R.id.textviewPatientIDInfo);
		textviewPatientIDInfo.setText(patientID);
		
		textviewPhysicianID = (TextView) findViewById(R.id.textviewPhysicianID);
		textviewPhysicianID.setText(textviewPhysicianID.getText() + "：");
		textviewPhysicianIDInfo = (TextView) findViewById(R.id.textviewPhysicianIDInfo);
		textviewPhysicianIDInfo.setText(physicianID);
		
		textviewLastDate = (TextView) findViewById(R.id.textviewLastDate);
		textviewLastDate.setText(textviewLastDate.getText() + "：");
		textviewLastDateInfo = (TextView) findViewById(R.id.textviewLastDateInfo);
		
		textviewTimes = (TextView) findViewById(R.id.textviewTimes);
		// Shows the chronic-times value from the extras followed by a full-width space, replacing
		// the label's layout text.
		textviewTimes.setText(chronicTimes + "　");
		
		textviewStartDate = (TextView) findViewById(R.id.textviewStartDate);
		textviewStartDate.setText(textviewStartDate.getText() + "：");
		textviewStartDateInfo = (TextView) findViewById(R.id.textviewStartDateInfo);
		
		textviewEndDate = (TextView) findViewById(R.id.textviewEndDate);
		textviewEndDate.setText(textviewEndDate.getText() + "：");
		textviewEndDateInfo = (TextView) findViewById(R.id.textviewEndDateInfo);
		
		textviewRequestDate = (TextView) findViewById(R.id.textviewRequestDate);
		textviewRequestDate.setText(textviewRequestDate.getText() + "：");

		datePicker = (WheelDatePicker) findViewById(R.id.datePicker);
		datePicker.setLocale(new Locale("zh", "TW"));
		// Until updateViewFromResult widens it, the picker allows only last year. For example, in
		// 2024 only 2023 can be chosen.
		int yearValue = Calendar.getInstance().get(Calendar.YEAR) - 1;
		datePicker.setMinMaxYears(yearValue, yearValue);
		datePicker.setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
		datePicker.setDay(Calendar.getInstance().get(Calendar.DATE));
		datePicker.setVisibleItems(5);
		
		buttonSubmit = (Button) findViewById(R.id.buttonSubmit);
		buttonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The whole submit runs on a worker thread. The spinner is posted to the UI thread
				// first, and the dialog with the answer is posted after the call returns.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProgressDialog();
							}
						});

						final String year = String.valueOf(datePicker.getYear());
						final String month = Util.getTwoDigitalString(datePicker.getMonth());
						final String day = Util.getTwoDigitalString(datePicker.getDay());
						// The application date uses the same joined year-month-day format as the
						// birthday on the query screen.
						final String appDate = year + month + day;
						
						String result = Util.insertPres(patientID, appDate, theLastDate, physicianID);
						
						// "1" becomes the success message, and "0" or "-1" becomes the failure
						// message. Any other reply is shown to the user as it is.
						if(result.equals("1")) {
							// Success.
							result = context.getString(R.string.insPresSuccessed);
						} else if(result.equals("0") || result.equals("-1")) {
							// Failed.
							result = context.getString(R.string.insPresFailed);
						}
						
						final String msg = result;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								Util.showInfoDialog(context, msg, null);
							}
						});
					}
				});
				thread.start();
			}
		});
		Util.addViewEffect(buttonSubmit);
	}
	
	private void updateViewFromResult() {
		
		// A length over 2 rules out an empty result, and the split must give exactly three parts.
		// Otherwise the screen stays blank and the button is left untouched.
		if(result.length() > 2) {
			String[] dates = result.split(",");
			
			if(dates.length == 3) {
				
				String lastDate = dates[0];
				String startDate = dates[1];
				String endDate = dates[2];
				theLastDate = lastDate;
				

				// The submit button is shown only here, after a well-formed result.
				buttonSubmit.setVisibility(View.VISIBLE);
				
				textviewLastDateInfo.setText(Util.getSlashedDate(lastDate));
				textviewStartDateInfo.setText(Util.getSlashedDate(startDate));
				textviewEndDateInfo.setText(Util.getSlashedDate(endDate));
				// The start and end dates are read as eight-digit year-month-day strings. For
				// example, start "20240115" and end "20240414" give a year range of 2024 to 2024,
				// month 1 and day 15. If parsing fails, the text labels above are still set but
				// the picker keeps its initUI settings.
				try {
					int startYear = Integer.parseInt(startDate.substring(0, 4));
					int endYear = Integer.parseInt(endDate.substring(0, 4));
					int month = Integer.parseInt(startDate.substring(4, 6));
					int day = Integer.parseInt(startDate.substring(6, 8));
					
					datePicker.setMinMaxYears(startYear, endYear);
					datePicker.setMonth(month);
					datePicker.setDay(day);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same guard as on the query screen: no dialog is opened while finishing, and no second dialog
	 * is opened while one is visible.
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
	
	private void dismissProgressDialog() {
		if (!this.isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
}
