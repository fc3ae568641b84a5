/*
 * Shows the app's name, version name and version code. It reads them from string resources and
 * from its own package info.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class DeveloperInfoActivity extends Activity {
	private Context context;
	/* 各項元件 */
	private TextView textviewAppName;
	private TextView textviewAppVerName;
	private TextView textviewAppVerNumber;
	/* 其他變數 */
	private String appName = "";
	private int versionNumber = 0;
	private String versionName = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.developer_info_activity);
		context = this;
		initUI();
		// initUI must run first because initVersionInfo writes into the text views that it looks
		// up.
		initVersionInfo();
	}
	
	private void initUI() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		
		textviewAppName = (TextView) findViewById(R.id.textviewAppName);
		textviewAppVerName = (TextView) findViewById(R.id.textviewAppVerName);
		textviewAppVerNumber = (TextView) findViewById(R.id.textviewAppVerNumber);
	}
	
	/* 初始化 App 版本資訊 */
	private void initVersionInfo() {
		PackageInfo pinfo;
		try {
			pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionNumber = pinfo.versionCode;
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		appName = getString(R.string.app_name);
		textviewAppName.setText("APP名稱：" + appName);
		textviewAppVerName.setText("APP版本名稱：" + versionName);
		textviewAppVerNumber.setText("APP版本編號：" + versionNumber);
	}
}
