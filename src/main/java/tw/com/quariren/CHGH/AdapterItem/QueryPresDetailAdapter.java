/*
 * Feeds a ListView of visit records. Each row shows a calendar day view set to the visit date,
 * plus the subject description. The three child views are looked up once per inflated row and kept
 * in a ViewHolder stored in the row's tag, so a recycled row skips the findViewById calls.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.View.MyCalendarDayView;

public class QueryPresDetailAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<QueryPresDetailItem> queryPresDetailItems;
    private LayoutInflater layoutInflater;

    /**
     * Caches the child views found when a row is first inflated. Recycled rows get it back through
     * getTag.
     */
    static class ViewHolder {
        MyCalendarDayView myDayView;
        TextView textviewSubject;
        ImageView buttonShowDetail;
    }

    public QueryPresDetailAdapter(Context context, ArrayList<QueryPresDetailItem> queryPresDetailItems) {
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
        final QueryPresDetailAdapter.ViewHolder holder;
        if (convertView == null) {
            // Inflates with no parent, so only a null convertView costs an inflation.
            convertView = layoutInflater.inflate(R.layout.row_querypres_detail, null);
            holder = new QueryPresDetailAdapter.ViewHolder();
            holder.myDayView = (MyCalendarDayView) convertView.findViewById(R.id.myDayView);
            holder.textviewSubject = (TextView) convertView.findViewById(R.id.textviewSubject);
            holder.buttonShowDetail = (ImageView) convertView.findViewById(R.id.buttonShowDetail);
            convertView.setTag(holder);
        } else {
            holder = (QueryPresDetailAdapter.ViewHolder) convertView.getTag();
        }
        QueryPresDetailItem queryPresDetailItem = queryPresDetailItems.get(position);
        // The visit date must hold at least eight digits: the year at 0-3, the month at 4-5 and
        // the day at 6-7. A shorter string throws StringIndexOutOfBoundsException, and non-digits
        // throw NumberFormatException.
        String date = queryPresDetailItem.getVisitDate();
        String yearStr = date.substring(0, 4);
        String monthStr = date.substring(4, 6);
        String dayStr = date.substring(6, 8);
        holder.myDayView.setYear(Integer.parseInt(yearStr));
        // The day view gets a zero-based month, so the characters "07" become 6.
        holder.myDayView.setMonth(Integer.parseInt(monthStr) - 1);
        holder.myDayView.setDay(Integer.parseInt(dayStr));
        // Asks for a redraw after all three setters, so a recycled row repaints with the new date.
        holder.myDayView.invalidate();

        holder.textviewSubject.setText(queryPresDetailItem.getSubjectDesc());
        return convertView;
    }

}
