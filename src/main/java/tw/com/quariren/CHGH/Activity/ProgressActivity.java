/*
 * Shows a list of progress items fetched from Util.PROGRESS_URL and fetches them again on a timer
 * while the screen is in the foreground. onResume starts a fetch and schedules autoUpdateRunnable;
 * onPause and onDestroy clear isContinuing and remove the pending runnable and MSG_UPDATE
 * messages. Each fetch calls Util.getProgressItems on a new thread, replaces progressItems, then
 * sends MSG_UPDATE to AutoUpdateHandler, which dismisses the loading dialog and rebinds the list
 * on the handler's thread. Tapping a row opens ProgressDetailActivity with that row's subject name
 * under the "SUBJECT" key.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tw.com.quariren.CHGH.AdapterItem.ProgressAdapter;
import tw.com.quariren.CHGH.AdapterItem.ProgressItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class ProgressActivity extends ListActivity {

    private Context context;
    private ArrayList<ProgressItem> progressItems = new ArrayList<>();
    private ListView listviewProgress;
    /**
     * Makes onWindowFocusChanged show the "notification" dialog once per instance, not every time
     * focus comes back.
     */
    private boolean isPopupWindowShowed = false;
    private ProgressDialog progressDialog = null;

    /**
     * Set in onResume and cleared in onPause and onDestroy; autoUpdateRunnable checks it, so a
     * tick that still runs after pausing neither fetches nor reposts.
     */
    private boolean isContinuing;
    /**
     * Built during field initialization, which runs on the thread that creates the activity, so
     * handleMessage runs there and can touch views.
     */
    private AutoUpdateHandler autoUpdateHandler = new AutoUpdateHandler(this);
    /**
     * Static so the static nested handler can compare msg.what against it.
     */
    private static int MSG_UPDATE = 1;
    /**
     * Reposts itself only while isContinuing is set, every Util.UPDATE_INTERVAL (five minutes).
     */
    private Runnable autoUpdateRunnable = new Runnable() {
        public void run() {
            if (isContinuing == true) {
                requestUpdateFromServer();
                autoUpdateHandler.postDelayed(autoUpdateRunnable, Util.UPDATE_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_activity);

        context = this;
        initUI();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only the first focus gain passes, because the flag stays true; later focus returns, such
        // as after the dialog closes, skip this block.
        if(hasFocus && !isPopupWindowShowed){
            isPopupWindowShowed = true;

            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("notification")) {
                    Util.showInfoDialog(context, bundle.getString("notification"), null);
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen. When it was opened with a "notification" extra, MainActivity
        // is started afterwards so that leaving returns to the main screen.
        super.onBackPressed();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("notification")) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        isContinuing = false;
        if (autoUpdateHandler != null && autoUpdateRunnable != null) {
            // Drops a list refresh that is already queued, so handleMessage does not rebind views
            // while the screen is paused.
            autoUpdateHandler.removeMessages(MSG_UPDATE);
            autoUpdateHandler.removeCallbacks(autoUpdateRunnable);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no connection no fetch starts, but the timer below is still scheduled, and its
        // ticks call requestUpdateFromServer with no connectivity check.
        if(!Util.isInternetConnected(this)){
            Toast.makeText(this, getString(R.string.requireNetwork), Toast.LENGTH_LONG).show();
        }else{
            requestUpdateFromServer();
        }

        isContinuing = true;
        // The first timer tick comes one interval after resume; the fetch above covers the initial
        // load.
        autoUpdateHandler.postDelayed(autoUpdateRunnable, Util.UPDATE_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        isContinuing = false;
        if (autoUpdateHandler != null && autoUpdateRunnable != null) {
            autoUpdateHandler.removeMessages(MSG_UPDATE);
            autoUpdateHandler.removeCallbacks(autoUpdateRunnable);
        }
        if(progressItems!=null) progressItems.clear();

        super.onDestroy();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        listviewProgress = (ListView) findViewById(android.R.id.list);

        // Binds the empty initial list so the ListView has an adapter before the first fetch
        // returns.
        updateListView();
    }

    private void requestUpdateFromServer() {
        // A new dialog is shown only when none is showing, so a resume fetch and a timer fetch
        // that overlap share one dialog. The fetch thread starts whether or not the activity is
        // finishing.
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            } else {
                if (!progressDialog.isShowing()) {
                    progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
                }
            }
        }

        // The network call runs off the main thread, and the result reaches the views only through
        // MSG_UPDATE.
        new Thread(new Runnable(){
            @Override
            public void run() {
                // Replaces the reference instead of changing the old list, so the bound adapter
                // keeps the old data until updateListView rebinds.
                progressItems = Util.getProgressItems(Util.PROGRESS_URL);
                autoUpdateHandler.sendEmptyMessage(MSG_UPDATE);
            }
        }).start();
    }

    public void updateListView() {
        // Each call binds a new adapter and listener. The listener reads the tapped item through
        // the ListView, so it always matches the adapter that is currently bound.
        listviewProgress.setAdapter(new ProgressAdapter(this, progressItems));
        listviewProgress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                ProgressItem progressItem = (ProgressItem) listviewProgress.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                bundle.putString("SUBJECT", progressItem.getSubjectName());

                Intent intent = new Intent();
                intent.setClass(context, ProgressDetailActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private static class AutoUpdateHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a destroyed activity reachable.
         */
        WeakReference<ProgressActivity> progressActivity;
        public AutoUpdateHandler( ProgressActivity activity ){
            progressActivity = new WeakReference<ProgressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE) {
                // The dialog is dismissed only when the activity is not finishing and the dialog
                // is showing; the list is rebuilt in every case.
                if (!progressActivity.get().isFinishing() &&
                        progressActivity.get().progressDialog != null && progressActivity.get().progressDialog.isShowing()) {
                    progressActivity.get().progressDialog.dismiss();
                }

                progressActivity.get().updateListView();
            }
            super.handleMessage(msg);
        }
    }

}
