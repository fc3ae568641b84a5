/*
 * Shows one drug course, taken from the intent, before reminders are set for it: its picture, its
 * names and a five-line schedule. It then sends the same item on to step 2. A missing item ends
 * the screen at once, so initUI only runs with a record.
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

import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordAdapter;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

/**
 * First step of setting drug reminders: it shows the drug of the "DrugUsageRecordItem" extra and
 * its current schedule, and goes on to step 2 with the item. Without a record it goes back.
 */
public class DrugSetNotificationStep1Activity extends Activity {
	private Context context;
	/**
	 * Set once in onCreate. Both initUI and the next button read it and rely on it not being null.
	 */
	private DrugUsageRecordItem drugUsageRecordItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_set_notification_step1_activity);

		context = this;
		drugUsageRecordItem = (DrugUsageRecordItem) getIntent().getSerializableExtra("DrugUsageRecordItem");
		// DrugUsageActivity passes null when the dose has no usage record.
		if (drugUsageRecordItem == null) {
			Toast.makeText(context, "找不到對應的用藥紀錄。", Toast.LENGTH_LONG).show();
			// finish alone does not stop onCreate, so the return keeps initUI from running on a
			// null item.
			finish();
			return;
		}
		initUI();
	}

	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);

		DrugUsageRecordItem item = drugUsageRecordItem;
		ImageView imageDrug = (ImageView) findViewById(R.id.imageDrug);
		// The item's bitmap is transient and is lost in the intent, so the picture is read again
		// from DBHelper by charge code.
		imageDrug.setImageBitmap(DBHelper.getInstance(context).getDrugPic(item.getChargeCode()).getDrugPicBitmap());
		((TextView) findViewById(R.id.textDrugName)).setText(item.getDrugName());
		((TextView) findViewById(R.id.textDrugChineseName)).setText(item.getDrugChineseName());

		// This is an empty string when no app sig has three comma parts, and the times line then
		// shows （未設定）.
		String times = DrugUsageRecordAdapter.getTimes(item);
		StringBuilder sb = new StringBuilder();
		sb.append("頻次：").append(item.getSigDesc()).append("\n");
		sb.append("每次 ").append(item.getTimesQty()).append(" ").append(item.getDrugForm()).append("\n");
		sb.append("開始日期：").append(Util.getSlashedDate(item.getVisitDate()));
		sb.append("，共 ").append(item.getMedicationDays()).append(" 天\n");
		sb.append("服用時間：").append(times.length() > 0 ? times : "（未設定）").append("\n");
		sb.append("提醒：").append(item.isEnableNotification() ? "已開啟" : "未開啟");
		((TextView) findViewById(R.id.textDrugSchedule)).setText(sb.toString());

		Button buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This screen stays under step 2, whose back button returns here.
				Intent intent = new Intent();
				intent.setClass(context, DrugSetNotificationStep2Activity.class);
				// The item goes on as it was read in onCreate, since this screen edits nothing.
				intent.putExtra("DrugUsageRecordItem", drugUsageRecordItem);
				startActivity(intent);
			}
		});
		Util.addViewEffect(buttonNext);
	}
}
