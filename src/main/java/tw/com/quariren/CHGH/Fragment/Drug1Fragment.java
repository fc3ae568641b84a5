/*
 * Shows the medication reminders for one chosen day as an expandable list, with one group per
 * citizen id and every group kept expanded. The day starts at the current date and moves one day
 * at a time with the minus and plus images; two buttons switch the reminder type between 1 and 2.
 * Each change updates currentDT or currentType and calls updateListView. updateListView reads
 * reminders and their drug pictures from DBHelper on a background thread, then builds the groups
 * and the adapter on the UI thread. Tapping a reminder opens DrugUsageActivity with that item.
 */
package tw.com.quariren.CHGH.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.Activity.DrugUsageActivity;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationAdapter;
import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

public class Drug1Fragment extends Fragment {
    /**
     * Set in onAttach; updateListView casts it to Activity, so the host must be an Activity.
     */
    private Context context;
    private ExpandableListView expListView;
    /**
     * Parallel to drugPicItems: index i of each refers to the same reminder, because the loop in
     * updateListView appends to both together.
     */
    private List<DrugNotificationItem> drugNotificationItems = new ArrayList<>();
    private List<DrugPicItem> drugPicItems = new ArrayList<>();
    /**
     * Set to now in onActivityCreated and shifted one day at a time by the minus and plus
     * handlers; it drives both the header text and the query date.
     */
    private DateTime currentDT;
    private int currentType;
    private TextView textCurrentDate;
    private ImageView imageDateMinus;
    private ImageView imageDatePlus;
    private Button buttonType1;
    private Button buttonType2;
    private Bundle bundle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        return inflater.inflate(R.layout.fragment_drug1, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both fields must be set here because onResume, which the framework calls after
        // onActivityCreated, passes them to updateListView.
        currentDT = new DateTime();
        currentType = 1;

        // Views are looked up through the host activity's window, so these ids must be unique
        // across the activity, including this fragment's inflated layout.
        TextView nameTextview = (TextView) getActivity().findViewById(R.id.textTitle);
        nameTextview.setText(bundle.getString("patientName"));

        imageDateMinus = (ImageView) getActivity().findViewById(R.id.imageDateMinus);
        imageDateMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Joda DateTime is immutable, so the shifted value has to be assigned back. For
                // example, two taps on minus from a given day load the reminders for two days
                // earlier.
                currentDT = currentDT.minusDays(1);
                updateListView(Util.getFormattedDateString(currentDT), currentType);
            }
        });
        Util.addViewEffect(imageDateMinus);

        textCurrentDate = (TextView) getActivity().findViewById(R.id.textCurrentDate);

        imageDatePlus = (ImageView) getActivity().findViewById(R.id.imageDatePlus);
        imageDatePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDT = currentDT.plusDays(1);
                updateListView(Util.getFormattedDateString(currentDT), currentType);
            }
        });
        Util.addViewEffect(imageDatePlus);

        buttonType1 = (Button) getActivity().findViewById(R.id.buttonType1);
        buttonType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching type keeps the current day; only the highlight and the type used by
                // the query change.
                updateButtons(1);
                currentType = 1;
                updateListView(Util.getFormattedDateString(currentDT), currentType);
            }
        });
        buttonType2 = (Button) getActivity().findViewById(R.id.buttonType2);
        buttonType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtons(2);
                currentType = 2;
                updateListView(Util.getFormattedDateString(currentDT), currentType);
            }
        });
        updateButtons(1);

        expListView = (ExpandableListView) getActivity().findViewById(R.id.expListView);

        // When the query with a null date and type 0 returns no rows, a hint dialog appears, once
        // per activity creation rather than on every resume.
        if (DBHelper.getInstance(context).getDrugNotifications(null, 0).size() == 0) {
            Util.showInfoDialog(context, context.getString(R.string.medHint2), null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume, so the list matches the database whenever the fragment returns
        // to the foreground.
        updateListView(Util.getFormattedDateString(currentDT), currentType);
    }

    private void updateListView(final String date, final int type) {
        final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.loading), true);

        // The header uses currentDT rather than the date argument; every caller passes the
        // formatted currentDT, so the two agree. Today is detected by comparing formatted day
        // strings, so the time of day does not matter.
        StringBuilder sb = new StringBuilder(Util.getFormattedDateSlashedString(currentDT));
        if (Util.getFormattedDateString(currentDT).equals(Util.getFormattedDateString(new DateTime()))) {
            sb.append("（今天）");
        }
        textCurrentDate.setText(sb.toString());

        // Database reads run off the UI thread and refill the shared lists; only the block posted
        // back to the UI thread touches views and dismisses the dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                drugNotificationItems.clear();
                drugPicItems.clear();
                // Each reminder gets exactly one picture lookup by its charge code, which keeps
                // the two lists the same length.
                for (DrugNotificationItem dn : DBHelper.getInstance(context).getDrugNotifications(date, type)) {
                    drugNotificationItems.add(dn);
                    String drugId = dn.getChargeCode();
                    DrugPicItem drugPicItem = DBHelper.getInstance(context).getDrugPic(drugId);
                    drugPicItems.add(drugPicItem);
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Groups are formed in order of first appearance: reminders for citizen
                        // ids A, B, A give two groups, [A, A] and then [B].
                        final List<List<DrugNotificationItem>> items = new ArrayList<List<DrugNotificationItem>>();
                        for (int i = 0, size = drugPicItems.size(); i < size; ++i) {
                            DrugNotificationItem dn = drugNotificationItems.get(i);
                            List<DrugNotificationItem> group = getExistingGroup(items, dn);
                            if (group == null) {
                                group = new ArrayList<DrugNotificationItem>();
                                group.add(dn);
                                items.add(group);
                            } else {
                                group.add(dn);
                            }
                            dn.setBitmap(drugPicItems.get(i).getDrugPicBitmap());
                        }
                        expListView.setAdapter(new DrugNotificationAdapter(context, items));

                        // Returning true consumes group clicks, so groups cannot be collapsed;
                        // together with the loop that expands each group, every reminder stays
                        // visible.
                        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                return true;
                            }
                        });
                        for (int i = 0; i < items.size(); ++i) {
                            expListView.expandGroup(i);
                        }

                        // The tapped reminder is taken from the same grouped list given to the
                        // adapter, so group and child positions map to it directly.
                        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                            @Override
                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                DrugNotificationItem dn = items.get(groupPosition).get(childPosition);

                                Intent intent = new Intent();
                                intent.setClass(context, DrugUsageActivity.class);
                                intent.putExtra("DrugNotificationItem", dn);
                                getActivity().startActivity(intent);

                                return false;
                            }
                        });

                        progressDialog.dismiss();
                    }
                });
            }
        }).start();
    }

    /**
     * Any type other than 1 or 2 leaves both buttons unchanged.
     */
    private void updateButtons(int type) {
        if (type == 1) {
            buttonType1.setSelected(true);
            buttonType2.setSelected(false);
        } else if (type == 2) {
            buttonType1.setSelected(false);
            buttonType2.setSelected(true);
        }
    }

    /**
     * Matches on the citizen id of each group's first entry with a linear search; null tells the
     * caller to start a new group.
     */
    private List<DrugNotificationItem> getExistingGroup(List<List<DrugNotificationItem>> items, DrugNotificationItem dn) {
        for (List<DrugNotificationItem> list : items) {
            if (list != null && list.size() > 0 && list.get(0).getCitizenId().equals(dn.getCitizenId())) {
                return list;
            }
        }
        return null;
    }
}
