/*
 * Feeds the ListView of query functions. Each row shows an icon resource and a name, and the text
 * colour marks whether the function has an activity to start. Child views are cached in a
 * ViewHolder kept in the row's tag.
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

/**
 * 第零頁介面：查詢功能 listView的adapter
 */
public class QueryPresFunctionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each entry supplies an icon resource id, a name and an optional activity class.
     */
    private ArrayList<QueryPresFunctionItem> list;

    static class ViewHolder {
        ImageView imageFunction;
        TextView textName;
        ImageView imageShowDetail;
    }

    public QueryPresFunctionAdapter(Context context, ArrayList<QueryPresFunctionItem> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // A new inflater is taken from the context only when a row has to be inflated.
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_querypres_function, null);
            holder = new ViewHolder();
            holder.imageFunction = (ImageView) convertView.findViewById(R.id.imageFunction);
            holder.textName = (TextView) convertView.findViewById(R.id.textName);
            holder.imageShowDetail = (ImageView) convertView.findViewById(R.id.imageShowDetail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on every bind, so a recycled row shows no earlier entry's icon.
        holder.imageFunction.setImageResource(list.get(position).getIcon());
        holder.textName.setText(list.get(position).getName());
        // A null activity class marks a function that is not available yet, and its name is drawn
        // gray; any other entry is black. Both branches set a colour, so a recycled row never
        // keeps the previous entry's colour.
        if(list.get(position).getStartActivity() == null) {//未開放
            holder.textName.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            holder.textName.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

}
