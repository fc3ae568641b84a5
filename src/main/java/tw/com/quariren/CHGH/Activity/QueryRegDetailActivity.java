/*
 * Shows the registrations that Util.queryReg returns for the ID and birthday in the launching
 * extras, and lets the user delete one. Loading and deleting run on background threads. Those
 * threads post the progress dialog and all view changes back to the UI thread. A deletion calls
 * Util.deleteReg and then removes matching calendar events. If calendar read/write permission is
 * missing, it asks for it first, and the match strings wait in calConditions across that request.
 * The list is reloaded on every onResume and again after each deletion.
 */
package tw.com.quariren.CHGH.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.com.quariren.CHGH.AdapterItem.QueryRegDetailAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryRegDetailItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class QueryRegDetailActivity extends ListActivity
{
    /**
     * Extras of the launching intent; when null, updateListView loads nothing.
     */
    private Bundle bundle;
    private Context context;

    private ListView listviewQueryRegDetail;
    /**
     * Replaced by each query result on the loading thread, then handed to a new adapter; deleteReg
     * reads positions from it.
     */
    private ArrayList<QueryRegDetailItem> queryRegDetailItems = new ArrayList<>();
    private TextView textviewTableTitle;

    /**
     * Set by deleteRegItem before the permission check and restored in onCreate when state was
     * saved.
     */
    private String[] calConditions = new String[0];
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queryreg_detail_activity);

        bundle = this.getIntent().getExtras();
        context = this;
        // A permission answer may reach the activity recreated after a rotation.
        if (savedInstanceState != null)
            calConditions = savedInstanceState.getStringArray("calConditions");

        initUI();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putStringArray("calConditions", calConditions);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // update ListView
        updateListView();
    }

    private void initUI()
    {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        textviewTableTitle = (TextView) findViewById(R.id.textviewTableTitle);
        listviewQueryRegDetail = (ListView) findViewById(android.R.id.list);
    }

    public void updateListView()
    {
        // The query runs off the UI thread; every view access goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(bundle != null) {
                    // Both keys are required; without either one, no query runs and the title is
                    // left as it is.
                    if(bundle.containsKey("ID") && bundle.containsKey("Birthday")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgressDialog();
                            }
                        });

                        queryRegDetailItems = Util.queryReg(bundle.getString("ID"), bundle.getString("Birthday"));

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With no rows, the title shows the noData string; otherwise it
                                // shows the patient name of the first row.
                                if (queryRegDetailItems.size() == 0)
                                    textviewTableTitle.setText(R.string.noData);
                                else
                                    textviewTableTitle.setText(queryRegDetailItems.get(0).getPatientName());

                                // context was set to this activity in onCreate, so the cast always
                                // holds.
                                listviewQueryRegDetail.setAdapter(new QueryRegDetailAdapter((QueryRegDetailActivity) context, queryRegDetailItems));

                                dismissProgressDialog();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    public void deleteReg(final int pos)
    {
        // Positions outside the current list are ignored and no dialog is shown.
        if(pos >= 0 && pos < queryRegDetailItems.size()) {
            final QueryRegDetailItem item = queryRegDetailItems.get(pos);

            // show confirm dialog
            String msg = getString(R.string.confirmDelete) + "\n";
            // The date and noon type use the same Util calls as the calendar match strings built
            // in deleteRegItem.
            msg += Util.getSlashedDate(item.getDate()) + "  " + Util.getNoonTypeStr(item.getNoonType()) + "\n";
            msg += item.getSubjectDesc() + "  " + item.getPhysicianName() + "\n";
            msg += "的預約掛號資料？";
            // deleteRegItem is reached only through this Runnable given to the delete dialog.
            Util.showDeleteItemDialog(context, msg, new Runnable() {
                @Override
                public void run() {
                    deleteRegItem(item);
                }
            });
        }
    }

    public void deleteRegItem(final QueryRegDetailItem item)
    {
        // The row confirmed in the dialog is passed itself, so a list reload since the click
        // cannot change which registration is removed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });

                // The server-side deletion comes before the calendar cleanup and the reload, so
                // the reloaded list no longer includes the row.
                Util.deleteReg(item.getPatientId(), item.getDate(), item.getNoonType(), item.getPhysicianId(), item.getSubjectId());

                // 刪除行事曆事件
                String[] conditions = {
                        Util.getSlashedDate(item.getDate()),
                        Util.getNoonTypeStr(item.getNoonType()),
                        item.getSubjectDesc(),
                        item.getPhysicianName()
                };
                // Kept in a field, and in the saved state, because the permission result can
                // arrive later and still needs these strings. An event is deleted only if its
                // description contains all four.
                calConditions = conditions;

                // When permission is already granted, the calendar query and deletes run on this
                // background thread. Otherwise the deletion continues in
                // onRequestPermissionsResult once the user answers.
                checkCalendarPermissions();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // updateListView starts its own thread, which shows its own progress
                        // dialog while it reloads.
                        updateListView();
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    private void checkCalendarPermissions()
    {
        // Missing either permission requests both at once.
        if ((ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) ||
                (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)) {

            // Request code 1 is the only code onRequestPermissionsResult handles.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR}, 1);
        }
        else {
            // permissions already granted
            deleteEventsInCalendarWithCondition(calConditions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if ((grantResults.length > 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // permission was granted
                    deleteEventsInCalendarWithCondition(calConditions);
                }
                else {
                    // permission denied
                    Toast.makeText(this, "無法讀/寫行事曆！", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void deleteEventsInCalendarWithCondition(String[] conditions)
    {
        // Only _ID (index 0) and DESCRIPTION (index 2) are read below, by their position in this
        // array.
        @SuppressLint("InlinedApi") String[] projection = new String[] {
                CalendarContract.Events._ID,
                CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION,
                CalendarContract.Events.DTSTART,
                CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_LOCATION
        };

        Uri uri = Uri.parse("content://com.android.calendar/events");
        // No selection is given, so every event is read and the filtering happens in the loop
        // below.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);

        if(cursor != null) {
            cursor.moveToFirst();
            int rows = cursor.getCount();

            for(int i = 0; i < rows; i++) {
                // 檢查是否Match預約資料
                boolean deleteFlag = false;
                String description = cursor.getString(2);
                if(description != null && description.length() > 0) {
                    int conditionCount = conditions.length;
                    int matchCount = 0;

                    // Each condition is a plain substring test. An event whose description holds
                    // the date, noon type, subject and physician gives matchCount 4 against
                    // conditionCount 4, so it is deleted.
                    for(int k = 0; k < conditionCount; k++) {
                        if(description.contains(conditions[k]))
                            matchCount++;
                    }

                    if(matchCount == conditionCount)
                        deleteFlag = true;
                }

                // 是預約資料，將之刪除
                if(deleteFlag) {
                    int eventId = 0;
                    try {
                        eventId = Integer.parseInt(cursor.getString(0));
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    if(eventId >= 0) {
                        // Builds the events URI with the id appended, so each delete targets a
                        // single event.
                        Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
                        int count = getContentResolver().delete(deleteUri, null, null);
                        Log.i("Calendar events", "Rows deleted: " + count);
                    }
                }

                // Advances once per row, so the loop visits at most getCount() rows.
                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    private void showProgressDialog()
    {
        // No dialog is shown once the activity is finishing.
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
            else if (!progressDialog.isShowing()) {
                // A dialog that is still showing is reused, so repeated calls do not stack
                // dialogs; a new one is made only when the previous one is gone.
                progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
            }
        }
    }

    private void dismissProgressDialog()
    {
        // Dismisses only a dialog that exists and is showing, and not while the activity is
        // finishing.
        if (!this.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
