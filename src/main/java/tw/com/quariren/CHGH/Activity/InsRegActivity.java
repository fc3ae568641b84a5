/*
 * Lists registration targets, either departments or doctors, fetched from the server by
 * Util.getInsRegItemsByType for the selected mode. The list is fetched again on every resume and
 * on every mode button tap. The search field narrows the fetched list locally, and tapping an
 * entry opens InsRegCalendarActivity with the mode name, ID and name. The mode field ties together
 * the button states, the search hint, the fetch and the extras passed on.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import tw.com.quariren.CHGH.AdapterItem.InsRegAdapter;
import tw.com.quariren.CHGH.AdapterItem.InsRegItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class InsRegActivity extends ListActivity {

    private Context context;
    private Button buttonBySubject;
    private Button buttonByDoctor;
    private EditText editSearch;

    private ListView listviewInsReg;

    /**
     * insRegItems holds the full server list, and listItems holds what is shown. When no filter is
     * active, both refer to the same list.
     */
    private ArrayList<InsRegItem> insRegItems = new ArrayList<InsRegItem>();
    private ArrayList<InsRegItem> listItems = new ArrayList<InsRegItem>();
    private ProgressDialog progressDialog = null;
    /**
     * Read by the button states, the search hint, the worker's fetch and the TYPE extra, so
     * changing it without refetching would mix modes.
     */
    private Util.ACTION_TYPE type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insreg_activity);
        context = this;
        type = Util.ACTION_TYPE.SUBJECT;
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the fetch runs on every resume, coming back from the calendar screen reloads the
        // list and clears the search text.
        if (!Util.isInternetConnected(this)) {
            Toast.makeText(this, getString(R.string.requireNetwork), Toast.LENGTH_LONG).show();
        } else {
            requestUpdateFromServer();
        }
        // Runs even without a connection, so the button selection and the hint always match the
        // current mode.
        updateButtons();
    }

    /////////////////
    //* Initialize  //
    /////////////////
    private void initUI() {

        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        editSearch = (EditText) findViewById(R.id.editSearch);
        setSearchEditTextHint();
        editSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Filters again on every edit, including when the search is cleared from code after a
            // fetch.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchEditTextChanged(s.toString());
            }
        });

        buttonBySubject = (Button) findViewById(R.id.buttonBySubject);
        buttonBySubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Util.ACTION_TYPE.SUBJECT;
                updateButtons();
                ((InsRegActivity) context).requestUpdateFromServer();
            }
        });
        buttonByDoctor = (Button) findViewById(R.id.buttonByDoctor);
        buttonByDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = Util.ACTION_TYPE.DOCTOR;
                updateButtons();
                ((InsRegActivity) context).requestUpdateFromServer();
            }
        });
        listviewInsReg = (ListView) findViewById(android.R.id.list);
    }

    private void updateButtons() {

        if (type == Util.ACTION_TYPE.SUBJECT) {
            buttonBySubject.setSelected(true);
            buttonByDoctor.setSelected(false);
        } else if (type == Util.ACTION_TYPE.DOCTOR) {
            buttonBySubject.setSelected(false);
            buttonByDoctor.setSelected(true);
        }
        setSearchEditTextHint();
    }

    /**
     * Shows the spinner with the same guard as the other screens, then fetches on a worker thread
     * and updates the list on the UI thread.
     */
    private void requestUpdateFromServer() {

        // Update data from server.
        if (!this.isFinishing()) {
            if (this.progressDialog == null) {
                this.progressDialog = ProgressDialog.show(InsRegActivity.this, "", getString(R.string.loading), true);
            } else {
                if (!this.progressDialog.isShowing()) {
                    this.progressDialog = ProgressDialog.show(InsRegActivity.this, "", getString(R.string.loading), true);
                }
            }
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // type is read when the worker runs, so it uses the mode set just before the call.
                insRegItems = Util.getInsRegItemsByType(type);
                listItems = insRegItems;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListView();
                        // Clearing the text fires onTextChanged with an empty string. That resets
                        // listItems to the full list and calls updateListView a second time.
                        editSearch.setText("");
                        progressDialog.dismiss();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * A new adapter is built on each call, and the click listener is attached again. The item is
     * read from the list view, so a position maps into the filtered list and not the full one.
     */
    public void updateListView() {

        listviewInsReg.setAdapter(new InsRegAdapter(this, listItems));
        listviewInsReg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {

                InsRegItem item = (InsRegItem) listviewInsReg.getItemAtPosition(position);

                Bundle bundle = new Bundle();
                // Passes the enum constant name, "SUBJECT" or "DOCTOR", as a string.
                bundle.putString("TYPE", type.name());
                bundle.putString("ID", item.getId());
                bundle.putString("NAME", item.getName());

                Intent intent = new Intent();
                intent.setClass(context, InsRegCalendarActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    private void setSearchEditTextHint() {
        // The hint text changes with the mode, to ask for a department name or a doctor name.
        if (type == Util.ACTION_TYPE.SUBJECT) {
            editSearch.setHint("請輸入科別名稱");
        } else if (type == Util.ACTION_TYPE.DOCTOR) {
            editSearch.setHint("請輸入醫師姓名");
        }
    }

    /**
     * Filtering is a case-sensitive substring match on the name. For example, "an" keeps "Dan" but
     * not "Ann". An empty string brings back the full fetched list.
     */
    private void onSearchEditTextChanged(String text) {

        if (text.length() > 0) {
            listItems = new ArrayList<InsRegItem>();
            for (int i = 0; i < insRegItems.size(); i++) {
                InsRegItem item = insRegItems.get(i);
                String itemName = item.getName();
                if (itemName.indexOf(text) != -1) {
                    listItems.add(item);
                }
            }
        } else {
            listItems = insRegItems;
        }
        updateListView();
    }
}
