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
 * Home screen, opened by SplashActivity (extra FROM=SPLASH). Its nine buttons open the same
 * screens as the side menu's nine entries, and it keeps itself on the back stack under them.
 */
public class MainActivity extends Activity {
	private Context context;
	/* 各功能按鈕，與下方的畫面依序對應 */
	private static final int[] BUTTON_IDS = { R.id.buttonProgress, R.id.buttonInsReg, R.id.buttonQueryReg,
			R.id.buttonQueryMed, R.id.buttonInsPres, R.id.buttonPres, R.id.buttonMedNotify, R.id.buttonFavorite,
			R.id.buttonSetting };
	private static final Class<?>[] ACTIVITIES = { ProgressActivity.class, InsRegActivity.class,
			QueryRegActivity.class, QueryPresActivity.class, InsPresActivity.class, PresActivity.class,
			MedNotifyActivity.class, FavoriteActivity.class, MapActivity.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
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
					// Started as the side menu starts them, without extras.
					Intent intent = new Intent();
					intent.setClass(context, c);
					context.startActivity(intent);
				}
			});
			Util.addViewEffect(button);
		}
	}
}
