/*
 * Shows one scheduled medication dose, passed in as a serialized DrugNotificationItem extra. The
 * screen shows the drug picture and names, the patient name, the dosage text with up to four
 * reminder times, the planned and actual times, and buttons for taken and skipped. updateUI
 * rebuilds all of these from the held item plus lookups through DBHelper and Util. The taken and
 * skipped handlers change that same item, save its status and actual time, rebuild alarms through
 * AlarmService, then redraw. Edit hands the usage record to the notification setup screen and
 * closes this one.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class DrugUsageActivity extends Activity {
	
	/**
	 * Holds this activity. The anonymous click listeners and the DBHelper and Util calls all use
	 * it as their Context.
	 */
	private Context context = null;
	/**
	 * The dose on screen, read only from the intent extra. The taken and skipped handlers change
	 * it in place, so later redraws and the next onResume show the new status.
	 */
	private DrugNotificationItem drugNotificationItem;
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_usage_activity);

		context = this;
		// A missing extra gives null. Both initUI and onResume then skip drawing, and the layout
		// stays unfilled.
		drugNotificationItem = (DrugNotificationItem) getIntent()
				.getSerializableExtra("DrugNotificationItem");
		if (drugNotificationItem != null) {
			initUI();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, so the screen is rebuilt from the current item and database each
		// time it becomes visible. Without the extra there is nothing to show.
		super.onResume();
		if (drugNotificationItem != null) {
			updateUI();
		}
	}
	
	/**
	 * Initialize the UI and components
	 */
	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		// updateUI runs here and again in the onResume that follows onCreate, so the first display
		// is built twice.
		updateUI();
	}
	
	/**
	 * Reads everything from drugNotificationItem and the database. It runs from initUI, from
	 * onResume and after each taken or skipped click, and it attaches fresh click listeners each
	 * time.
	 */
	private void updateUI() {
		// The picture is looked up by the item's charge code, not by drug name.
		DrugPicItem drugPicItem = DBHelper.getInstance(context)
				.getDrugPic(drugNotificationItem.getChargeCode());
		ImageView imageDrug =(ImageView) findViewById(R.id.imageDrug);
		imageDrug.setImageBitmap(drugPicItem.getDrugPicBitmap());

		TextView textDrugName = (TextView) findViewById(R.id.textDrugName);
		textDrugName.setText(drugNotificationItem.getDrugName());
		
		TextView textDrugChineseName = (TextView) findViewById(R.id.textDrugChineseName);
		textDrugChineseName.setText(drugNotificationItem.getDrugChineseName());

		TextView divider1 = (TextView) findViewById(R.id.divider1);
		// The divider text holds the patient name, looked up by the item's citizen id.
		divider1.setText(DBHelper.getInstance(context)
				.getPatientNameByCID(drugNotificationItem.getCitizenId()));

		// Builds the sig description, then "。每次 <qty> <form>。" and a line break. The reminder
		// times follow below.
		StringBuilder sb = new StringBuilder(drugNotificationItem.getSigDesc());
		sb.append("。").append("每次 ");
		sb.append(drugNotificationItem.getTimesQty()).append(" ");
		sb.append(drugNotificationItem.getDrugForm()).append("。");
		sb.append(" \n");

		// When no usage record matches, a toast is shown and textDrugDesc is not set at all, so
		// the text built above is dropped.
		DrugUsageRecordItem du = Util.getDrugUsageRecordItem(
				context, drugNotificationItem);
		if (du == null) {
			Toast.makeText(context, "找不到對應的紀錄。", Toast.LENGTH_LONG).show();
		} else {
			String s1 = convertToDisplayedFormat(du.getAppSig1());
			String s2 = convertToDisplayedFormat(du.getAppSig2());
			String s3 = convertToDisplayedFormat(du.getAppSig3());
			String s4 = convertToDisplayedFormat(du.getAppSig4());
			// Puts a comma before each later time that is not empty. For example, s1="08:00",
			// s2="", s3="12:30" and s4="" give "08:00,12:30".
			sb.append(s1).append(s2.length() > 0 ? "," : "").append(s2)
					.append(s3.length() > 0 ? "," : "").append(s3)
					.append(s4.length() > 0 ? "," : "").append(s4);
			// The trailing " 服用" is added only when at least one of the four times is non-empty.
			if ((s1 + s2 + s3 + s4).length() > 0) {
				sb.append(" 服用");
			}
			TextView textDrugDesc = (TextView) findViewById(R.id.textDrugDesc);
			textDrugDesc.setText(sb.toString());
		}

		long planned = drugNotificationItem.getPlannedDatetime();
		String plannedMsg = "";
		// A planned time of zero or less leaves the planned field blank.
		if (planned > 0) {
			plannedMsg = Util.getFormattedDateTimeString(
					(new DateTime(planned)));
		}
		TextView textPlannedDatetime = (TextView) findViewById(
				R.id.textPlannedDatetime);
		textPlannedDatetime.setText(plannedMsg);

		long actual = drugNotificationItem.getActualDatetime();
		// A positive actual time is shown formatted. With no actual time, status 2 shows the
		// skipped marker, and any other status shows the placeholder.
		String actualMsg = "（無）";
		if (actual > 0) {
			actualMsg = Util.getFormattedDateTimeString(
					(new DateTime(actual)));
		} else if (drugNotificationItem.getUsageStatus() == 2) {
			actualMsg = "（已跳過）";
		}
		TextView textActualDatetime = (TextView) findViewById(
				R.id.textActualDatetime);
		textActualDatetime.setText(actualMsg);
		
		Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
		Button buttonTaken = (Button) findViewById(R.id.buttonTaken);
		Button buttonSkipped = (Button) findViewById(R.id.buttonSkipped);
		
		// Button colours and icons follow the item's status. See setupButtonsForDrugUsageStatus.
		int usageStatus = drugNotificationItem.getUsageStatus();
		setupButtonsForDrugUsageStatus(
				context, usageStatus, buttonTaken, buttonSkipped);

		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(
		    			DrugUsageActivity.this.context, 
		    			DrugSetNotificationStep1Activity.class);
		    	// Looks up the usage record again instead of reusing du. finish() then closes this
		    	// screen, so Back from the setup screen does not return here.
		    	intent.putExtra("DrugUsageRecordItem", 
		    			Util.getDrugUsageRecordItem(
		    					context, drugNotificationItem));
		    	context.startActivity(intent);
		    	DrugUsageActivity.this.finish();
			}
		});
		Util.addViewEffect(buttonEdit);

		buttonTaken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Stamps the current time and sets status 1, then saves. Alarms are rebuilt so the
				// schedule reflects the change before the screen redraws.
				if (drugNotificationItem != null) {
					
					drugNotificationItem.setActualDatetime(
							System.currentTimeMillis());
					drugNotificationItem.setUsageStatus(1);
					DBHelper.getInstance(context)
							.updateDrugNotificationUsageTimeAndStatus(
									drugNotificationItem);
					AlarmService.setupAlarms(context);
					updateUI();
				}
			}
		});

		buttonSkipped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the actual time to 0 and sets status 2. With the time at 0, the redraw
				// shows the skipped marker instead of a time.
				drugNotificationItem.setActualDatetime(0);
				drugNotificationItem.setUsageStatus(2);
				DBHelper.getInstance(context)
						.updateDrugNotificationUsageTimeAndStatus(
								drugNotificationItem);
				AlarmService.setupAlarms(context);
				updateUI();
			}
		});
	}
	
	/**
	 * Expects a comma-separated value with at least three fields. The first two become hour and
	 * minute, and a single-character field gets a leading zero: "8,5,1" gives "08:05", while
	 * "12,30,x" gives "12:30". Null, empty or fewer than three fields give "".
	 */
	private String convertToDisplayedFormat(String appSig) {
		String s = "";
		if(appSig == null || (appSig.length() == 0)){
			return s;
		}
		String[] fields = appSig.split(",");
		if (fields.length >= 3) {
			StringBuilder sb = new StringBuilder("");
			sb.append(fields[0].length() == 1 ? "0" + fields[0] : fields[0]);
			sb.append(":");
			sb.append(fields[1].length() == 1 ? "0" + fields[1] : fields[1]);
			s = sb.toString();
		} else {
			s = "";
		}
		return s;
	}

	/**
	 * Public and static so other screens can style their own buttons. Status 0 makes both buttons
	 * gray. Status 1 makes taken green with white text and leaves skipped gray. Status 2 makes
	 * taken gray and skipped red. Any other value sets only the drawable padding.
	 */
	public static void setupButtonsForDrugUsageStatus(
			Context context, int usageStatus, 
			Button buttonTaken, Button buttonSkipped) {
		buttonTaken.setCompoundDrawablePadding(5);
		buttonSkipped.setCompoundDrawablePadding(5);

		int gray = context.getResources().getColor(R.color.gray4);
		int white = context.getResources().getColor(R.color.white);
		if (usageStatus == 0) {
			buttonTaken.setTextColor(gray);
			buttonTaken.setBackgroundResource(R.drawable.round_midgray_border);
			buttonTaken.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mark_d, 0, 0, 0);

			buttonSkipped.setTextColor(gray);
			buttonSkipped.setBackgroundResource(R.drawable.round_midgray_border);
			buttonSkipped.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.delete_d, 0, 0, 0);
		}
		if (usageStatus == 1) {
			buttonTaken.setTextColor(white);
			buttonTaken.setBackgroundResource(R.drawable.round_green_border);
			buttonTaken.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mark_e, 0, 0, 0);

			buttonSkipped.setTextColor(gray);
			buttonSkipped.setBackgroundResource(R.drawable.round_midgray_border);
			buttonSkipped.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.delete_d, 0, 0, 0);
		} else if (usageStatus == 2) {
			buttonTaken.setTextColor(gray);
			buttonTaken.setBackgroundResource(R.drawable.round_midgray_border);
			buttonTaken.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.mark_d, 0, 0, 0);

			buttonSkipped.setTextColor(white);
			buttonSkipped.setBackgroundResource(R.drawable.round_red_border);
			buttonSkipped.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.delete_e, 0, 0, 0);
		}
	}
}
