/*
 * Lists the accounts stored through DBHelper. It opens AccountContentActivity with "ACTION" set to
 * "ADD" for a new account, or to "UPDATE" with the account's fields for an existing one. A row's
 * button is reported through ItemButtonClickListener; after confirmation it deletes that account
 * by its CID and rebuilds the list. The list is read again on every onResume, so edits made on the
 * account screen show when the user returns.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.AccountAdapter;
import tw.com.quariren.CHGH.AdapterItem.AccountItem;
import tw.com.quariren.CHGH.Interface.ItemButtonClickListener;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class SettingAccountListActivity extends Activity {
    private Context context;
    private DBHelper dbHelper;

    private Button addButton;
    private ListView listView;
    /**
     * The rows currently shown; click and button positions index into it, so it is replaced
     * together with the adapter.
     */
    private List<AccountItem> accountItems;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_list);

        context = this;
        dbHelper = DBHelper.getInstance(context);

        initUI();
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

        addButton = (Button)findViewById(R.id.buttonAdd);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "ADD");

                Intent intent = new Intent();
                intent.setClass(context, AccountContentActivity.class);
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });

        listView = (ListView)findViewById(R.id.listAccount);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
            {
                // The adapter is built from this same list, so position maps directly to an
                // account.
                AccountItem item = accountItems.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "UPDATE");
                // The receiving screen gets every field of the account, keyed as below, alongside
                // "UPDATE".
                bundle.putString("ID", item.getId());
                bundle.putString("NAME", item.getName());
                bundle.putString("CID", item.getCid());
                bundle.putString("PID", item.getPid());
                bundle.putString("BIRTH", item.getBirthday());

                Intent intent = new Intent();
                intent.setClass(context, AccountContentActivity.class);
                intent.putExtras(bundle);

                context.startActivity(intent);
            }
        });
    }

    public void updateListView()
    {
        accountItems = dbHelper.queryAllAccount();

        // button_type is not inspected; any item button leads to deletion.
        listView.setAdapter(new AccountAdapter(this, accountItems, new ItemButtonClickListener() {
            @Override
            public void onItemButtonClick(int position, String button_type) {
                deleteAccount(position);
            }
        }));
    }

    private void deleteAccount(final int position)
    {
        final AccountItem item = accountItems.get(position);

        // The Runnable runs only after the user agrees.
        Util.showConfirmAgreeDialog(context, "您正要移除此帳戶：" + item.getName() + "\n\n", new Runnable() {
            @Override
            public void run() {
                // Accounts are deleted by CID, not by the ID value passed for editing.
                dbHelper.deleteAccount(item.getCid());

                // The reload is posted to the UI thread, so the views are touched there whichever
                // thread runs the Runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateListView();
                    }
                });
            }
        }, null);
    }
}
