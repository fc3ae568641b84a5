/*
 * Shows the drugs prescribed for one visit together with a picture for each, reloading on every
 * resume. The worker thread fetches the drug list by visit number. For each drug it takes the
 * picture cached in the database, or downloads and caches one, then posts updateView to the UI
 * thread. The drug list and the picture list are built so that entry i of each describes the same
 * drug, and the adapter receives both.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDrugAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDrugItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class QueryPresDrugActivity extends ListActivity {

    private Context context;
    private Bundle bundle;
    private ListView listviewQueryPresDrug;
    private List<QueryPresDrugItem> queryPresDrugItems = new ArrayList<QueryPresDrugItem>();
    /**
     * Always the same length and order as queryPresDrugItems after a load, because each drug adds
     * exactly one entry.
     */
    private List<DrugPicItem> drugPicItems = new ArrayList<DrugPicItem>();
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_drug_activity);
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
        // The bundle is read without a null check, so this screen expects the extras set by the
        // visit list.
        String subject = bundle.getString("Subject");
        if (subject!=null) {
            TextView textviewTitle = (TextView) findViewById(R.id.textviewTitle);
            textviewTitle.setText(subject);
        }
        listviewQueryPresDrug = (ListView)findViewById(android.R.id.list);
    }

    private void requestUpdateFromServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without Num nothing is loaded and no dialog is shown.
                if (bundle!=null && bundle.containsKey("Num")) {
                    // 1. 開始等待動畫
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });
                    String encounterNum = bundle.getString("Num");
                    queryPresDrugItems = Util.queryPresDrug(encounterNum);
                    // A new list each load, so a resume does not add to the one the shown
                    // adapter reads.
                    drugPicItems = new ArrayList<DrugPicItem>();

                    for (QueryPresDrugItem drugItem : queryPresDrugItems) {
                        // 0. 取得藥品代碼
                        String chargeCode = drugItem.getChargeCode();

                        // 1. Check Database to get DrugPicItem
                        DrugPicItem dbDrugItem = DBHelper.getInstance(context).getDrugPic(chargeCode);
                        // A missing bitmap, or one with no height, is treated as not cached.
                        if (dbDrugItem.getDrugPicBitmap() == null || dbDrugItem.getDrugPicBitmap().getHeight() <= 0) {
                            // 2. 使用 Charge Code 下載 Bitmap
                            String link = Util.DRUG_PIC_URL + chargeCode + Util.DRUG_PIC_EXT;
                            Bitmap downloadBitmap = null;
                            try {
                                // Blocking download with a 10-second timeout, which is allowed
                                // because this runs on the worker thread. A failure leaves the
                                // bitmap null and falls through to the else branch below.
                                downloadBitmap = Ion.with(context)
                                    .load(link)
                                    .setTimeout(10 * 1000)
                                    .asBitmap()
                                    .get();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // 3. 如果下載失敗, 使用 Default 的 Bitmap
                            if (downloadBitmap!=null && downloadBitmap.getHeight() > 0) {
                                // Only a bitmap with positive height is saved, so a broken
                                // download is not cached and is retried on the next load.
                                DrugPicItem drugPicItem = new DrugPicItem(chargeCode);
                                drugPicItem.setDrugPic(downloadBitmap);

                                // 3. 儲存該藥品圖片到資料庫中
                                DBHelper.getInstance(context).insertDrugPic(drugPicItem);
                                drugPicItems.add(drugPicItem);

                            } else {
                                // Keeps the list aligned with the drugs even when no picture is
                                // available; this item carries only the charge code.
                                drugPicItems.add(new DrugPicItem(chargeCode));
                            }

                        } else {
                            drugPicItems.add(dbDrugItem);
                        }
                    }

                    // 4. 停止等待動畫並 update UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateView();
                            dismissProgressDialog();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * A new adapter on each load picks up both freshly built lists. The empty-data dialog appears
     * after every reload that returns nothing.
     */
    public void updateView() {
        listviewQueryPresDrug.setAdapter(new QueryPresDrugAdapter(this, queryPresDrugItems, drugPicItems));

        // No data dialog
        if (queryPresDrugItems.size()==0) {

            Util.showInfoDialog(context, context.getString(R.string.noData), null);
        }
    }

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
