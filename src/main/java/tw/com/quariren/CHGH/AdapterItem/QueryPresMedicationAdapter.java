/*
 * Feeds a ListView of medication usage records. Each row shows the controlled drug's Chinese name,
 * the form, quantity per dose, strength, the dosing instructions turned from a code into a name,
 * and the number of days. The row's picture comes from drugPicItems at the same position. The two
 * lists must line up index by index, and the picture list must be at least as long, because
 * getCount uses only the medication list. Child views are cached in a ViewHolder kept in each
 * row's tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.SigNewUtil;

public class QueryPresMedicationAdapter extends BaseAdapter {

    private List<QueryPresMedicationItem> queryPresMedicationItems;
    /**
     * Matched to queryPresMedicationItems by position, so drugPicItems.get(i) must be the picture
     * of record i.
     */
    private List<DrugPicItem> drugPicItems;
    private LayoutInflater layoutInflater;

    static class ViewHolder {
        ImageView imageDrug;
        TextView textDrugName;
        TextView textContent1;
        TextView textContent2;
        TextView textContent3;
        TextView textContent4;
        TextView textContent5;
    }

    public QueryPresMedicationAdapter(Context context, List<QueryPresMedicationItem> queryPresMedicationItems, List<DrugPicItem> drugPicItems) {
        this.queryPresMedicationItems = queryPresMedicationItems;
        this.drugPicItems = drugPicItems;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only the medication list sets the count. A shorter picture list makes getView throw
        // IndexOutOfBoundsException.
        return queryPresMedicationItems.size();
    }

    @Override
    public Object getItem(int position) {
        return queryPresMedicationItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only a null convertView is inflated, and with no parent. A recycled row reuses the
            // holder from its tag.
            convertView = layoutInflater.inflate(R.layout.row_drug_usage_record, null);
            holder = new ViewHolder();
            holder.textDrugName = (TextView) convertView.findViewById(R.id.textDrugName);
            holder.imageDrug = (ImageView) convertView.findViewById(R.id.imageDrug);
            holder.textContent1 = (TextView) convertView.findViewById(R.id.textContent1);
            holder.textContent2 = (TextView) convertView.findViewById(R.id.textContent2);
            holder.textContent3 = (TextView) convertView.findViewById(R.id.textContent3);
            holder.textContent4 = (TextView) convertView.findViewById(R.id.textContent4);
            holder.textContent5 = (TextView) convertView.findViewById(R.id.textContent5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QueryPresMedicationItem queryPresMedicationItem = queryPresMedicationItems.get(position);
        // The title uses the Chinese controlled-drug name rather than another drug name field.
        holder.textDrugName.setText(queryPresMedicationItem.getChineseControlDrugName());
        holder.textContent1.setText(queryPresMedicationItem.getDrugForm());
        holder.textContent2.setText(queryPresMedicationItem.getTimesQty());
        holder.textContent3.setText(queryPresMedicationItem.getDrugStrength());
        // The dosing instructions are stored as a code and mapped to a display name through
        // SigNewUtil before being shown.
        holder.textContent4.setText(SigNewUtil.getNameByCode(queryPresMedicationItem.getSigNew()));
        holder.textContent5.setText(queryPresMedicationItem.getMedicationDays());

        //藥品圖片
        DrugPicItem drugPicItem = drugPicItems.get(position);
        // The bitmap is handed to the ImageView as is, with no scaling here.
        Bitmap bitmap = drugPicItem.getDrugPicBitmap();
        // The image is set only for a non-null bitmap with a positive height, and cleared
        // otherwise, so a recycled row shows no earlier drug's picture.
        if (bitmap != null && bitmap.getHeight() > 0)
            holder.imageDrug.setImageBitmap(bitmap);
        else
            holder.imageDrug.setImageDrawable(null);

        return convertView;
    }

}
