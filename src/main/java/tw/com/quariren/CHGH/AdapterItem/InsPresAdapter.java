/*
 * Feeds a list view with one row per PresItem, showing the physician name, the visit date, the
 * text from getChronic_times and a pickup-date range. The adapter keeps a reference to the
 * caller's list, so getCount and getView follow later changes to that list once the list view is
 * refreshed. getView inflates the row layout only when no recycled view is offered and caches its
 * text views in a ViewHolder stored in the view tag. It then fills them from the item at that
 * position, reformatting three yyyyMMdd date strings through DateHelper.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.Interface.ItemButtonClickListener;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.DateHelper;

public class InsPresAdapter extends BaseAdapter {
    private Context context;
    private List<PresItem> presItems;
    private ItemButtonClickListener listener;
    private LayoutInflater layoutInflater;

    public InsPresAdapter(Context cxt, List<PresItem> items) {
        this.context = cxt;
        this.presItems = items;
        this.listener = listener;

        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.presItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.presItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.row_pres_arrow, null);

            viewHolder = new ViewHolder();

            viewHolder.textTitle = (TextView) view.findViewById(R.id.textviewTitle);
            viewHolder.textSubtitle = (TextView) view.findViewById(R.id.textviewSubtitle);
            viewHolder.textTimes = (TextView) view.findViewById(R.id.textviewTimes);
            viewHolder.textDuration = (TextView) view.findViewById(R.id.textviewDuration);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        PresItem item = presItems.get(position);
        String visitDate = "";
        String startDate = "";
        String endDate = "";
        // All three conversions share one try, so a failure skips the rest: fields converted
        // before it keep their value, the others stay empty, and one info dialog is shown for each
        // row bound this way.
        try {
            visitDate = DateHelper.convertDateStringFormat(item.getVisit_date(), "yyyyMMdd", "yyyy/MM/dd");
            startDate = DateHelper.convertDateStringFormat(item.getStart_days(), "yyyyMMdd", "MM/dd");
            endDate = DateHelper.convertDateStringFormat(item.getEnd_days(), "yyyyMMdd", "MM/dd");
        } catch (Exception ex) {
            Util.showInfoDialog(this.context, "日期轉換錯誤", null);
        }

        viewHolder.textTitle.setText(item.getPhysician_name());
        viewHolder.textSubtitle.setText(visitDate);
        viewHolder.textTimes.setText(item.getChronic_times());
        // When both conversions succeed, the text is the fixed label, then the start and end dates
        // as MM/dd joined by a tilde; after a failure either side may be empty.
        viewHolder.textDuration.setText("可領藥區間 " + startDate + "~" + endDate);
        return view;
    }

    /**
     * Caches the row's four text views on the view tag, so recycled rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView textTitle;
        TextView textSubtitle;
        TextView textTimes;
        TextView textDuration;
    }
}
