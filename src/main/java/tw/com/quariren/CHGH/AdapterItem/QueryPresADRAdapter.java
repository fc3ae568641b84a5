/*
 * Feeds an expandable list in which each group is one inner list of adverse-reaction records and
 * each child is one record. The group header shows the date of the group's first record, black
 * when expanded and gray when collapsed. A child row shows the drug name, the ingredients and the
 * reaction text, plus a drug picture. The picture is read from DBHelper by drug id on each bind
 * and scaled to a 100dp width that keeps the aspect ratio. Both header and child rows reuse the
 * recycled view when one is passed in.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class QueryPresADRAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The outer index is the group position and the inner index the child position. getGroupView
     * reads element 0 of each inner list, so every group must hold at least one record.
     */
    private List<List<QueryPresADRItem>> listItems;

    public QueryPresADRAdapter(Context context, List<List<QueryPresADRItem>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is only its position inside its group, so ids repeat across groups;
        // hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View row = view;

        // A recycled row is reused as is, and only a null one is inflated from row_adr_child.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_adr_child, viewGroup, false);
        }

        TextView textName = (TextView) row.findViewById(R.id.textName);
        ImageView imageDrug = (ImageView) row.findViewById(R.id.imageDrug);
        TextView textDesc = (TextView) row.findViewById(R.id.textDesc);
        TextView textADR = (TextView) row.findViewById(R.id.textADR);

        QueryPresADRItem item = listItems.get(groupPosition).get(childPosition);
        textName.setText(item.getDrugName());
        // The ingredient and reaction lines are a localized label, a full-width colon, then the
        // record's value.
        textDesc.setText(context.getString(R.string.drugIngredients) + "：" + item.getDrugGenericName());
        textADR.setText(context.getString(R.string.adr) + "：" + item.getAdrDesc());

        // The picture is fetched from the database on every bind, including when a row is
        // recycled, and cleared first, so a recycled row shows no earlier drug's picture.
        DBHelper dbHelper = DBHelper.getInstance(context);
        DrugPicItem drugPicItem = dbHelper.getDrugPic(item.getDrugId());
        imageDrug.setImageDrawable(null);
        if (drugPicItem.getDrugPicBitmap() != null) {
            Bitmap bitmap = drugPicItem.getDrugPicBitmap();
            // A bitmap with zero width or height is swapped for the error drawable before scaling,
            // which also keeps the division below from dividing by zero.
            if (bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.error);
            }

            int width = (int) Util.getPXByDP(context, 100);//顯示寬度
            // For example, a 200x150 bitmap with a 300px target width gives 150 * 300 / 200 =
            // 225px of height.
            int height = bitmap.getHeight() * width / bitmap.getWidth();//根據顯示寬度換算長度
            // Integer division can round the height down to 0 for a very wide bitmap, for example
            // 1000x1 at 300px. In that case no image is set and the view stays cleared.
            if (width > 0 && height > 0) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
                imageDrug.setImageBitmap(resizedBitmap);
            }
        }

        return row;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's record count, not the group's records.
        return listItems.get(groupPosition).size();
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_adr_group, viewGroup, false);
        }

        TextView textDate = (TextView) row.findViewById(R.id.textDate);
        // The header date comes from the group's first record, so an empty group throws
        // IndexOutOfBoundsException here.
        textDate.setText(listItems.get(groupPosition).get(0).getDate());
        // Both branches set a colour, so a recycled header never keeps the other state's colour.
        if (isExpanded) {
            textDate.setTextColor(Color.BLACK);
        } else {
            textDate.setTextColor(context.getResources().getColor(R.color.grayFG));
        }

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
