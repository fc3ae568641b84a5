/*
 * Feeds a ListView of prescribed drugs. Each row fills its info text views with the drug name,
 * contraindications, storage method, usage notes and side effects. The row's picture comes from a
 * second list, drugPicItems, at the same position. The two lists must line up index by index, and
 * the picture list must be at least as long as the drug list, because getCount uses only the drug
 * list. Child views are cached in a ViewHolder kept in each row's tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.R;

/**
 * 第二頁介面： 搜尋條件選定後搜尋結果 各項處方ListView的adapter
 */
public class QueryPresDrugAdapter extends BaseAdapter {

    private List<QueryPresDrugItem> queryPresDrugItems;
    /**
     * Matched to queryPresDrugItems by position, so drugPicItems.get(i) must be the picture of
     * drug i.
     */
    private List<DrugPicItem> drugPicItems;
    private LayoutInflater layoutInflater;

    /**
     * Filled once per inflated row, then reused through getTag when a row is recycled.
     */
    static class ViewHolder {
        LinearLayout layoutDrug;
        ImageView imageDrug;
        TextView textviewDrugName;
        TextView textviewDrugNameInfo;
        TextView textviewMedTaboo;
        TextView textviewMedTabooInfo;
        TextView textviewMedKeepWay;
        TextView textviewMedKeepWayInfo;
        TextView textviewMedNotice;
        TextView textviewMedNoticeInfo;
        TextView textviewSideEffect;
        TextView textviewSideEffectInfo;
    }

    public QueryPresDrugAdapter(Context context, List<QueryPresDrugItem> queryPresDrugItems, List<DrugPicItem> drugPicItemList) {
        this.queryPresDrugItems = queryPresDrugItems;
        this.drugPicItems = drugPicItemList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only the drug list sets the count. A shorter picture list makes getView throw
        // IndexOutOfBoundsException at the picture lookup.
        return queryPresDrugItems.size();
    }

    @Override
    public Object getItem(int position) {
        return queryPresDrugItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QueryPresDrugAdapter.ViewHolder holder;
        if(convertView == null) {
            // Only a null convertView is inflated, and with no parent.
            convertView = layoutInflater.inflate(R.layout.row_querypres_drug, null);
            holder = new QueryPresDrugAdapter.ViewHolder();
            holder.layoutDrug = (LinearLayout) convertView.findViewById(R.id.layoutDrug);
            holder.imageDrug = (ImageView) convertView.findViewById(R.id.imageDrug);
            holder.textviewDrugName = (TextView) convertView.findViewById(R.id.textviewDrugName);
            holder.textviewDrugNameInfo = (TextView) convertView.findViewById(R.id.textviewDrugNameInfo);
            holder.textviewMedTaboo = (TextView) convertView.findViewById(R.id.textviewMedTaboo);
            holder.textviewMedTabooInfo = (TextView) convertView.findViewById(R.id.textviewMedTabooInfo);
            holder.textviewMedKeepWay = (TextView) convertView.findViewById(R.id.textviewMedKeepWay);
            holder.textviewMedKeepWayInfo = (TextView) convertView.findViewById(R.id.textviewMedKeepWayInfo);
            holder.textviewMedNotice = (TextView) convertView.findViewById(R.id.textviewMedNotice);
            holder.textviewMedNoticeInfo = (TextView) convertView.findViewById(R.id.textviewMedNoticeInfo);
            holder.textviewSideEffect = (TextView) convertView.findViewById(R.id.textviewSideEffect);
            holder.textviewSideEffectInfo = (TextView) convertView.findViewById(R.id.textviewSideEffectInfo);
            convertView.setTag(holder);
        } else {
            holder = (QueryPresDrugAdapter.ViewHolder) convertView.getTag();
        }

        // Each Info view is set on every bind, so a recycled row keeps no text from an earlier
        // drug.
        QueryPresDrugItem queryPresDrugItem = queryPresDrugItems.get(position);
        holder.textviewDrugNameInfo.setText(queryPresDrugItem.getDrugName());
        holder.textviewMedTabooInfo.setText(queryPresDrugItem.getMedTaboo());
        holder.textviewMedKeepWayInfo.setText(queryPresDrugItem.getMedKeepWay());
        holder.textviewMedNoticeInfo.setText(queryPresDrugItem.getMedNotice());
        holder.textviewSideEffectInfo.setText(queryPresDrugItem.getSideEffect());
        //藥品照片
        DrugPicItem drugPicItem = drugPicItems.get(position);
        // The bitmap is handed to the ImageView as is, with no scaling here, unlike the reaction
        // adapter.
        Bitmap bitmap = drugPicItem.getDrugPicBitmap();
        // The picture is set only when a bitmap exists and has a positive height. Otherwise it is
        // cleared, so a recycled row shows no earlier drug's picture.
        if (bitmap != null && bitmap.getHeight() > 0)
            holder.imageDrug.setImageBitmap(bitmap);
        else
            holder.imageDrug.setImageDrawable(null);

        return convertView;
    }

}
