/*
 * Shows one event from the JSON cached in shared preferences under "EVENTS". The event is chosen
 * by the "event_id" extra that the list screen sends. onResume looks up the prefs and views again
 * and redraws the page. The picture is downloaded off the UI thread by DownloadImageTask, and the
 * link is shown as a tappable HTML anchor.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class EventActivity extends Activity {
	private int eventId;
	private ImageView eventImageView;
	private TextView titleTextView;
	private TextView contentTextView;
	private TextView linkTextView;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);
		
		context = this;
		// -1 marks a missing extra, and initPage then leaves the views untouched.
		eventId = getIntent().getIntExtra("event_id", -1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initNavigationBar();
		initPage();
	}
	
	private void initNavigationBar() {
		Util.setupBackButton(context);
	}
	
	private void initPage() {
		eventImageView = (ImageView) findViewById(R.id.imageEvent);
		titleTextView = (TextView) findViewById(R.id.textTitle);
		contentTextView = (TextView) findViewById(R.id.textContent);
		linkTextView = (TextView) findViewById(R.id.textLink);
		SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), 
				 Context.MODE_PRIVATE);
		
		// The parsing below expects {"events":[...]}, where each entry holds "id", "title",
		// "content", "image" and "url".
		String eventString = sp.getString("EVENTS", null);
		if(eventString != null && eventId != -1) {
			try {
				JSONObject jo = new JSONObject(eventString);
				JSONArray eventArray = jo.getJSONArray("events");
				JSONObject event = null;
				// A linear scan where the first entry with a matching id wins. If nothing matches,
				// the views are left unchanged.
				for(int i = 0; i < eventArray.length(); i++) {
					JSONObject objInEventArray = eventArray.getJSONObject(i);
					if(objInEventArray.getInt("id") == eventId) {
						event = objInEventArray;
						break;
					}
				}
				if(event != null) {
					String imageUrl = event.getString("image");
					// An empty image string starts no download.
					if(imageUrl.length() > 0) {
						new DownloadImageTask(eventImageView, imageUrl).execute();
					}
					titleTextView.setText(event.getString("title"));
					contentTextView.setText(event.getString("content"));
					
					String url = event.getString("url");
					if(url.length() > 0) {
						// The URL is HTML-escaped before it goes inside the quoted href, so quotes
						// or angle brackets in it cannot break the markup. LinkMovementMethod is
						// what makes the anchor respond to taps.
						String linkHtml = "<a href='" + TextUtils.htmlEncode(url) + "'>點選連結</a>";
						linkTextView.setText(Html.fromHtml(linkHtml));
						linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
					}
					else {
						// INVISIBLE hides the link row but keeps its space in the layout.
						linkTextView.setVisibility(View.INVISIBLE);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The task ignores its execute arguments and uses the URL given to the constructor.
	 * doInBackground fetches and decodes on a worker thread. onPostExecute sets the result on the
	 * UI thread, and a failed download sets null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		ImageView bmImage;
		String imageUrl;
		
		public DownloadImageTask(ImageView bmImage, String imageUrl) {
			this.bmImage = bmImage;
			this.imageUrl = imageUrl;
		}
		
		protected Bitmap doInBackground(String... args) {
			
			Bitmap b = null;
			try {
				InputStream in = new URL(imageUrl).openStream();
				b = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return b;
		}
		
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}
}
