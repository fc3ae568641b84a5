/*
 * Shows the list of prescription visits for the patient passed in the extras and reloads it from
 * the server on every resume. The worker thread fetches the list with the ID and birthday, then
 * posts updateListView and the dialog dismissal to the UI thread. Tapping a row opens
 * QueryPresDrugActivity with that visit's number and subject. The item list field is written on
 * the worker thread and read on the UI thread only after the posted runnable runs.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import tw.com.quariren.CHGH.AdapterItem.QueryPresDetailAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDetailItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class QueryPresDetailActivity extends ListActivity {

    private Context context;
    private Bundle bundle;
    private ListView listviewQueryPresDetail;
    /**
     * Replaced wholesale by each load rather than appended to. The empty starting list is shown
     * only if no load has finished yet.
     */
    private ArrayList<QueryPresDetailItem> queryPresDetailItems = new ArrayList<QueryPresDetailItem>();
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.querypres_detail_activity);
        bundle = getIntent().getExtras();
        context = this;
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUpdateFromServer();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);
        listviewQueryPresDetail = (ListView)findViewById(android.R.id.list);
    }

    private void requestUpdateFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without both securityID and patientID no request is made and no dialog appears,
                // leaving the list empty. The birthday is not checked and may be null.
                if (bundle!=null && bundle.containsKey("securityID") && bundle.containsKey("patientID")) {
                    // 1. 開始等待動畫
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                    String securityID = bundle.getString("securityID");
                    bundle.getString("patientID");
                    String birthday = bundle.getString("birthday");

                    queryPresDetailItems = Util.queryPresDetail(securityID, birthday);

                    // 2. 停止等待動畫並 update UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateListView();
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds a new adapter over the current list on every load. The click handler reads items back
     * through the ListView, so a position always maps to the adapter's current data.
     */
    public void updateListView() {

        // Update list view
        listviewQueryPresDetail.setAdapter(new QueryPresDetailAdapter(this, queryPresDetailItems));
        listviewQueryPresDetail.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    QueryPresDetailItem item = (QueryPresDetailItem)listviewQueryPresDetail.getItemAtPosition(position);

                    Bundle b = new Bundle();
                    // These keys must match the ones QueryPresDrugActivity reads: Num selects the
                    // drugs and Subject becomes its title.
                    b.putString("Num", item.getEncounterNum());
                    b.putString("Subject", item.getSubjectDesc());

                    Intent intent = new Intent();
                    intent.setClass(context, QueryPresDrugActivity.class);
                    intent.putExtras(b);
                    context.startActivity(intent);
                }
            }
        );

        // No data dialog
        if (queryPresDetailItems.size()==0) {

            Util.showInfoDialog(context, context.getString(R.string.noData), null);
        }
    }

    /**
     * Creates a new dialog only when none exists or the last one was dismissed, so overlapping
     * loads do not stack dialogs.
     */
    private void showProgressDialog() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            } else if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
        }
    }

    private void dismissProgressDialog() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
