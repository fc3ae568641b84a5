/*
 * Shows a single-choice list of strings in a CornerDialog where tapping a row both selects and
 * confirms it. show builds the views, seeds current_index from defaultIndex and hands the items to
 * an inner BaseAdapter. A row tap goes to setSelectedItem, which moves the highlight from the
 * previous row to the tapped one, updates the adapter, reports the index with OK_BUTTON and
 * dismisses. Cancel reports CANCEL_BUTTON with null. show must run before any tap, since it
 * creates the listView, adapter and dialog that setSelectedItem uses.
 */
package tw.com.quariren.CHGH.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tw.com.quariren.CHGH.R;

// 顯示一欄選擇列表的 dialog (例如：選擇設備、選擇事件類型)
// 預設不提供多選功能，僅回傳 - 確定 | 取消
// 目前使用 customized dialog style (CornerDialog) 實作
public class MTNListDialog implements MTNDialog {
    private Context context;
    /**
     * Replaced on each show call; the click handlers dismiss whichever dialog this field holds at
     * click time.
     */
    private Dialog dialog;

    // 顯示列表
    private ListView listView;

    // 選項 item 的 adapter
    private MTNListDialogItemAdapter adapter;

    // 目前的選項 index 值
    private int current_index;
    /*
        index = -1 表示沒有選
        index 與 items 字串陣列值相等
    */

    /**
     * Context
     * @param c
     */
    public MTNListDialog(Context c) {
        this.context = c;
        // -1 marks no selection, so the first tap skips restoring a previous row.
        this.current_index = -1;
    }


    /**
     * defaultIndex is the row shown as selected on open, or -1 for none; the listener receives the
     * tapped position, not the item string.
     */
    public void show(int dialog_type, String title, String subtitle, final String[] items, int defaultIndex, final MTNDialogListener<Integer> dialog_listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_mtn_list, null);

        // required
        LinearLayout contentLayout = (LinearLayout) view.findViewById(R.id.layout_dialog);
        // button done and cancel are required too

        // not required
        TextView title_text = (TextView) view.findViewById(R.id.text_title);
        TextView subtitle_text = (TextView) view.findViewById(R.id.text_subtitle);
        listView = (ListView) view.findViewById(R.id.list);
        Button cancel_btn = (Button) view.findViewById(R.id.button_cancel);
        // The done button is hidden below, so only a row tap or Cancel closes the dialog by
        // button.
        Button done_btn = (Button) view.findViewById(R.id.button_done);

        // the done_btn is not required now
        done_btn.setVisibility(View.GONE);

        // use custom style `CornerDialog`
        dialog = new Dialog(context, R.style.CornerDialog);

        // The view is attached first and its root width then set to DEFAULT_WIDTH dp in pixels,
        // e.g. 300 dp becomes 600 px at density 2.0.
        dialog.setContentView(view);

        // 顯示固定寬度
        // 先將 dp 值轉為 px 值 (TypedValue)
        int dips = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_WIDTH, context.getResources().getDisplayMetrics());
        // 設置顯示模式寬高
        contentLayout.getLayoutParams().width = dips;

        // 空值檢查
        if (title == null) {
            title_text.setVisibility(View.GONE);
        } else {
            title_text.setText(title);
        }

        if (subtitle == null) {
            subtitle_text.setVisibility(View.GONE);
        } else {
            subtitle_text.setText(subtitle);
        }

        // 套用預設選擇 index (defaultIndex)
        current_index = defaultIndex;

        // The adapter keeps its own selectedIndex, set before setAdapter so the first draw already
        // highlights defaultIndex.
        adapter = new MTNListDialogItemAdapter(context, items);
        adapter.setSelectedIndex(current_index);

        listView.setAdapter(adapter);

        // 點選某一項
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position matches the index into items, as the adapter maps rows one to one.
                setSelectedItem(position, dialog_listener);
            }
        });

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel event, should hide dialog here
                dialog_listener.onDialogButtonClicked(CANCEL_BUTTON, null);
                // The listener runs before dismiss; current_index keeps its value after
                // cancelling.
                dialog.dismiss();
            }
        });

        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }


    /**
     * Updates the highlight directly on the row views, then in the adapter so later redraws agree.
     * Example: opened with defaultIndex 2, tap on row 0: row 2 goes back to transparent with its
     * check hidden, row 0 turns light gray with the check shown, current_index becomes 0 and the
     * listener gets (OK_BUTTON, 0). Tapping row 2 instead skips the restore step and just re-marks
     * it.
     */
    private void setSelectedItem(int index, MTNDialogListener<Integer> dialog_listener) {
        // 一開始 index 是空值 (=-1)
        if (current_index != -1 && current_index != index) {  // 與前次不同的選項
            // 前次的選項
            View view = ListViewHelper.getViewByPosition(current_index, listView);
            RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.layout_base);
            ImageView doneImage = (ImageView) view.findViewById(R.id.image_done);

            // restore background
            baseLayout.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
            doneImage.setVisibility(View.GONE);
        }

        // 點到事件
        View view = ListViewHelper.getViewByPosition(index, listView);
        RelativeLayout baseLayout = (RelativeLayout) view.findViewById(R.id.layout_base);
        ImageView doneImage = (ImageView) view.findViewById(R.id.image_done);

        baseLayout.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray2));
        doneImage.setVisibility(View.VISIBLE);

        // Stored before the adapter and the listener read it.
        current_index = index;

        // 更新目前選取項目
        adapter.setSelectedIndex(current_index);

        // The dialog closes right after reporting, so a selection takes a single tap.
        dialog_listener.onDialogButtonClicked(OK_BUTTON, current_index);

        // {OK, CANCEL} 固定都要關閉
        dialog.dismiss();
    }


    /**
     * Supplies one item_mtn_title_done row per string in items; getItem and getItemId both use the
     * position directly.
     */
    class MTNListDialogItemAdapter extends BaseAdapter {
        private Context context;
        private String[] items;

        // 目前選到的值 index
        private int selectedIndex;

        /**
         *
         * @param context
         * @param items 選單列表字串陣列
         */
        public MTNListDialogItemAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
            // Stays -1 until show passes the default index.
            this.selectedIndex = -1;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        @Override
        public int getCount() {
            // items must be non-null; an empty array gives an empty list.
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;

            // Rows are inflated only when no recycled view is given; the Holder tag spares the
            // findViewById lookups on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_mtn_title_done, null);

                holder = new Holder();

                holder.base_layout = (RelativeLayout) convertView.findViewById(R.id.layout_base);
                holder.title_text = (TextView) convertView.findViewById(R.id.text_title);
                holder.done_image = (ImageView) convertView.findViewById(R.id.image_done);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            String title = items[position];

            // 設定標題
            holder.title_text.setText(title);

            // if current item is selected
            if (selectedIndex != -1 && selectedIndex == position) {
                holder.base_layout.setBackgroundColor(context.getResources().getColor(R.color.colorLightGray2));
                holder.done_image.setVisibility(View.VISIBLE);
            } else {
                // Unselected rows are reset explicitly because a recycled view may still carry
                // another row's highlight.
                holder.base_layout.setBackgroundColor(context.getResources().getColor(R.color.colorTransparent));
                holder.done_image.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the three child views of one row, stored as that row's tag.
         */
        class Holder {
            // 底層，點選後 RelativeLayout 背景色加深，視覺上變深
            RelativeLayout base_layout;

            // 標題
            TextView title_text;

            // 點選後出現的確認符號 icon (done)
            ImageView done_image;
        }
    }
}
