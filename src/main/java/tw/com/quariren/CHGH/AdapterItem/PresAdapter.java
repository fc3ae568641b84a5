/*
 * Feeds a list view with PresItem rows that show the physician name, the visit date and a delete
 * button. A click on the button is passed, with the row position, to the ItemButtonClickListener
 * given to the constructor. The caller decides what deleting means and must refresh the adapter
 * after changing the shared list. Row views are recycled through a ViewHolder kept in the view
 * tag.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.Interface.ItemButtonClickListener;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.DateHelper;

public class PresAdapter extends BaseAdapter {
    private Context context;
    private List<PresItem> presItems;
    private ItemButtonClickListener listener;
    private LayoutInflater layoutInflater;

    public PresAdapter(Context cxt, List<PresItem> items, ItemButtonClickListener listener) {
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
            view = this.layoutInflater.inflate(R.layout.row_pres_cancel, null);

            viewHolder = new ViewHolder();

            viewHolder.textTitle = (TextView)view.findViewById(R.id.textTitle);
            viewHolder.textSubtitle = (TextView)view.findViewById(R.id.textSubtitle);
            viewHolder.btnRemove = (Button)view.findViewById(R.id.buttonDelete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        viewHolder.textTitle.setText(this.presItems.get(position).getPhysician_name());
        String dateStr = this.presItems.get(position).getVisit_date();
        // If conversion fails, the raw yyyyMMdd string stays in dateStr and is shown as is, after
        // an info dialog.
        try {
            dateStr = DateHelper.convertDateStringFormat(dateStr, "yyyyMMdd", "yyyy/MM/dd");
        } catch (Exception ex) {
            Util.showInfoDialog(this.context,"日期轉換錯誤", null);
        }
        viewHolder.textSubtitle.setText(dateStr);
        // The position goes into the button tag on every bind; otherwise a recycled row's button
        // would still carry the position of the row it showed before.
        viewHolder.btnRemove.setTag(position);

        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be non-null by the time a button is clicked; the unboxed tag
                // gives the row's current position.
                listener.onItemButtonClick((Integer)v.getTag(), ItemButtonClickListener.DELETE_BUTTON);

            }
        });

        return view;
    }

    static class ViewHolder {
        TextView textTitle;
        TextView textSubtitle;
        Button btnRemove;
    }
}
