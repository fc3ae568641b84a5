/*
 * Shows the patient's name and a two-entry menu: QueryPresADRActivity and QueryPresDetailActivity.
 * Tapping an entry starts its activity with securityID, patientID and birthday copied from this
 * screen's extras. The name comes from the extras, or else from the first stored ADR record for
 * patientID.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresFunctionAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryPresFunctionItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class QueryPresFunctionActivity extends ListActivity {

    private Context context;
    private ListView listView;
    private Bundle bundle;
    private TextView textName;
    /**
     * Menu entries in display order; a tapped position indexes straight into this list.
     */
    private ArrayList<QueryPresFunctionItem> list = new ArrayList<QueryPresFunctionItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_function_activity);
        context = this;
        bundle = getIntent().getExtras();
        initUI();
        // Called once, from onCreate. Each call appends two more entries, so calling it again
        // would duplicate the menu.
        updateListView();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);
        textName = (TextView) findViewById(R.id.textName);
        // The fallback branch needs patientID in the extras. It leaves the name blank when nothing
        // is stored for that ID.
        if (bundle!=null && bundle.containsKey("patientName")) {
            String patientName = bundle.getString("patientName");
            textName.setText(patientName);
        } else {
            DBHelper dbHelper = DBHelper.getInstance(context);
            List<QueryPresADRItem> items = dbHelper.getADRs(bundle.getString("patientID"));
            if (items!=null && items.size()>0) {
                String patientName = items.get(0).getPatientName();
                textName.setText(patientName);
            }
        }
        listView = (ListView)findViewById(android.R.id.list);
    }

    public void updateListView() {
        list.add(new QueryPresFunctionItem(R.drawable.icon_querypres_1, getString(R.string.queryPresFunc1), QueryPresADRActivity.class));
        list.add(new QueryPresFunctionItem(R.drawable.icon_querypres_2, getString(R.string.queryPresFunc2), QueryPresDetailActivity.class));
        listView.setAdapter(new QueryPresFunctionAdapter(this, list));
        listView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // Taps do nothing unless both IDs were passed in. The birthday is copied even
                    // if it is absent, in which case it is passed on as null.
                    if (bundle!=null && bundle.containsKey("securityID") && bundle.containsKey("patientID")) {
                        Bundle b = new Bundle();
                        b.putString("securityID", bundle.getString("securityID"));
                        b.putString("patientID", bundle.getString("patientID"));
                        b.putString("birthday", bundle.getString("birthday"));

                        // gotoNextFunction
                        Class activityClass = list.get(position).getStartActivity();
                        // Entries with no target class are ignored.
                        if (activityClass != null) {
                            Intent intent = new Intent();
                            intent.setClass(context, activityClass);
                            intent.putExtras(b);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        );
    }
}
