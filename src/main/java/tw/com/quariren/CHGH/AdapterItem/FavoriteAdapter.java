/*
 * Renders each FavItem as one list row holding a type label and the item's name. getView inflates
 * row_favorite only when no recycled row is given and keeps that row's two TextViews in a
 * ViewHolder stored in the view's tag, so reused rows skip the lookups. The adapter reads straight
 * from the caller's list.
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

/**
 * One row per favourite: its name and whether it is a doctor ("DOC") or a subject. Any type other
 * than "DOC" shows as a subject, as FavoriteActivity treats it.
 */
public class FavoriteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied, so getCount, getItem and getView always read the caller's
     * current list.
     */
    private List<FavItem> favItems;
    private LayoutInflater layoutInflater;

    public FavoriteAdapter(Context cxt, List<FavItem> items) {
        this.context = cxt;
        this.favItems = items;

        // Built once from the constructor's context and reused for every row that has to be
        // inflated.
        this.layoutInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return this.favItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.favItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so an item's id changes when rows before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;

        // A null view means nothing is being recycled. Inflating with attachToRoot false applies
        // the parent's layout params but leaves attaching to the list.
        if (view == null) {
            view = this.layoutInflater.inflate(R.layout.row_favorite, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.textType = (TextView) view.findViewById(R.id.textType);
            viewHolder.textName = (TextView) view.findViewById(R.id.textName);

            view.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder set by setTag above, so findViewById runs
            // only once per row view.
            viewHolder = (ViewHolder) view.getTag();
        }

        FavItem item = this.favItems.get(position);
        // Calling equals on the constant means a null type does not throw and shows the subject
        // label.
        viewHolder.textType.setText("DOC".equals(item.getItemType()) ? "醫師" : "科別");
        viewHolder.textName.setText(item.getItemName());

        return view;
    }

    static class ViewHolder {
        TextView textType;
        TextView textName;
    }
}
