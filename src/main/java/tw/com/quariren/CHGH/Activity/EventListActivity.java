/*
 * A screen with two switches and a list of events. One switch holds the stored push-notification
 * preference through SPUtil, and the other turns the device Bluetooth adapter on or off. The list
 * is parsed from the "EVENTS" JSON in shared preferences, and tapping a row opens EventActivity
 * with that event's id. All of it is rebuilt in onResume, so the switches show the current state
 * when the user comes back.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

public class EventListActivity extends Activity {
	private Context context;
	private ImageView imageUseNotification;
	private ImageView imageUseBLE;
	private BluetoothAdapter bluetoothAdapter;
	private ListView eventListView;
	/**
	 * Shared by the adapter and the row click listener. A list position indexes straight into this
	 * array.
	 */
	private JSONArray eventArray;
	private EventCustomAdapter eventCustomAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_list);
		
		context = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		initNavigationBar();
		initUserNotification();
		initUserBLE();
		initEventListView();
	}
	
	private void initNavigationBar() {
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
	}
	
	private void initUserNotification() {
		imageUseNotification = (ImageView) findViewById(R.id.imageUseNotification);
		// The icon mirrors the stored preference. A click flips the stored value, swaps the icon
		// and shows a toast.
		if(SPUtil.getUseNotification(context)) {
			imageUseNotification.setImageResource(R.drawable.switch_on);
		}
		else {
			imageUseNotification.setImageResource(R.drawable.switch_off);
		}
		
		imageUseNotification.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SPUtil.getUseNotification(context)) {
					SPUtil.setUseNotification(context, false);
					imageUseNotification.setImageResource(R.drawable.switch_off);
					Toast.makeText(context, "停用推播通知，將無法接收推播訊息。", Toast.LENGTH_LONG).show();
				}
				else {
					SPUtil.setUseNotification(context, true);
					imageUseNotification.setImageResource(R.drawable.switch_on);
					Toast.makeText(context, "啟用推播通知，將可接收推播訊息。", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	private void initUserBLE() {
		imageUseBLE = (ImageView) findViewById(R.id.imageUseBLE);
		// Checks the general Bluetooth system feature. Without it, the switch shows off and has no
		// click listener.
		boolean hasSupportBLE = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
		
		if(hasSupportBLE) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter.isEnabled()) {
				imageUseBLE.setImageResource(R.drawable.switch_on);
			}
			else {
				imageUseBLE.setImageResource(R.drawable.switch_off);
			}
			
			imageUseBLE.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice depends on the adapter's current state. enable() and disable()
					// return before the change is done, so the icon is set ahead of time, and the
					// next onResume reads isEnabled again.
					if(bluetoothAdapter.isEnabled()) {
						bluetoothAdapter.disable();
						imageUseBLE.setImageResource(R.drawable.switch_off);
					}
					else {
						bluetoothAdapter.enable();
						imageUseBLE.setImageResource(R.drawable.switch_on);
					}
				}
			});
		}
		else {
			imageUseBLE.setImageResource(R.drawable.switch_off);
		}
	}
	
	private void initEventListView() {
		eventListView = (ListView) findViewById(R.id.listEvent);
		SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), 
				 Context.MODE_PRIVATE);
		
		String eventString = sp.getString("EVENTS", null);
		// With no cached events, the list gets no adapter and stays empty.
		if(eventString != null) {
			try {
				JSONObject jo = new JSONObject(eventString);
				eventArray = jo.getJSONArray("events");
				eventCustomAdapter = new EventCustomAdapter();
				eventListView.setAdapter(eventCustomAdapter);
				eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						try {
							// The row position is used as the array index, because the adapter
							// lists entries in array order.
							int eventId = eventArray.getJSONObject(position).getInt("id");
							Intent intent = new Intent();
					    	intent.setClass(context, EventActivity.class);
					    	intent.putExtra("event_id", eventId);
					    	startActivity(intent);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the outer eventArray field on every call, so it always shows the array parsed in the
	 * latest onResume.
	 */
	public class EventCustomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventArray.length();
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = eventArray.get(position);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
				      Context.LAYOUT_INFLATER_SERVICE);
			
			EventViewHolder mViewHolder;
			// A new row is inflated only when no recycled view is offered. The holder stored in
			// the tag saves repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_event, null);
				mViewHolder = new EventViewHolder();
				mViewHolder.title = (TextView) convertView.findViewById(R.id.textTitle);
				mViewHolder.subtitle = (TextView) convertView.findViewById(R.id.textSubtitle);
				convertView.setTag(mViewHolder);
			}
			else {
				mViewHolder = (EventViewHolder) convertView.getTag();
			}
			try {
				// Each row shows the event's title, with its content as the subtitle.
				JSONObject jo = eventArray.getJSONObject(position);
				mViewHolder.title.setText(jo.getString("title"));
				mViewHolder.subtitle.setText(jo.getString("content"));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	
	private class EventViewHolder {
		TextView title;
		TextView subtitle;
	}
}
