/*
 * Turns the JSON array string from InsPresActivity into a list of PresItem records, each with a
 * visit date, window start and end, physician and chronic-times value. The records are shown
 * through InsPresAdapter. Tapping one packs its dates into the comma-separated "result" format and
 * opens InsPresAddActivity with the patient and physician IDs.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quariren.CHGH.AdapterItem.InsPresAdapter;
import tw.com.quariren.CHGH.AdapterItem.PresItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class InsPresListActivity extends Activity {
	
	private Context context;
	private Bundle bundle;
	
	private ListView listView;
	
	private JSONArray jsonArray;
	private ArrayList<PresItem> presItems;
	
	private String patientID;
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspres_list);
		context = this;
		try {
			bundle = getIntent().getExtras();

			// A JSON parse error or a missing field jumps to the catch and shows a read-failure
			// dialog. initUI still runs afterwards.
			if (bundle != null && bundle.containsKey("result")) {
				result = bundle.getString("result");
				// array list
				jsonArray = new JSONArray(result);
				convertPresItemList(jsonArray);
			}

			if(bundle != null && bundle.containsKey("patientID")) {
				patientID = bundle.getString("patientID");
			}
		} catch (Exception e) {
			Util.showInfoDialog(context, "資料讀取失敗", null);
		}
		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Every object must have all six keys, or getString throws and the whole conversion stops.
	 * Values are trimmed so that the dates joined on tap carry no stray spaces.
	 */
	private void convertPresItemList(JSONArray jarray) throws Exception {
		
		presItems = new ArrayList<PresItem>();
		
		for (int i = 0; i < jarray.length(); i++) {
			
			JSONObject obj = jarray.getJSONObject(i);

			PresItem item = new PresItem();
			item.setVisit_date(obj.getString("visit_date").trim());
			item.setStart_days(obj.getString("star_days").trim());
			item.setEnd_days(obj.getString("end_days").trim());
			item.setPhysician_id(obj.getString("physician_id").trim());
			item.setPhysician_name(obj.getString("employee_name").trim());
			item.setChronic_times(obj.getString("chronic_times").trim());
			presItems.add(item);
		}
	}
	
	private void initUI() {
		
		Util.setupBackButton(context);
		Util.setupSlidingMenu(context);
		
		listView = (ListView) findViewById(R.id.listPres);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
				
				try {
					PresItem item = presItems.get(position);
					
					Bundle bundle = new Bundle();
					bundle.putString("patientID", patientID);
					bundle.putString("physicianID", item.getPhysician_id());
					bundle.putString("chronicTimes", item.getChronic_times());
					
					// Builds the "visit,start,end" string that InsPresAddActivity splits into
					// exactly three parts. For example, "20240101,20240115,20240414".
					String appDate = item.getVisit_date() + "," + item.getStart_days() + "," + item.getEnd_days();
					bundle.putString("result", appDate);
					
					Intent intent = new Intent();
					intent.setClass(context, InsPresAddActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				} catch (Exception e) {
					Util.showInfoDialog(context, "資料讀取失敗", null);
				}
			}
		});
		
		// The adapter gets presItems in parse order, so a clicked position indexes the same list.
		listView.setAdapter(new InsPresAdapter(context, presItems));
	}

}
