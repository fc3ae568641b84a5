/*
 * Shows a patient's appointment records from Util.queryPres and lets the user delete one. The ID
 * and Birthday extras from the starting intent drive every query. onResume calls loadItems, which
 * fetches on a worker thread and rebuilds the list adapter on the UI thread. A row's button leads
 * to confirmDeletePres, which asks for confirmation, and deletePres then calls the server and
 * reloads the list.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.PresAdapter;
import tw.com.quariren.CHGH.AdapterItem.PresItem;
import tw.com.quariren.CHGH.Interface.ItemButtonClickListener;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.DateHelper;

public class PresListActivity extends Activity
{
    private Context context;
    /**
     * Intent extras are read once in onCreate; this is null when the intent carries none, and then
     * loadItems does nothing.
     */
    private Bundle bundle;
    /**
     * Replaced by each loadItems on the worker thread and read on the UI thread afterward;
     * confirmDeletePres indexes into it.
     */
    private List<PresItem> presItems;
    private ListView listView;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pres_list);

        bundle = this.getIntent().getExtras();
        context = this;

        initUI();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloading on every resume refreshes the list each time the screen comes back to the
        // front, not only at first launch.
        loadItems();
    }

    private void initUI()
    {
        Util.setupBackButton(context);

        Util.setupSlidingMenu(context);

        listView = (ListView) findViewById(R.id.listPres);
    }

    public void loadItems()
    {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // Without both extras, no dialog appears and the list is left as it was.
                if(bundle != null && bundle.containsKey("ID") && bundle.containsKey("Birthday"))
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });

                    presItems = Util.queryPres(bundle.getString("ID"), bundle.getString("Birthday"));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty result still rebuilds the adapter, so rows from an earlier
                            // load are cleared, and a toast reports that there are no records.
                            if(presItems.size() == 0)
                            {
                                Toast.makeText(context, "目前無預約記錄", Toast.LENGTH_LONG).show();
                            }
                            updateListView();
                            dismissProgressDialog();
                        }
                    });
                }
            }
        });
        th.start();
    }

    public void updateListView()
    {
        // A new adapter is created for each load. Every row button leads to confirmDeletePres,
        // whatever button_type it reports, and exceptions thrown while preparing the dialog are
        // printed instead of propagated.
        listView.setAdapter(new PresAdapter(this, presItems, new ItemButtonClickListener()
        {
            @Override
            public void onItemButtonClick(int position, String button_type)
            {
                try
                {
                	confirmDeletePres(position);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }));
    }

    public void confirmDeletePres(final int pos) throws Exception
    {
        // Positions outside the current list, for example a row that disappeared after a reload,
        // do nothing.
        if(pos >= 0 && pos < presItems.size())
        {
        	final PresItem item = presItems.get(pos);
            // Visit dates are stored as yyyyMMdd and shown as yyyy/MM/dd in the confirmation
            // message.
            String dateStr = DateHelper.convertDateStringFormat(item.getVisit_date(), "yyyyMMdd", "yyyy/MM/dd");
            String msg = "您確認要刪除 " + dateStr + " 的預約領藥記錄？";
            
            Util.showDeleteItemDialog(context, msg, new Runnable()
            {
                @Override
                public void run()
                {
                    deletePres(item);
                }
            });
        }
    }

    public void deletePres(final PresItem item)
    {
        // The row confirmed in the dialog is passed itself, so a reload since the click cannot
        // change which appointment is removed.
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
                // The delete is keyed by the patient ID extra plus the row's visit date, noon type
                // and physician ID; a non-empty returned string is shown as a toast.
                final String msg = Util.deletePres(bundle.getString("ID"), item.getVisit_date(), item.getNoon_type(), item.getPhysician_id());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(msg != null && msg.length() > 0)
                        {
                            showMessage(msg);
                        }

                        // loadItems only starts its worker thread here, so the list refreshes
                        // after the dismiss below has already run.
                        loadItems();

                        dismissProgressDialog();
                    }
                });
            }
        });
        th.start();
    }

    private void showMessage(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void showProgressDialog()
    {
        // The dialog is created the first time it is needed and never while the activity is
        // finishing.
        if(!this.isFinishing())
        {
            if(progressDialog == null)
            {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
            else
            {
                if(!progressDialog.isShowing())
                {
                }
            }
        }
    }
    
    private void dismissProgressDialog()
    {
        // Does nothing when no dialog exists, when it is already hidden, or when the activity is
        // finishing.
        if(!this.isFinishing() && progressDialog != null && progressDialog.isShowing())
        {
        	progressDialog.dismiss();
        }
    }
}
