package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.Interface.DrugSelectInterface;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

/**
 * Second step of setting drug reminders: the course's start date (the item's visit date,
 * yyyyMMdd) and its number of days (medication days). It goes on to step 3 with the item and
 * "SigNew", the sig_new of the stored record, by which step 3 replaces the old rows.
 */
public class DrugSetNotificationStep2Activity extends Activity implements DrugSelectInterface {
	private Context context;
	private DrugUsageRecordItem drugUsageRecordItem;
	private TextView textStartDate;
	private EditText editMedicationDays;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_set_notification_step2_activity);

		context = this;
		// From step 1, or the edited item back from step 3.
		drugUsageRecordItem = (DrugUsageRecordItem) getIntent().getSerializableExtra("DrugUsageRecordItem");
		if (drugUsageRecordItem != null) {
			initUI();
		}
	}

	private void initUI() {
		// Back finishes this screen, and step 1 is under it.
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);

		((TextView) findViewById(R.id.textDrugName)).setText(drugUsageRecordItem.getDrugName());
		((TextView) findViewById(R.id.textDrugChineseName)).setText(drugUsageRecordItem.getDrugChineseName());

		textStartDate = (TextView) findViewById(R.id.textStartDate);
		textStartDate.setText(Util.getSlashedDate(drugUsageRecordItem.getVisitDate()));
		View layoutStartDate = findViewById(R.id.layoutStartDate);
		layoutStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Calendar cal = null;
				Date date = Util.getDateByString(drugUsageRecordItem.getVisitDate());
				if (date != null) {
					cal = Calendar.getInstance();
					cal.setTime(date);
				}
				Util.showSelectDateDialog(context, "請選擇開始日期", 0, cal, (DrugSelectInterface) context);
			}
		});
		Util.setOnTouchEffect(layoutStartDate);

		editMedicationDays = (EditText) findViewById(R.id.editMedicationDays);
		editMedicationDays.setText(drugUsageRecordItem.getMedicationDays());

		Button buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String days = editMedicationDays.getText().toString().trim();
				if (days.length() == 0) {
					Toast.makeText(context, "請輸入用藥天數。", Toast.LENGTH_LONG).show();
					return;
				}
				drugUsageRecordItem.setMedicationDays(String.valueOf(Integer.parseInt(days)));

				Intent intent = new Intent();
				intent.setClass(context, DrugSetNotificationStep3Activity.class);
				intent.putExtra("DrugUsageRecordItem", drugUsageRecordItem);
				intent.putExtra("SigNew", getStoredSigNew());
				startActivity(intent);
				// Step 3 starts this step again on back, so this one is not kept.
				finish();
			}
		});
		Util.addViewEffect(buttonNext);
	}

	/**
	 * The sig_new of the stored row of this drug and dose (charge code, times qty). The item's own
	 * sig_new may have been changed in step 3, so a stored row holding it wins, else the first
	 * stored row of the drug and dose, else the item's own.
	 */
	private String getStoredSigNew() {
		String sigNew = drugUsageRecordItem.getSigNew();
		String stored = null;
		for (DrugUsageRecordItem head : DBHelper.getInstance(context).getDrugUsageRecords()) {
			List<DrugUsageRecordItem> rows = new ArrayList<>(head.getList());
			rows.add(0, head);
			for (DrugUsageRecordItem du : rows) {
				if (TextUtils.equals(du.getChargeCode(), drugUsageRecordItem.getChargeCode())
						&& TextUtils.equals(du.getTimesQty(), drugUsageRecordItem.getTimesQty())) {
					if (TextUtils.equals(du.getSigNew(), sigNew)) {
						return sigNew;
					}
					if (stored == null) {
						stored = du.getSigNew();
					}
				}
			}
		}
		return stored != null ? stored : sigNew;
	}

	/**
	 * The date picked for the start of the course, kept on the item as yyyyMMdd.
	 */
	@Override
	public void dateSelected(int period, int year, int month, int day) {
		drugUsageRecordItem.setVisitDate(year + Util.getTwoDigitalString(month) + Util.getTwoDigitalString(day));
		textStartDate.setText(Util.getSlashedDate(drugUsageRecordItem.getVisitDate()));
	}

	@Override
	public void timeAndUsageSelected(int period, int hour, int minute, String usage) {

	}

	@Override
	public void freqSelected(String frequency) {

	}
}
