package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.R;

/**
 * Expandable list of planned doses. Each inner list is one patient's group, and each item is one
 * dose row: time, drug, dose and usage status.
 */
public class DrugNotificationAdapter extends PatientGroupAdapter<DrugNotificationItem> {

    public DrugNotificationAdapter(Context context, List<List<DrugNotificationItem>> listItems) {
        super(context, listItems);
    }

    @Override
    protected String getCitizenId(DrugNotificationItem item) {
        return item.getCitizenId();
    }

    /**
     * The status is marked as DrugUsageActivity marks its buttons: 1 taken (mark_e, green), 2
     * skipped (delete_e, red), otherwise not answered yet (mark_d, gray).
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_drug_notification, viewGroup, false);
        }

        TextView textTime = (TextView) row.findViewById(R.id.textTime);
        ImageView imageDrug = (ImageView) row.findViewById(R.id.imageDrug);
        TextView textDrugName = (TextView) row.findViewById(R.id.textDrugName);
        TextView textDose = (TextView) row.findViewById(R.id.textDose);
        ImageView imageStatus = (ImageView) row.findViewById(R.id.imageStatus);
        TextView textStatus = (TextView) row.findViewById(R.id.textStatus);

        DrugNotificationItem item = listItems.get(groupPosition).get(childPosition);
        textTime.setText(new DateTime(item.getPlannedDatetime()).toString("HH:mm"));
        textDrugName.setText(item.getDrugChineseName());

        // The picture was set by the caller; a recycled row must not keep the previous one.
        if (item.getBitmap() != null) {
            imageDrug.setImageBitmap(item.getBitmap());
            imageDrug.setVisibility(View.VISIBLE);
        } else {
            imageDrug.setImageDrawable(null);
            imageDrug.setVisibility(View.GONE);
        }

        // The dose is the usage field of "hour,minute,usage", as AlarmReceiver reads it. Doses
        // without a time (used when needed) carry it in times qty.
        String usage = item.getTimesQty();
        if (item.getMyAppSig() != null) {
            String[] ar = item.getMyAppSig().split(",");
            if (ar.length >= 3) {
                usage = ar[2];
            }
        }
        textDose.setText("每次 " + usage + " " + item.getDrugForm());

        if (item.getUsageStatus() == 1) {
            imageStatus.setImageResource(R.drawable.mark_e);
            textStatus.setText("已服用");
            textStatus.setTextColor(Color.parseColor("#2E7D32"));
        } else if (item.getUsageStatus() == 2) {
            imageStatus.setImageResource(R.drawable.delete_e);
            textStatus.setText("已跳過");
            textStatus.setTextColor(Color.parseColor("#C62828"));
        } else {
            imageStatus.setImageResource(R.drawable.mark_d);
            textStatus.setText("未服用");
            textStatus.setTextColor(Color.parseColor("#757575"));
        }

        return row;
    }

}
