/*
 * Lists InsRegItem entries by name in a list view, in Taiwan-locale collation order. The
 * constructor sorts the given ArrayList in place, so the caller's list is reordered too and
 * positions here match positions in it. Each row reuses the row_progress layout and sets only the
 * name text, and rows are recycled through a ViewHolder stored in the view tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import tw.com.quariren.CHGH.R;

public class InsRegAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<InsRegItem> insRegItems;

    private LayoutInflater layoutInflater;

    public InsRegAdapter(Context cxt, ArrayList<InsRegItem> items){
        this.context = cxt;
        this.insRegItems = items;

        // The Collator orders Chinese and mixed text by locale rules rather than by raw char
        // values; Collections.sort is stable, so items with equal names keep their input order.
        final Collator twCollator = Collator.getInstance(Locale.TAIWAN);
        Collections.sort(insRegItems, new Comparator<InsRegItem>() {
            @Override
            public int compare(InsRegItem item1, InsRegItem item2) {
                String subject1 = item1.getName();
                String subject2 = item2.getName();
                return twCollator.compare(subject1, subject2);
            }
        });

        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.insRegItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.insRegItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.row_progress, null);

            viewHolder = new ViewHolder();
            viewHolder.textviewName = (TextView)view.findViewById(R.id.textviewName);
            viewHolder.buttonShowDetail = (ImageView) view.findViewById(R.id.buttonShowDetail);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The item is read from the sorted list on every bind, because a recycled view may have
        // shown a different position before.
        viewHolder.textviewName.setText(this.insRegItems.get(position).getName());

        return view;
    }


    static class ViewHolder {
        TextView textviewName;
        ImageView buttonShowDetail;
    }
}
