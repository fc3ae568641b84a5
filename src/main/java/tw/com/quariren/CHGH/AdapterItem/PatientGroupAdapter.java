package tw.com.quariren.CHGH.AdapterItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;

/**
 * The part DrugNotificationAdapter and DrugUsageRecordAdapter share: each inner list is one
 * patient's group, headed by the patient's name. Every group must hold at least one item, because
 * the header reads the patient from the first child.
 */
public abstract class PatientGroupAdapter<T> extends BaseExpandableListAdapter {

    protected Context context;
    protected List<List<T>> listItems;

    public PatientGroupAdapter(Context context, List<List<T>> listItems) {
        this.context = context;
        this.listItems = listItems;
    }

    /** The citizen id of the patient the item belongs to. */
    protected abstract String getCitizenId(T item);

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return listItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listItems.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return listItems.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group header: the patient's name found by citizen id, or the citizen id itself when no name
     * is stored.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        View row = view;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_drug_notification_group, viewGroup, false);
        }

        TextView textTitle = (TextView) row.findViewById(R.id.textTitle);
        String citizenId = getCitizenId(listItems.get(groupPosition).get(0));
        String name = DBHelper.getInstance(context).getPatientNameByCID(citizenId);
        textTitle.setText(name.length() > 0 ? name : citizenId);

        return row;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
