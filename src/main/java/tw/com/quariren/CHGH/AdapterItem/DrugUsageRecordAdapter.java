package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

/**
 * Expandable list of drug courses. Each inner list is one patient's group, and each item is one
 * row: the drug, its frequency and its times. Records of the same charge code that DBHelper put
 * in the item's list get a line each under the item's own.
 */
public class DrugUsageRecordAdapter extends PatientGroupAdapter<DrugUsageRecordItem> {

    public DrugUsageRecordAdapter(Context context, List<List<DrugUsageRecordItem>> listItems) {
        super(context, listItems);
    }

    @Override
    protected String getCitizenId(DrugUsageRecordItem item) {
        return item.getCitizenId();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_drug_usage_record_item, viewGroup, false);
        }

        ImageView imageDrug = (ImageView) row.findViewById(R.id.imageDrug);
        TextView textDrugName = (TextView) row.findViewById(R.id.textDrugName);
        TextView textFreq = (TextView) row.findViewById(R.id.textFreq);
        TextView textTimes = (TextView) row.findViewById(R.id.textTimes);

        DrugUsageRecordItem item = listItems.get(groupPosition).get(childPosition);
        textDrugName.setText(item.getDrugChineseName());

        if (item.getBitmap() != null) {
            imageDrug.setImageBitmap(item.getBitmap());
            imageDrug.setVisibility(View.VISIBLE);
        } else {
            imageDrug.setImageDrawable(null);
            imageDrug.setVisibility(View.GONE);
        }

        // One line per record, the item first: frequency on the left, its times on the right.
        List<DrugUsageRecordItem> records = new ArrayList<DrugUsageRecordItem>();
        records.add(item);
        records.addAll(item.getList());
        StringBuilder freq = new StringBuilder();
        StringBuilder times = new StringBuilder();
        for (DrugUsageRecordItem r : records) {
            if (freq.length() > 0) {
                freq.append("\n");
                times.append("\n");
            }
            freq.append(r.getSigDesc());
            times.append(getTimes(r));
        }
        textFreq.setText(freq.toString());
        textTimes.setText(times.toString());

        return row;
    }

    /**
     * Joins the app sigs ("hour,minute,usage") as "08:00, 20:30". Empty or shorter sigs are left
     * out.
     */
    public static String getTimes(DrugUsageRecordItem item) {
        StringBuilder sb = new StringBuilder();
        for (String sig : new String[]{item.getAppSig1(), item.getAppSig2(), item.getAppSig3(), item.getAppSig4()}) {
            if (sig == null) continue;
            String[] ar = sig.split(",");
            if (ar.length >= 3) {
                if (sb.length() > 0) sb.append(", ");
                sb.append(Util.addPaddingZero(ar[0], 2)).append(":").append(Util.addPaddingZero(ar[1], 2));
            }
        }
        return sb.toString();
    }

}
