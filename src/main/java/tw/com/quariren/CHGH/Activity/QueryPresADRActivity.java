/*
 * Lists one patient's recorded adverse drug reactions from the local database, grouped into an
 * expandable list. onCreate reads the patientID and securityID extras, loads rows with
 * DBHelper.getADRs, then binds the grouped rows and sets the title from the first row's patient
 * name. A single row with an empty drug name counts as patient data only: the title is set, no
 * list is bound, and a "no data" dialog follows, as it does for an empty result. Tapping a child
 * opens QueryPresADRDetailActivity with that row's fields as extras.
 */
package tw.com.quariren.CHGH.Activity;

import android.annotation.SuppressLint;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.QueryPresADRAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryPresADRItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class QueryPresADRActivity extends ExpandableListActivity {

    private Context context;
    /**
     * Both IDs start as "0" and are replaced only when both extras are present.
     */
    private String patientID = "0";
    private String securityID = "0";
    private List<QueryPresADRItem> queryPresADRItems = new ArrayList<>();
    private ExpandableListView listView;
    private TextView textviewTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_adr_activity);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            if(bundle.containsKey("securityID") && bundle.containsKey("patientID")){
                securityID = bundle.getString("securityID");
                patientID = bundle.getString("patientID");
            }
        }

        context = this;
        initUI();
        loadADRs();
        updateListView();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        textviewTitle = (TextView) findViewById(R.id.textviewTitle);
        listView = (ExpandableListView) findViewById(android.R.id.list);
        setIndicatorToRight();
    }

    private void loadADRs(){
        DBHelper dbHelper = DBHelper.getInstance(context);
        // Loaded on the main thread during onCreate, before the list is bound.
        queryPresADRItems = dbHelper.getADRs(patientID);
    }

    public void updateListView() {

        // An adapter is bound only when the first row has a non-empty drug name. The listener
        // captures the same grouped list the adapter shows, so group and child positions index
        // into it directly.
        if(queryPresADRItems.size()>0 && queryPresADRItems.get(0).getDrugName().length()>0){
            final List<List<QueryPresADRItem>> groupedADRItems = Util.convertToGroupedADRList(queryPresADRItems);
            listView.setAdapter(new QueryPresADRAdapter(this, groupedADRItems));

            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                    QueryPresADRItem item = groupedADRItems.get(groupPosition).get(childPosition);

                    Bundle bundle = new Bundle();
                    bundle.putString("date", item.getDate());

                    bundle.putString("drug_id", item.getDrugId());
                    bundle.putString("drug_name", item.getDrugName());
                    bundle.putString("drug_chinese_name", item.getChineseControlDrugName());
                    bundle.putString("drug_ingredients", item.getDrugGenericName());
                    bundle.putString("adr_desc", item.getAdrDesc());

                    Intent intent = new Intent();
                    intent.setClass(QueryPresADRActivity.this.context, QueryPresADRDetailActivity.class);
                    intent.putExtras(bundle);
                    QueryPresADRActivity.this.startActivity(intent);
                    // Returning false reports the click as not consumed.
                    return false;
                }
            });
        }

        if(queryPresADRItems.size()==0){
            // The dialog is posted to the main looper 300 ms later instead of being shown inside
            // onCreate.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.showInfoDialog(QueryPresADRActivity.this.context, QueryPresADRActivity.this.context.getString(R.string.noData), null);
                }
            }, 300);
        }else if(queryPresADRItems.size()==1 && queryPresADRItems.get(0).getDrugName().length()==0){
            // A single row with no drug name gives the patient name for the title, while the list
            // stays empty.
            textviewTitle.setText(queryPresADRItems.get(0).getPatientName());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Util.showInfoDialog(QueryPresADRActivity.this.context, QueryPresADRActivity.this.context.getString(R.string.noData), null);
                }
            }, 300);
        }else{
            // With two or more rows, the title comes from the first row. If that first row has an
            // empty drug name, the title is still set but no adapter was bound above.
            textviewTitle.setText(queryPresADRItems.get(0).getPatientName());
        }
    }

    @SuppressLint("NewApi")
    private void setIndicatorToRight() {
        /* Get the size of the device */
        float scale = getResources().getDisplayMetrics().density;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;

        // Places the group indicator from 50 dp to 10 dp left of the right screen edge; a width of
        // 1080 px at density 3 gives bounds 930 to 1050. setIndicatorBoundsRelative exists only
        // from JELLY_BEAN_MR2, so older versions use setIndicatorBounds.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            listView.setIndicatorBounds(width - (int) (50 * scale), width - (int) (10 * scale));
        } else {
            listView.setIndicatorBoundsRelative(width - (int) (50 * scale), width - (int) (10 * scale));
        }
    }

}
