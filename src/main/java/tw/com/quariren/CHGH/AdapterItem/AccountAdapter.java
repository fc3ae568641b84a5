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

/**
 * Account rows with a delete button. A click reports the row position and DELETE_BUTTON to the
 * listener. The button is not focusable, so taps on the rest of the row still reach the list.
 */
public class AccountAdapter extends BaseAdapter {
    private Context context;
    private List<AccountItem> accountItems;
    private ItemButtonClickListener listener;
    private LayoutInflater layoutInflater;

    public AccountAdapter(Context cxt, List<AccountItem> items, ItemButtonClickListener listener) {
        this.context = cxt;
        this.accountItems = items;
        this.listener = listener;

        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.accountItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.accountItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.row_account, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textName = (TextView) view.findViewById(R.id.textName);
            viewHolder.btnRemove = (Button) view.findViewById(R.id.buttonDelete);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.textName.setText(this.accountItems.get(position).getName());
        // The position is kept on the button, because the row view is recycled.
        viewHolder.btnRemove.setTag(position);
        viewHolder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemButtonClick((Integer) v.getTag(), ItemButtonClickListener.DELETE_BUTTON);
            }
        });

        return view;
    }

    static class ViewHolder {
        TextView textName;
        Button btnRemove;
    }
}
