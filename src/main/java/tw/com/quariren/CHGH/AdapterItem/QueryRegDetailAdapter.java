/*
 * Binds a list of registration records to list rows, one row per record, each showing date,
 * session, subject, physician, room and serial number, plus a delete button. Rows are recycled
 * through a ViewHolder kept in each row's tag. A delete tap is passed back to the owning
 * activity's deleteReg with the row position, so the activity owns removal and any refresh of the
 * list.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.quariren.CHGH.Activity.QueryRegDetailActivity;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class QueryRegDetailAdapter extends BaseAdapter {
    private QueryRegDetailActivity context;
    /**
     * The list is held by reference and not copied, so changes the activity makes to it reach this
     * adapter directly once the list view redraws.
     */
    private ArrayList<QueryRegDetailItem> queryRegDetailItems;
    private LayoutInflater layoutInflater;

    public QueryRegDetailAdapter(QueryRegDetailActivity cxt, ArrayList<QueryRegDetailItem> items) {
        context = cxt;
        queryRegDetailItems = items;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return queryRegDetailItems.size();
    }

    @Override
    public Object getItem(int position) {
        return queryRegDetailItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so after a deletion the same id can refer to a different
        // record.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views are looked up once and cached in a ViewHolder; otherwise the cached holder is read
        // from the tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.row_queryreg_detail, null);

            viewHolder = new ViewHolder();
            viewHolder.textviewDate = (TextView) convertView.findViewById(R.id.textviewDate);
            viewHolder.textviewNoon = (TextView) convertView.findViewById(R.id.textviewNoon);
            viewHolder.textviewSubject = (TextView) convertView.findViewById(R.id.textviewSubject);
            viewHolder.textviewPhysician = (TextView) convertView.findViewById(R.id.textviewPhysician);
            viewHolder.textviewRoom = (TextView) convertView.findViewById(R.id.textviewRoom);
            viewHolder.textviewSerial = (TextView) convertView.findViewById(R.id.textviewSerial);
            viewHolder.buttonDelete = (Button) convertView.findViewById(R.id.buttonDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        QueryRegDetailItem queryRegDetailItem = queryRegDetailItems.get(position);

        viewHolder.textviewDate.setText(Util.getSlashedDate(queryRegDetailItem.getDate()));
        viewHolder.textviewNoon.setText(Util.getNoonTypeStr(queryRegDetailItem.getNoonType()));
        viewHolder.textviewSubject.setText(queryRegDetailItem.getSubjectDesc());
        viewHolder.textviewPhysician.setText(queryRegDetailItem.getPhysicianName());
        // The localized room and register labels come straight before the raw values, with no
        // separator added here.
        String strRoomNum = context.getString(R.string.roomNumber);
        viewHolder.textviewRoom.setText(strRoomNum + queryRegDetailItem.getOpdRoomNum());
        String strRegNum = context.getString(R.string.registerNumber);
        viewHolder.textviewSerial.setText(strRegNum + queryRegDetailItem.getOpdSerialNum());
        // The listener is replaced on every bind because a recycled row may now show a different
        // position; keeping the old listener would pass the wrong position to deleteReg.
        viewHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.deleteReg(position);
            }
        });
        Util.addViewEffect(viewHolder.buttonDelete);

        return convertView;
    }

    static class ViewHolder {
        TextView textviewDate;
        TextView textviewNoon;
        TextView textviewSubject;
        TextView textviewPhysician;
        TextView textviewRoom;
        TextView textviewSerial;
        Button buttonDelete;
    }
}
