package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Service.BeaconService;

/**
 * Home screen, opened by SplashActivity (extra FROM=SPLASH). Its nine buttons open the same
 * screens as the side menu's nine entries, and it keeps itself on the back stack under them. On
 * start it loads the events list into the preference "EVENTS", which EventListActivity,
 * EventActivity and BeaconService read, starts AlarmService and, where the device has
 * Bluetooth, BeaconService.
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
		loadEvents();

		// 設定今日的用藥提醒與每日午夜的重新排程
		startService(new Intent(this, AlarmService.class));

		// 裝置有藍牙時才偵測院內 beacon
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
			startService(new Intent(this, BeaconService.class));
		}
	}

	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		Util.setupActivityButtons(context, BUTTON_IDS, ACTIVITIES);
	}

	/* 取得院內活動列表，成功時存入 "EVENTS"，失敗時保留上次的列表 */
	private void loadEvents() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(Util.EVENTS_URL).openStream();
					String events = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					in.close();
					getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit()
							.putString("EVENTS", events).commit();
				} catch (Exception e) {
					Log.e(Util.TAG, "events not loaded", e);
				}
			}
		}).start();
	}
}
