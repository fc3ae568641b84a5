/*
 * Lists drug usage records from the local database as an expandable list with one group per
 * citizen id, keeps every group expanded, and opens DrugSetNotificationStep1Activity for the
 * tapped record. Loading runs synchronously on the calling thread each time the fragment resumes:
 * updateListView reads records and their pictures, groups them, binds the adapter, and shows a
 * hint dialog when there are no records.
 */
package tw.com.quariren.CHGH.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.com.quariren.CHGH.Activity.DrugSetNotificationStep1Activity;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordAdapter;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class Drug2Fragment extends Fragment {
    private Context context;
    private Bundle bundle;
    private ExpandableListView expListView;
    /**
     * Filled together with drugPicItems, so index i of each refers to the same record.
     */
    private List<DrugUsageRecordItem> drugUsageRecordItems = new ArrayList<>();
    private List<DrugPicItem> drugPicItems = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for onActivityCreated, which reads the patientName string from it.
        bundle = getArguments();
        return inflater.inflate(R.layout.fragment_drug2, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TextView nameTextview = (TextView) getActivity().findViewById(R.id.textTitle);
        nameTextview.setText(bundle.getString("patientName"));

        // Must be set before onResume calls updateListView, which binds the adapter to this view.
        expListView = (ExpandableListView) getActivity().findViewById(R.id.expListView);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateListView();
    }

    private void updateListView() {
        // All the loading below finishes within this call, so the dialog is dismissed before the
        // method returns.
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true);

        drugUsageRecordItems.clear();
        drugPicItems.clear();
        // Each record gets one picture lookup by its charge code, which keeps both lists the same
        // length.
        for (DrugUsageRecordItem du : DBHelper.getInstance(context).getDrugUsageRecords()) {
            drugUsageRecordItems.add(du);
            String drugId = du.getChargeCode();
            DrugPicItem drugPicItem = DBHelper.getInstance(context).getDrugPic(drugId);
            drugPicItems.add(drugPicItem);
        }

        // Groups keep the order of first appearance: records for citizen ids A, B, A yield [A, A]
        // and then [B].
        final List<List<DrugUsageRecordItem>> items = new ArrayList<List<DrugUsageRecordItem>>();
        for (int i = 0, size = drugPicItems.size(); i < size; ++i) {
            DrugUsageRecordItem du = drugUsageRecordItems.get(i);
            List<DrugUsageRecordItem> group = getExistingGroup(items, du);
            if (group == null) {
                group = new ArrayList<>();
                group.add(du);
                items.add(group);
            } else {
                group.add(du);
            }
            du.setBitmap(drugPicItems.get(i).getDrugPicBitmap());
        }
        expListView.setAdapter(new DrugUsageRecordAdapter(context, items));

        // Consuming group clicks stops groups from collapsing, and the loop below expands each
        // group, so all records stay visible.
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        for (int i = 0; i < items.size(); ++i) {
            expListView.expandGroup(i);
        }

        // The record comes from the same grouped list passed to the adapter and goes to the next
        // screen as the extra named DrugUsageRecordItem.
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                DrugUsageRecordItem du = items.get(groupPosition).get(childPosition);

                Intent intent = new Intent();
                intent.setClass(context, DrugSetNotificationStep1Activity.class);
                intent.putExtra("DrugUsageRecordItem", du);
                getActivity().startActivity(intent);

                return false;
            }
        });

        progressDialog.dismiss();

        // Checked after binding, so an empty result still replaces the previous adapter, and the
        // hint reappears on every resume while no records exist.
        if (drugUsageRecordItems.size() == 0) {
            Util.showInfoDialog(context, context.getString(R.string.medHint2), null);
        }
    }

    /**
     * Linear search on the citizen id of each group's first entry; null means the record starts a
     * new group.
     */
    private List<DrugUsageRecordItem> getExistingGroup(List<List<DrugUsageRecordItem>> items, DrugUsageRecordItem du) {
        for (List<DrugUsageRecordItem> list : items) {
            if (list != null && list.size() > 0 && list.get(0).getCitizenId().equals(du.getCitizenId())) {
                return list;
            }
        }
        return null;
    }
}
