/*
 * Shows detail rows for one subject, given by the "SUBJECT" extra, taken from the same progress
 * feed. Rows are fetched on resume, on pull-to-refresh and on a repeating timer while the screen
 * is in the foreground. Each fetch calls Util.getProgressItems on a new thread, then uses
 * runOnUiThread to rebind the adapter, write the line with the update times and stop the refresh
 * spinner. isContinuing and autoUpdateHandler start the timer in onResume and stop it in onPause.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.com.quariren.CHGH.AdapterItem.ProgressDetailAdapter;
import tw.com.quariren.CHGH.AdapterItem.ProgressItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class ProgressDetailActivity extends ListActivity {

    private Context context;
    private ArrayList<ProgressItem> progressItems = new ArrayList<>();
    private ListView listviewProgressDetail;
    private TextView textviewUpdate;
    private TextView textviewTitle;
    private PullRefreshLayout pullRefreshLayout;
    private RelativeLayout layoutProgressDetail;
    private Bundle bundle = null;

    private boolean isContinuing;
    /**
     * A plain Handler created on the main thread during field initialization, used only to
     * schedule autoUpdateRunnable.
     */
    private Handler autoUpdateHandler = new Handler();
    /**
     * Fetches, then posts itself again after Util.UPDATE_INTERVAL; the chain ends once
     * isContinuing is false.
     */
    private Runnable autoUpdateRunnable = new Runnable() {
        public void run() {
            if(isContinuing == true){
                requestUpdateFromServer();
                autoUpdateHandler.postDelayed(autoUpdateRunnable, Util.UPDATE_INTERVAL);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_detail_activity);

        // Kept as a field because updateListView reads "SUBJECT" again on every refresh.
        bundle = getIntent().getExtras();
        context = this;
        initUI();
    }

    @Override
    protected void onPause() {
        isContinuing = false;
        if(autoUpdateHandler!=null) {
            // A null token removes every pending callback and message on this handler, including
            // the queued timer tick.
            autoUpdateHandler.removeCallbacksAndMessages(null);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!Util.isInternetConnected(this)){
            Toast.makeText(this, getString(R.string.requireNetwork), Toast.LENGTH_LONG).show();
        }else{
            // No loading dialog is shown here; the fetch ends by clearing the pull-to-refresh
            // spinner instead.
            requestUpdateFromServer();
        }

        isContinuing = true;
        autoUpdateHandler.postDelayed(autoUpdateRunnable, Util.UPDATE_INTERVAL);
    }

    @Override
    protected void onDestroy() {
        isContinuing = false;
        if (autoUpdateHandler != null && autoUpdateRunnable != null) {
            autoUpdateHandler.removeCallbacks(autoUpdateRunnable);
        }
        if(progressItems != null) progressItems.clear();

        super.onDestroy();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        layoutProgressDetail = (RelativeLayout) findViewById(R.id.layoutProgressDetail);
        textviewTitle = (TextView) findViewById(R.id.textviewTitle);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull starts an extra fetch on its own, apart from the timer; the spinner stays
                // until the UI callback sets refreshing to false.
                requestUpdateFromServer();
            }
        });

        listviewProgressDetail = (ListView) findViewById(android.R.id.list);
        textviewUpdate = (TextView) findViewById(R.id.textviewUpdate);
    }

    public void requestUpdateFromServer(){
        new Thread(new Runnable(){
            @Override
            public void run() {
                // The fetch runs on a background thread, and all view work is sent back through
                // runOnUiThread.
                progressItems = Util.getProgressItems(Util.PROGRESS_URL);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListView();
                        refreshTextviewUpdate();

                        // Runs after every fetch, including the resume and timer fetches when no
                        // pull is in progress.
                        pullRefreshLayout.setRefreshing(false);
                        Log.d(Util.TAG, "updated @ " + Util.getNowString());
                    }
                });
            }
        }).start();
    }

    public void updateListView() {

        // The title falls back to "--" when there is no subject extra, and the adapter gets the
        // same string.
        String subject = "--";
        if (bundle != null) {
            if(bundle.containsKey("SUBJECT"))
                subject = bundle.getString("SUBJECT");
        }
        textviewTitle.setText(subject);

        listviewProgressDetail.setAdapter(new ProgressDetailAdapter(this, progressItems, subject));
    }

    public void refreshTextviewUpdate(){
        // Show the current and the next update time
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        String msg = getString(R.string.currentUpdate);
        msg += " <big>" + dateFormat.format(cal.getTime()) + "</big>";
        // A full-width space separates the current time from the next time.
        msg += "　";
        msg += getString(R.string.nextUpdate);
        // The next time is now plus 300 seconds (60 * 5), a fixed offset not read from
        // Util.UPDATE_INTERVAL; at 14:58 the line shows 15:03 as the next update.
        cal.add(Calendar.SECOND, 60 * 5);
        msg += " <big>" + dateFormat.format(cal.getTime()) + "</big>";

        // Html.fromHtml turns the <big> tags into larger text for the two times.
        textviewUpdate.setText(Html.fromHtml(msg));
    }

    /**
     * Public so other code can dim the root layout or restore it through Util.
     */
    public void setTransparency() {
        Util.setTransparency(layoutProgressDetail);
    }

    public void setNoTransparency() {
        Util.setNoTransparency(layoutProgressDetail);
    }

}
