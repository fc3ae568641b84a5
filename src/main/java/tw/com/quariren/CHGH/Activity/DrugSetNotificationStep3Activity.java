/*
 * Third step of setting up a drug reminder: it takes a DrugUsageRecordItem from the intent, shows
 * controls that fit its frequency code, and on Done replaces that drug's notification rows and
 * usage record in the database, then sets up alarms. Each period's choice lives in the item's
 * appSig1–4 fields as an "hour,minute,usage" string. updateVisibility fills those fields and shows
 * the matching period layouts, and timeAndUsageSelected writes them. freqSelected changes the code
 * and reruns updateVisibility with default times. Old rows are found by the code the screen was
 * opened with, not the possibly edited one, so an edit replaces the old rows rather than adding to
 * them.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.Interface.DrugSelectInterface;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.SigNewUtil;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

public class DrugSetNotificationStep3Activity extends Activity implements DrugSelectInterface{
	private Context context;
	private RelativeLayout usageType1Layout, usageType2Layout, usageType3Layout, usageType4Layout;
	private RelativeLayout period1layout, period2layout, period3layout, period4layout;
	/**
	 * Record being edited. It is changed in place by the dialogs and callbacks, and callActivity
	 * passes it on so the next screen sees the edits.
	 */
	private DrugUsageRecordItem drugUsageRecordItem;
	private Button buttonDone;
	private TextView textDrugFrequency;
	/**
	 * Frequency code from the "SigNew" extra. It stays fixed while the item's own code may change,
	 * and serves as the key for deleting the rows saved under the old code.
	 */
	private String originalSigNew = "";

	@Override
	public void onBackPressed() {
		// After the default handling, step 2 is restarted with the current item, so edits made
		// here carry back.
		super.onBackPressed();
		callActivity(DrugSetNotificationStep2Activity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_set_notifiation_step3_activity);

		context = this;
		drugUsageRecordItem = (DrugUsageRecordItem) getIntent().getSerializableExtra("DrugUsageRecordItem");

		// With no item, no listeners are wired and updateVisibility is skipped, so only the bare
		// layout is shown.
		if (drugUsageRecordItem != null){
			initUI();

			originalSigNew = (String) getIntent().getSerializableExtra("SigNew");

			if (Util.DEBUG) Log.d("DrugStep3", drugUsageRecordItem.toString());

			// false keeps the times already stored in appSig1–4; fixed defaults are used only for
			// periods whose string is empty.
			updateVisibility(false);
		}
	}

	private void initUI(){
		
		findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callActivity(DrugSetNotificationStep2Activity.class);
			}
		});

		Util.setupSlidingMenu(context);

		textDrugFrequency = (TextView)findViewById(R.id.textDrugFrequency);
		textDrugFrequency.setText(drugUsageRecordItem.getSigDesc());

		usageType1Layout = (RelativeLayout)findViewById(R.id.usageType1Layout);
		usageType1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog opens on the name of the current code, and the activity itself is the
				// callback, so the choice comes back through freqSelected.
				String selected = SigNewUtil.getNameByCode(drugUsageRecordItem.getSigNew());
				Util.showSelectFreqDialog(context, selected, (DrugSelectInterface)context);
			}
		});

		usageType2Layout = (RelativeLayout)findViewById(R.id.usageType2Layout);
		usageType3Layout = (RelativeLayout)findViewById(R.id.usageType3Layout);
		usageType4Layout = (RelativeLayout)findViewById(R.id.usageType4Layout);

		period1layout = (RelativeLayout)findViewById(R.id.period1layout);
		period2layout = (RelativeLayout)findViewById(R.id.period2layout);
		period3layout = (RelativeLayout)findViewById(R.id.period3layout);
		period4layout = (RelativeLayout)findViewById(R.id.period4layout);

		// For as-needed codes the description and drug form are filled in and the bottom layout is
		// hidden.
		if (SigNewUtil.isUseWhenNeededMed(drugUsageRecordItem.getSigNew())){
			((EditText)findViewById(R.id.editDesc)).setText(drugUsageRecordItem.getSigDesc());
			((TextView)findViewById(R.id.textView42)).setText(drugUsageRecordItem.getDrugForm());
			findViewById(R.id.bottomLayout).setVisibility(View.GONE);
		}

		buttonDone = (Button)findViewById(R.id.buttonDone);
		Util.addViewEffect(buttonDone);
		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // The progress dialog is shown before the confirm dialog and cannot be cancelled
                // by the user, so both the agree and the cancel runnables must dismiss it.
                final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true);
                progressDialog.setCancelable(false);

                Util.showConfirmAgreeDialog(context, context.getResources().getString(R.string.medHint3), new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                progressDialog.dismiss();

                                // The main notification screen opens only when saving succeeds. On
                                // false, setupDrugNotifications has already shown a toast and the
                                // user stays here to correct the input.
                                if (setupDrugNotifications()) {
                                    Util.showInfoDialog(context, "設定完成。", new Runnable() {
                                        @Override
                                        public void run() {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, DrugNotificationMainActivity.class);
                                                    // Patient identity for the next screen is read from
                                                    // SPUtil, not from the item.
                                                    intent.putExtra("securityID", SPUtil.getSecurityId(context));
                                                    intent.putExtra("patientID", SPUtil.getPatientId(context));
                                                    intent.putExtra("patientName", SPUtil.getPatientName(context));
                                                    startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }

                            }
                        });
                    }
                }, new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});

			}
		});

	}

	/**
	 * Reads the hour from the first field of an "hour,minute,usage" string, e.g. "8,30,2" gives 8.
	 * If that fails, for example on "null" or "", it splits getAppSig() on commas, takes the
	 * element at zero-based index period, and reads its first two characters. If both attempts
	 * fail it returns 0.
	 */
	private int getHour(String sig, int period){
		int hour = 0;

		try{
			hour = Integer.parseInt(sig.split(",")[0]);
		}
		catch (Exception ex){
			try{
				hour = Integer.parseInt(drugUsageRecordItem.getAppSig().split(",")[period].substring(0, 2));
			}
			catch (Exception ex2){}
		}

		return hour;
	}

	/**
	 * Same as getHour, but reads the second field, e.g. "8,30,2" gives 30. The fallback reads
	 * characters 2–3 of the getAppSig() element. It returns 0 if both attempts fail.
	 */
	private int getMinute(String sig, int period){
		int minute = 0;

		try{
			minute = Integer.parseInt(sig.split(",")[1]);
		}
		catch (Exception ex){
			try{
				minute = Integer.parseInt(drugUsageRecordItem.getAppSig().split(",")[period].substring(2, 4));
			}
			catch (Exception ex2){}
		}

		return minute;
	}

	/**
	 * Returns the third field, e.g. "8,30,2" gives "2". A string with fewer fields throws on the
	 * index, and then the item's getTimesQty() is used instead.
	 */
	private String getUsage(String sig){
		String usage = "";

		try{
			usage = sig.split(",")[2];
		}
		catch (Exception ex){
			usage = drugUsageRecordItem.getTimesQty();
		}

		return usage;
	}

	/**
	 * Shows the layouts for the current code and seeds each visible period through
	 * timeAndUsageSelected. useDefaultTime true, as after a frequency change, ignores stored times
	 * in favour of fixed defaults, but usage is still taken from the stored strings.
	 */
	private void updateVisibility(boolean useDefaultTime){

		String sigNew = drugUsageRecordItem.getSigNew();

		// Each category test drives its own layout, so a code that fits no category hides all four
		// layouts.
		usageType1Layout.setVisibility(SigNewUtil.isDailyMed(sigNew) ? View.VISIBLE : View.GONE);
		usageType2Layout.setVisibility(SigNewUtil.isDaysAWeekMed(sigNew) ? View.VISIBLE : View.GONE);
		usageType3Layout.setVisibility(SigNewUtil.isDaysIntervalMed(sigNew) ? View.VISIBLE : View.GONE);
		usageType4Layout.setVisibility(SigNewUtil.isUseWhenNeededMed(sigNew) ? View.VISIBLE : View.GONE);

		// The "" + concatenation turns a null field into the text "null". That text is not empty,
		// so it takes the parse path, and getHour and getMinute fall back through their exception
		// handlers.
		String p1sig = "" + drugUsageRecordItem.getAppSig1();
		String p2sig = "" + drugUsageRecordItem.getAppSig2();
		String p3sig = "" + drugUsageRecordItem.getAppSig3();
		String p4sig = "" + drugUsageRecordItem.getAppSig4();

		// The number of periods comes from the code. A daily code not listed in any case leaves
		// the period layouts and fields as they were.
		if (SigNewUtil.isDailyMed(sigNew)){
			switch (sigNew) {
				case "QD":
				case "QDPC":
				case "HS":
				case "QDAC":
				case "QDE":
				case "QN":
				case "QNE":
					//1
					period2layout.setVisibility(View.GONE);
					period3layout.setVisibility(View.GONE);
					period4layout.setVisibility(View.GONE);

					// Unused periods are cleared so stale times from an earlier frequency are not
					// kept on the item.
					drugUsageRecordItem.setAppSig2("");
					drugUsageRecordItem.setAppSig3("");
					drugUsageRecordItem.setAppSig4("");

					// A once-daily code defaults to 12:00.
					if (useDefaultTime || p1sig.length() == 0)
						timeAndUsageSelected(1, 12, 0, getUsage(p1sig));
					else
						timeAndUsageSelected(1, getHour(p1sig, 1), getMinute(p1sig, 1), getUsage(p1sig));
					break;

				case "Q12H":
				case "Q12HE":
				case "BID":
				case "BIDAC":
					//2
					period2layout.setVisibility(View.VISIBLE);
					period3layout.setVisibility(View.GONE);
					period4layout.setVisibility(View.GONE);

					drugUsageRecordItem.setAppSig3("");
					drugUsageRecordItem.setAppSig4("");

					// Twice-daily codes default to 08:00 and 20:00.
					if (useDefaultTime || p1sig.length() == 0)
						timeAndUsageSelected(1, 8, 0, getUsage(p1sig));
					else
						timeAndUsageSelected(1, getHour(p1sig, 1), getMinute(p1sig, 1), getUsage(p1sig));

					if (useDefaultTime || p2sig.length() == 0)
						timeAndUsageSelected(2, 20, 0, getUsage(p2sig));
					else
						timeAndUsageSelected(2, getHour(p2sig, 2), getMinute(p2sig, 2), getUsage(p2sig));
					break;

				case "Q8H":
				case "Q8HE":
				case "TIDAC":
				case "TID":
					//3
					period2layout.setVisibility(View.VISIBLE);
					period3layout.setVisibility(View.VISIBLE);
					period4layout.setVisibility(View.GONE);

					drugUsageRecordItem.setAppSig4("");

					// Three-times-daily codes default to 08:00, 14:00 and 20:00.
					if (useDefaultTime || p1sig.length() == 0)
						timeAndUsageSelected(1, 8, 0, getUsage(p1sig));
					else
						timeAndUsageSelected(1, getHour(p1sig, 1), getMinute(p1sig, 1), getUsage(p1sig));

					if (useDefaultTime || p2sig.length() == 0)
						timeAndUsageSelected(2, 14, 0, getUsage(p2sig));
					else
						timeAndUsageSelected(2, getHour(p2sig, 2), getMinute(p2sig, 2), getUsage(p2sig));

					if (useDefaultTime || p3sig.length() == 0)
						timeAndUsageSelected(3, 20, 0, getUsage(p3sig));
					else
						timeAndUsageSelected(3, getHour(p3sig, 3), getMinute(p3sig, 3), getUsage(p3sig));
					break;

				case "Q6H":
				case "Q6HE":
				case "QIDAC":
				case "QIDE":
				case "QID":
					//4
					period2layout.setVisibility(View.VISIBLE);
					period3layout.setVisibility(View.VISIBLE);
					period4layout.setVisibility(View.VISIBLE);

					// Four-times-daily codes default to 06:00, 12:00, 18:00 and 00:00. The last
					// one gives an offset of zero hours from each day's start in
					// setupDrugNotifications.
					if (useDefaultTime || p1sig.length() == 0)
						timeAndUsageSelected(1, 6, 0, getUsage(p1sig));
					else
						timeAndUsageSelected(1, getHour(p1sig, 1), getMinute(p1sig, 1), getUsage(p1sig));

					if (useDefaultTime || p2sig.length() == 0)
						timeAndUsageSelected(2, 12, 0, getUsage(p2sig));
					else
						timeAndUsageSelected(2, getHour(p2sig, 2), getMinute(p2sig, 2), getUsage(p2sig));

					if (useDefaultTime || p3sig.length() == 0)
						timeAndUsageSelected(3, 18, 0, getUsage(p3sig));
					else
						timeAndUsageSelected(3, getHour(p3sig, 3), getMinute(p3sig, 3), getUsage(p3sig));

					if (useDefaultTime || p4sig.length() == 0)
						timeAndUsageSelected(4, 0, 0, getUsage(p4sig));
					else
						timeAndUsageSelected(4, getHour(p4sig, 4), getMinute(p4sig, 4), getUsage(p4sig));
					break;
			}
		}
		else
		if (SigNewUtil.isDaysAWeekMed(sigNew)){
			period1layout.setVisibility(View.VISIBLE);
			period2layout.setVisibility(View.GONE);
			period3layout.setVisibility(View.GONE);
			period4layout.setVisibility(View.GONE);
			// Maps the code "1WnD" to index n-1 so that checkBox1 through checkBox(n) get checked,
			// e.g. "1W3D" gives 2 and checks boxes 1–3. An unmatched code gives -1, and no box is
			// checked.
			int lastCheckedIndex;
			switch (sigNew){
				case "1W1D":
					lastCheckedIndex = 0;
					break;

				case "1W2D":
					lastCheckedIndex = 1;
					break;

				case "1W3D":
					lastCheckedIndex = 2;
					break;

				case "1W4D":
					lastCheckedIndex = 3;
					break;

				case "1W5D":
					lastCheckedIndex = 4;
					break;

				case "1W6D":
					lastCheckedIndex = 5;
					break;

				default:
					lastCheckedIndex = -1;
					break;
			}

			// Days-a-week codes always seed period 1 at 12:00, whatever time is stored; only the
			// usage comes from the stored string.
			timeAndUsageSelected(1, 12, 0, getUsage(p1sig));

			switch (lastCheckedIndex){
				case 0:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					break;

				case 1:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox2)).setChecked(true);
					break;

				case 2:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox2)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox3)).setChecked(true);
					break;

				case 3:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox2)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox3)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox4)).setChecked(true);
					break;

				case 4:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox2)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox3)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox4)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox5)).setChecked(true);
					break;

				case 5:
					((CheckBox)findViewById(R.id.checkBox1)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox2)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox3)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox4)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox5)).setChecked(true);
					((CheckBox)findViewById(R.id.checkBox6)).setChecked(true);
					break;

				default:
					break;
			}
		}
		else
		if (SigNewUtil.isDaysIntervalMed(sigNew)){
			period1layout.setVisibility(View.VISIBLE);
			period2layout.setVisibility(View.GONE);
			period3layout.setVisibility(View.GONE);
			period4layout.setVisibility(View.GONE);

			// Interval codes seed period 1 at 12:00 the same way. Only "Q3D" pre-fills the day
			// count, with 3.
			timeAndUsageSelected(1, 12, 0, getUsage(p1sig));

			if (sigNew.equals("Q3D"))
				((EditText)findViewById(R.id.editDays)).setText("3");
		}
		else
		if (SigNewUtil.isUseWhenNeededMed(sigNew)){
			// As-needed codes have no timed periods, so all period layouts are hidden.
			period1layout.setVisibility(View.GONE);
			period2layout.setVisibility(View.GONE);
			period3layout.setVisibility(View.GONE);
			period4layout.setVisibility(View.GONE);
		}
		else {
			period1layout.setVisibility(View.GONE);
			period2layout.setVisibility(View.GONE);
			period3layout.setVisibility(View.GONE);
			period4layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes one notification row per reminder across the medication window, then replaces the
	 * usage record and calls AlarmService. It returns false only when the days-a-week, interval or
	 * as-needed input fails validation; those checks run before any delete, so bad input leaves
	 * existing rows untouched. A code that fits no category still replaces the usage record and
	 * returns true.
	 */
	private boolean setupDrugNotifications(){

		String newSig;

		DrugUsageRecordItem item = drugUsageRecordItem;
		DateTime startDate = new DateTime(Util.getDateByString(item.getVisitDate()));
		// The window runs from the visit date up to, but not including, medicationDays + 1 days
		// later. For "7" the loops visit 8 days. A non-numeric medicationDays throws
		// NumberFormatException here, before anything is deleted.
		DateTime endDate = startDate.plusDays(Integer.parseInt(item.getMedicationDays()) + 1);
		String sigNew = item.getSigNew();
		DrugNotificationItem dn;

		if (SigNewUtil.isDailyMed(sigNew)){
			// Old rows are removed by charge code, timesQty and the original code before the new
			// ones are inserted.
			DBHelper.getInstance(context).deleteDrugNotification(item.getChargeCode(), item.getTimesQty(), originalSigNew);

			List<String> sigList = new ArrayList<>();
			// Layout visibility, as set by updateVisibility, decides which periods count. Hidden
			// periods are also cleared on the item so the saved record matches.
			if (period1layout.getVisibility() != View.GONE)
				sigList.add(item.getAppSig1());
			else
				item.setAppSig1("");

			if (period2layout.getVisibility() != View.GONE)
				sigList.add(item.getAppSig2());
			else
				item.setAppSig2("");

			if (period3layout.getVisibility() != View.GONE)
				sigList.add(item.getAppSig3());
			else
				item.setAppSig3("");

			if (period4layout.getVisibility() != View.GONE)
				sigList.add(item.getAppSig4());
			else
				item.setAppSig4("");

			DateTime currentDate = startDate;
			// For each day, every included period adds one row timed at its hour and minute as
			// offsets from currentDate. A string with fewer than three fields, or an empty one,
			// adds nothing.
			while (currentDate.isBefore(endDate)){
				for (String sig : sigList){
					if (sig.length() > 0) {
						String[] fields = sig.split(",");
						if (fields.length >= 3) {
							DateTime notifyTime = currentDate.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));

							dn = new DrugNotificationItem(
									item.getCitizenId(),
									item.getEncounterNum(),
									item.getChargeCode(),
									item.getDrugName(),
									item.getDrugChineseName(),
									item.getDrugStrength(),
									item.getTimesQty(),
									item.getDrugForm(),
									item.getSigNew(),
									item.getSigDesc(),
									item.getDailyUse(),
									notifyTime.getMillis(),
									0L,
									sig,
									0
							);

							if (Util.DEBUG) Log.d("type 1 -> " + sig, dn.toString());
							DBHelper.getInstance(context).insertDrugNotification(dn);
						}
					}
				}

				currentDate = currentDate.plusDays(1);
			}
		}
		else
		if (SigNewUtil.isDaysAWeekMed(sigNew)){
			// checkBox1 to checkBox7 map to the values 1–7, which match Joda-Time's getDayOfWeek
			// where 1 is Monday and 7 is Sunday.
			CheckBox checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
			CheckBox checkBox2 = (CheckBox)findViewById(R.id.checkBox2);
			CheckBox checkBox3 = (CheckBox)findViewById(R.id.checkBox3);
			CheckBox checkBox4 = (CheckBox)findViewById(R.id.checkBox4);
			CheckBox checkBox5 = (CheckBox)findViewById(R.id.checkBox5);
			CheckBox checkBox6 = (CheckBox)findViewById(R.id.checkBox6);
			CheckBox checkBox7 = (CheckBox)findViewById(R.id.checkBox7);

			item.setAppSig2("");
			item.setAppSig3("");
			item.setAppSig4("");

			List<Integer> weekdays = new ArrayList<>();
			if (checkBox1.isChecked()) weekdays.add(1);
			if (checkBox2.isChecked()) weekdays.add(2);
			if (checkBox3.isChecked()) weekdays.add(3);
			if (checkBox4.isChecked()) weekdays.add(4);
			if (checkBox5.isChecked()) weekdays.add(5);
			if (checkBox6.isChecked()) weekdays.add(6);
			if (checkBox7.isChecked()) weekdays.add(7);
			// Between one and six days must be ticked. Both zero and seven return false with a
			// toast.
			if (weekdays.size() == 0){
				Toast.makeText(context, "請至少選擇一天。", Toast.LENGTH_LONG).show();
				return false;
			}

			if (weekdays.size() == 7){
				Toast.makeText(context, "最多只能選擇六天。", Toast.LENGTH_LONG).show();
				return false;
			}

			// The code is rebuilt from the count of ticked days, e.g. Monday, Wednesday and Friday
			// give "1W3D", and the description is reset to match.
			newSig = "1W" + weekdays.size() + "D";
			item.setSigNew(newSig);
			item.setSigDesc(SigNewUtil.getNameByCode(newSig));

			DBHelper.getInstance(context).deleteDrugNotification(item.getChargeCode(), item.getTimesQty(), originalSigNew);

			String sig = item.getAppSig1();
			if (sig.length() > 0) {
				String[] fields = sig.split(",");
				if (fields.length >= 3) {

					DateTime currentDate = startDate;
					while (currentDate.isBefore(endDate)) {
						// A row is added only on days whose weekday is ticked, always at period
						// 1's time.
						if (weekdays.contains(currentDate.getDayOfWeek())) {
							DateTime notifyTime = currentDate.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));

							dn = new DrugNotificationItem(
									item.getCitizenId(),
									item.getEncounterNum(),
									item.getChargeCode(),
									item.getDrugName(),
									item.getDrugChineseName(),
									item.getDrugStrength(),
									item.getTimesQty(),
									item.getDrugForm(),
									item.getSigNew(),
									item.getSigDesc(),
									item.getDailyUse(),
									notifyTime.getMillis(),
									0L,
									sig,
									0
							);

							if (Util.DEBUG) Log.d("type 2 -> " + sig, dn.toString());
							DBHelper.getInstance(context).insertDrugNotification(dn);
						}

						currentDate = currentDate.plusDays(1);
					}
				}
			}
		}
		else
		if (SigNewUtil.isDaysIntervalMed(sigNew)){
			EditText editDays = (EditText)findViewById(R.id.editDays);
			String inputString = editDays.getEditableText().toString();
			// Empty input or zero is rejected. Non-numeric text would throw from parseInt.
			if (inputString.length() ==  0 || Integer.parseInt(inputString) == 0) {
				Toast.makeText(context, "請輸入日期。", Toast.LENGTH_LONG).show();
				return false;
			}

			DBHelper.getInstance(context).deleteDrugNotification(item.getChargeCode(), item.getTimesQty(), originalSigNew);

			item.setAppSig2("");
			item.setAppSig3("");
			item.setAppSig4("");

			String sig = item.getAppSig1();
			if (sig.length() > 0) {
				String[] fields = sig.split(",");
				if (fields.length >= 3) {

					int days = Integer.parseInt(inputString);
					int cnt = 0;
					DateTime currentDate = startDate;

					// one notification every `days` days, starting on the start date
					while (currentDate.isBefore(endDate)) {
						// cnt counts days from the start, so with days = 3 in an 8-day window rows
						// fall on cnt 0, 3 and 6.
						if (cnt % days == 0) {
							DateTime notifyTime = currentDate.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));

							dn = new DrugNotificationItem(
									item.getCitizenId(),
									item.getEncounterNum(),
									item.getChargeCode(),
									item.getDrugName(),
									item.getDrugChineseName(),
									item.getDrugStrength(),
									item.getTimesQty(),
									item.getDrugForm(),
									item.getSigNew(),
									item.getSigDesc(),
									item.getDailyUse(),
									notifyTime.getMillis(),
									0L,
									sig,
									0
							);

							if (Util.DEBUG) Log.d("type 3 -> " + sig, dn.toString());
							DBHelper.getInstance(context).insertDrugNotification(dn);
						}

						cnt++;
						currentDate = currentDate.plusDays(1);
					}
				}
			}
		}
		else
		if (SigNewUtil.isUseWhenNeededMed(sigNew)){
			// For as-needed codes an amount is required. It is stored in each row in place of
			// timesQty.
			EditText editAmount = (EditText)findViewById(R.id.editAmount);
			String inputString = editAmount.getEditableText().toString();
			if (inputString.length() ==  0) {
				Toast.makeText(context, "請輸入劑量。", Toast.LENGTH_LONG).show();
				return false;
			}

			DBHelper.getInstance(context).deleteDrugNotification(item.getChargeCode(), item.getTimesQty(), originalSigNew);

			item.setAppSig1("");
			item.setAppSig2("");
			item.setAppSig3("");
			item.setAppSig4("");

			// One row per day, timed at currentDate itself, with an empty sig string and no
			// periods, since all four appSig fields were cleared above.
			DateTime currentDate = startDate;
			while (currentDate.isBefore(endDate)) {
				dn = new DrugNotificationItem(
						item.getCitizenId(),
						item.getEncounterNum(),
						item.getChargeCode(),
						item.getDrugName(),
						item.getDrugChineseName(),
						item.getDrugStrength(),
						editAmount.getText().toString(),
						item.getDrugForm(),
						item.getSigNew(),
						item.getSigDesc(),
						item.getDailyUse(),
						currentDate.getMillis(),
						0L,
						"",
						0
				);

				if (Util.DEBUG) Log.d("type 4 -> 不提醒", dn.toString());
				DBHelper.getInstance(context).insertDrugNotification(dn);

				currentDate = currentDate.plusDays(1);
			}

		}

		// The usage record is deleted under the original key and then inserted again from the
		// current item, which now has notifications enabled and may carry a new code.
		DBHelper.getInstance(context).deleteDrugUsageRecord(item.getChargeCode(), item.getTimesQty(), originalSigNew);
		if (Util.DEBUG) Log.i(Util.TAG, item.getChargeCode() + ", " + item.getTimesQty() + ", " + originalSigNew + " deleted.");

		item.setEnableNotification(true);
		boolean isInsert = DBHelper.getInstance(context).insertDrugUsageRecord(item, false);
		// updateDrugUsageRecord runs whether or not the insert succeeded; isInsert is only logged.
		DBHelper.getInstance(context).updateDrugUsageRecord(item);
		if (Util.DEBUG){
			if (isInsert)
				Log.i(Util.TAG, item.toString() + " inserted.");
			else
				Log.e(Util.TAG, item.toString() + " NOT inserted.");
		}

		// Called last, after every database write in this method.
		AlarmService.setupAlarms(context);

		return true;
	}

	@Override
	public void freqSelected(String frequency) {
		// An empty or null choice only shows a toast and leaves the code and layouts unchanged.
		if (frequency == null || frequency.length() == 0){
			Toast.makeText(context, "請選擇有效的頻次項目。", Toast.LENGTH_SHORT).show();
		}
		else{
			textDrugFrequency.setText(frequency);

			// The display name is converted back to its code, and both the code and the name are
			// stored on the item.
			String drugSigNew = SigNewUtil.getKeyByValue(1, frequency);
			drugUsageRecordItem.setSigNew(drugSigNew);
			drugUsageRecordItem.setSigDesc(frequency);

			// true applies the default times for the new frequency instead of times stored under
			// the old one.
			updateVisibility(true);
		}
	}

	@Override
	public void dateSelected(int period, int year, int month, int day) {

	}

	@Override
	public void timeAndUsageSelected(final int period, int hour, int minute, String usage) {
		// An empty usage shows a toast and leaves that period's text and appSig field unchanged.
		// This can happen while seeding, when getUsage falls back to an empty timesQty.
		if (usage == null || usage.length() == 0){
			Toast.makeText(context, "請輸入有效的劑量。", Toast.LENGTH_LONG).show();
		}
		else {
			// Display time is zero-padded, e.g. 8 and 5 give "08:05", while the stored string
			// stays unpadded as "8,5,usage".
			String formatHour = (hour < 10) ? ("0" + hour) : ("" + hour);
			String formatMinute = (minute < 10) ? ("0" + minute) : ("" + minute);

			String timeText = formatHour + ":" + formatMinute;
			String usageText = "服用/使用 " + usage + " " + drugUsageRecordItem.getDrugForm();
			// Today's date with the chosen hour and minute, used only to open the time dialog at
			// the current choice.
			final DateTime dt = new DateTime().withHourOfDay(hour).withMinuteOfHour(minute);

			if (period == 1) {
				((TextView)findViewById(R.id.textP11)).setText(timeText);
				((TextView)findViewById(R.id.textP12)).setText(usageText);
				drugUsageRecordItem.setAppSig1(hour + "," + minute + "," + usage);
				// The listener is replaced on every call, so the dialog always opens at the latest
				// time. period is final so the listener can capture it. A period outside 1–4 is
				// ignored.
				period1layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Util.showSelectTimeUsageDialog(context, period, drugUsageRecordItem.getDrugForm(), dt.toCalendar(Locale.TAIWAN), (DrugSelectInterface)context);
					}
				});
			}
			else
			if (period == 2){
				((TextView)findViewById(R.id.textP21)).setText(timeText);
				((TextView)findViewById(R.id.textP22)).setText(usageText);
				drugUsageRecordItem.setAppSig2(hour + "," + minute + "," + usage);
				period2layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Util.showSelectTimeUsageDialog(context, period, drugUsageRecordItem.getDrugForm(), dt.toCalendar(Locale.TAIWAN), (DrugSelectInterface)context);
					}
				});
			}
			else
			if (period == 3){
				((TextView)findViewById(R.id.textP31)).setText(timeText);
				((TextView)findViewById(R.id.textP32)).setText(usageText);
				drugUsageRecordItem.setAppSig3(hour + "," + minute + "," + usage);
				period3layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Util.showSelectTimeUsageDialog(context, period, drugUsageRecordItem.getDrugForm(), dt.toCalendar(Locale.TAIWAN), (DrugSelectInterface)context);
					}
				});
			}
			else
			if (period == 4){
				((TextView)findViewById(R.id.textP41)).setText(timeText);
				((TextView)findViewById(R.id.textP42)).setText(usageText);
				drugUsageRecordItem.setAppSig4(hour + "," + minute + "," + usage);
				period4layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Util.showSelectTimeUsageDialog(context, period, drugUsageRecordItem.getDrugForm(), dt.toCalendar(Locale.TAIWAN), (DrugSelectInterface)context);
					}
				});
			}
		}

	}

	private void callActivity(Class<?> clz){
		// The item goes along as an extra, and finish() removes this step from the back stack.
		Intent intent = new Intent();
		intent.setClass(context, clz);
		intent.putExtra("DrugUsageRecordItem", drugUsageRecordItem);
		startActivity(intent);
		finish();
	}

}
