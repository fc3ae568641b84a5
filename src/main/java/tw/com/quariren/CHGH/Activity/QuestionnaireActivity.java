package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

/**
 * Shows the questionnaire page (Util.QUESTIONNAIRE_URL). Opened from the medication reminders'
 * account menu, which passes its own extras on.
 */
public class QuestionnaireActivity extends Activity {
	private Context context;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_activity);
		context = this;
		initUI();
	}

	private void initUI() {
		Util.setupBackButton(context);

		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps the page's own links inside this screen instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Util.QUESTIONNAIRE_URL);
	}
}
