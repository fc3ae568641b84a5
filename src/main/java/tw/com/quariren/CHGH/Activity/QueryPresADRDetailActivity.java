/*
 * Shows one adverse-reaction record passed in as extras by QueryPresADRActivity: the date as the
 * title, the drug names, the ingredients, the reaction text, and a drug image looked up in the
 * local database by "drug_id". All the work happens once in initUI during onCreate, and nothing is
 * fetched again.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class QueryPresADRDetailActivity extends Activity{

    private Context context;
    private TextView textviewTitle, textDrugName, textDrugChineseName, textDrugIngredients, textADR;
    private ImageView imageDrug;
    /**
     * Holds the launching intent's extras; it stays null when the activity is started without any.
     */
    private Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_adr_detail_activity);

        bundle = getIntent().getExtras();
        context = this;
        initUI();
    }

    private void initUI() {
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        textviewTitle = (TextView) findViewById(R.id.textviewTitle);
        textDrugName = (TextView) findViewById(R.id.textDrugName);
        textDrugChineseName = (TextView) findViewById(R.id.textDrugChineseName);
        textDrugIngredients = (TextView) findViewById(R.id.textDrugIngredients);
        textADR = (TextView) findViewById(R.id.textADR);
        imageDrug = (ImageView) findViewById(R.id.imageDrug);

        if (bundle != null) {
            if(bundle.containsKey("drug_id")){
                DBHelper dbHelper = DBHelper.getInstance(context);
                DrugPicItem picItem = dbHelper.getDrugPic(bundle.getString("drug_id"));
                // The image is set only when the stored record has a bitmap; otherwise the
                // layout's default image stays.
                if(picItem.getDrugPicBitmap()!=null){
                    imageDrug.setImageBitmap(picItem.getDrugPicBitmap());
                }
            }
        }

        if (bundle != null) {
            if(bundle.containsKey("date"))
                textviewTitle.setText(bundle.getString("date"));
            // Both names are written only when both keys are present; if either is missing, both
            // views keep their layout defaults.
            if(bundle.containsKey("drug_name") && bundle.containsKey("drug_chinese_name")){
                textDrugName.setText(bundle.getString("drug_name"));
                textDrugChineseName.setText(bundle.getString("drug_chinese_name"));
            }
            if(bundle.containsKey("drug_ingredients"))
                textDrugIngredients.setText(bundle.getString("drug_ingredients"));
            if(bundle.containsKey("adr_desc"))
                textADR.setText(bundle.getString("adr_desc"));
        }

    }
}
