package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

/**
 * Shown by AlarmReceiver when a dose is due. The item's myAppSig holds the alarm's text; taken or
 * skipped is recorded as in DrugUsageActivity, the alarms are set up again and the screen closes.
 */
public class DrugShowNotificationActivity extends Activity {
	private Context context;
	private DrugNotificationItem drugNotificationItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_drug_notification);

		context = this;
		drugNotificationItem = (DrugNotificationItem) getIntent().getSerializableExtra("DrugNotificationItem");
		if (drugNotificationItem != null) {
			initUI();
		}
	}

	private void initUI() {
		TextView textInfo = (TextView) findViewById(R.id.textInfo);
		textInfo.setText(drugNotificationItem.getMyAppSig());

		Button buttonTaken = (Button) findViewById(R.id.buttonTaken);
		buttonTaken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已服用: status 1, stamped with the current time.
				recordUsage(1, System.currentTimeMillis());
			}
		});
		Util.addViewEffect(buttonTaken);

		Button buttonSkipped = (Button) findViewById(R.id.buttonSkipped);
		buttonSkipped.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳過: status 2 with the actual time cleared to 0.
				recordUsage(2, 0);
			}
		});
		Util.addViewEffect(buttonSkipped);
	}

	private void recordUsage(int usageStatus, long actualDatetime) {
		drugNotificationItem.setActualDatetime(actualDatetime);
		drugNotificationItem.setUsageStatus(usageStatus);
		DBHelper.getInstance(context).updateDrugNotificationUsageTimeAndStatus(drugNotificationItem);
		AlarmService.setupAlarms(context);
		finish();
	}
}
