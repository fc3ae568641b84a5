/*
 * Feeds a ListView of visit records. Each row shows the subject description and a labelled visit
 * date, with child views cached in a ViewHolder kept in the row's tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class QueryPresDetailAdapter2 extends BaseAdapter {

    private Context context;
    private List<QueryPresDetailItem> queryPresDetailItems;
    private LayoutInflater layoutInflater;

    /**
     * Filled once per inflated row. Recycled rows get it back through getTag, so the lookups are
     * skipped.
     */
    static class ViewHolder {
        TextView textSubject;
        TextView textDate;
    }

    public QueryPresDetailAdapter2(Context context, List<QueryPresDetailItem> queryPresDetailItems) {
        this.context = context;
        this.queryPresDetailItems = queryPresDetailItems;
        layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return queryPresDetailItems.size();
    }

    @Override
    public Object getItem(int position) {
        return queryPresDetailItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QueryPresDetailAdapter2.ViewHolder holder;
        if (convertView == null) {
            // Only a null convertView is inflated, and with no parent.
            convertView = layoutInflater.inflate(R.layout.row_querypres_detail2, null);
            holder = new QueryPresDetailAdapter2.ViewHolder();
            holder.textSubject = (TextView) convertView.findViewById(R.id.textSubject);
            holder.textDate = (TextView) convertView.findViewById(R.id.textDate);
            convertView.setTag(holder);
        } else {
            holder = (QueryPresDetailAdapter2.ViewHolder) convertView.getTag();
        }

        QueryPresDetailItem queryPresDetailItem = queryPresDetailItems.get(position);
        holder.textSubject.setText(queryPresDetailItem.getSubjectDesc());
        String dateStr = queryPresDetailItem.getVisitDate();
        // The date line is the localized visitDate label followed by Util.getSlashedDate applied
        // to the raw visit date. The string is joined with no separator, so any spacing must come
        // from the label itself.
        String date = context.getString(R.string.visitDate) + Util.getSlashedDate(dateStr);
        holder.textDate.setText(date);

        return convertView;
    }

}
