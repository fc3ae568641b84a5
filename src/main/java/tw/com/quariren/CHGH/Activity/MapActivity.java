package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

/**
 * Settings, the side menu's last entry. It leads to the saved accounts, the events and
 * notification switches, and the app info.
 */
public class MapActivity extends Activity {
	private Context context;
	/* 各設定按鈕，與下方的畫面依序對應 */
	private static final int[] BUTTON_IDS = { R.id.buttonAccountList, R.id.buttonEventList,
			R.id.buttonDeveloperInfo };
	private static final Class<?>[] ACTIVITIES = { SettingAccountListActivity.class, EventListActivity.class,
			DeveloperInfoActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity);
		context = this;
		initUI();
	}

	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);

		for (int i = 0; i < BUTTON_IDS.length; i++) {
			final Class<?> c = ACTIVITIES[i];
			Button button = (Button) findViewById(BUTTON_IDS[i]);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(context, c);
					context.startActivity(intent);
				}
			});
			Util.addViewEffect(button);
		}
	}
}
