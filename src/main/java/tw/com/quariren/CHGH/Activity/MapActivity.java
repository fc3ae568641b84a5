package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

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
		Util.setupActivityButtons(context, BUTTON_IDS, ACTIVITIES);
	}
}
