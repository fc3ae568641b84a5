/*
 * Lets a patient browse prescription visits, one visit's medications and one medication's details,
 * and saves a visit's medications as usage records with reminder rows. currentStage tracks the
 * screen: requestPres loads visits on a worker thread for updatePres to list, a visit click stores
 * its encounter number and calls requestDrug, which loads medications and pictures for updateDrug,
 * and a medication click opens updateDrugInfo. The back key and back button step back one stage by
 * rerunning the earlier request. The add-notify button saves each medication, calls
 * setupDrugNotifications for each saved one, then calls AlarmService.setupAlarms.
 */
package tw.com.quariren.CHGH.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.joda.time.DateTime;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.AdapterItem.DrugPicItem;
import tw.com.quariren.CHGH.AdapterItem.DrugUsageRecordItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDetailAdapter2;
import tw.com.quariren.CHGH.AdapterItem.QueryPresDetailItem;
import tw.com.quariren.CHGH.AdapterItem.QueryPresMedicationAdapter;
import tw.com.quariren.CHGH.AdapterItem.QueryPresMedicationItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.SigNewUtil;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

/**
 * Every worker thread and dialog here casts the stored context to an Activity, so onAttach must
 * have run before any of them.
 */
public class Drug3Fragment extends Fragment {

    /**
     * Set in onAttach and cast to Activity wherever work is posted back to the UI thread, so the
     * fragment needs an Activity host.
     */
    private Context context;
    /**
     * Read in onCreateView; onActivityCreated takes the "patientName" string from it, so arguments
     * must be set when the fragment is created.
     */
    private Bundle bundle;

    /**
     * Screen stage: 0 before the first list loads, 1 the visit list, 2 the medication list of one
     * visit, 3 the detail of one medication. The back key uses it to choose between finishing the
     * activity and reloading the previous stage.
     */
    private int currentStage = 0;
    /**
     * The chosen visit; set on a visit click in updatePres and cleared to "" each time the visit
     * list is shown again, which is why requestDrug and the add button check for an empty value.
     */
    private String encounterNum = "";
    private String visitDate = "";
    /**
     * Header texts for the medication list: the visit's subject, and a visit-date label followed
     * by the slash-formatted date; updateDrug applies both.
     */
    private String title = "";
    private String subTitle = "";

    private RelativeLayout subTitleBar;
    private TextView textTitle;
    private TextView textSubtitle;
    private Button buttonAddNotify;
    private ImageButton buttonBack;
    private ListView listView;
    private ScrollView scrollInfo;
    /**
     * Kept between show and dismiss; showProgressDialog creates a new one only when none is
     * showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Replaced by requestPres's worker thread, then read by updatePres on the UI thread.
     */
    private List<QueryPresDetailItem> queryPresDetailItems = new ArrayList<>();
    /**
     * Replaced by requestDrug's worker thread; read by updateDrug's adapter and by the add-notify
     * thread, which saves one record per entry.
     */
    private List<QueryPresMedicationItem> queryPresMedicationItems = new ArrayList<>();
    /**
     * Filled in the same order as queryPresMedicationItems with exactly one entry per medication
     * (cached, downloaded or empty), so both lists have equal length.
     */
    private List<DrugPicItem> drugPicItems = new ArrayList<>();

    @Override
    public void onResume() {

        // The visit list is reloaded on every resume, so coming back to this fragment always ends
        // on stage 1 once loading finishes, whatever stage was shown before.
        super.onResume();

        requestPres();

        View v = getView();

        if (v == null) {
            Log.e("view", "null");
        } else {
            // let your fragment snag the focus
            v.setFocusableInTouchMode(true);
            // The key listener only receives key events while the view holds focus, so it is made
            // focusable in touch mode and given focus first.
            v.requestFocus();

            v.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    boolean result = false;

                    // Only the release of the back key is acted on and consumed; the press and all
                    // other keys return false.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {

                        // Stage 0 is the loading state before any list, so both it and the visit
                        // list close the host activity.
                        if (currentStage == 0 || currentStage == 1) {
                            getActivity().finish();

                        } else if (currentStage == 2) {
                            // From the medication list, back refetches the visit list instead of
                            // reusing queryPresDetailItems.
                            requestPres();
                        } else if (currentStage == 3) {
                            // From a medication's detail, back refetches the same visit's
                            // medications, since encounterNum is still set in stage 3.
                            requestDrug();
                        }

                        result = true;
                    }

                    return result;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // onAttach comes before onCreateView and onActivityCreated in the fragment lifecycle, so
        // context is set before any of them run.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        bundle = getArguments();

        return inflater.inflate(R.layout.fragment_drug3, container, false);
    }

    /**
     * Looks up the header and content views through the activity, hides the subtitle bar and
     * detail scroll view, and wires the add-notify button; it runs before onResume, whose
     * requestPres then fills the list.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        currentStage = 0;

        final TextView nameTextview = (TextView) getActivity().findViewById(R.id.textNameTitle);

        nameTextview.setText(bundle.getString("patientName"));

        buttonBack = (ImageButton) getActivity().findViewById(R.id.buttonBack);

        Util.setupBackButton(getContext());

        subTitleBar = (RelativeLayout) getActivity().findViewById(R.id.subTitleBar);
        subTitleBar.setVisibility(View.GONE);

        textTitle = (TextView) getActivity().findViewById((R.id.textTitle));
        textSubtitle = (TextView) getActivity().findViewById((R.id.textSubtitle));

        buttonAddNotify = (Button) getActivity().findViewById(R.id.buttonAddNotify);
        Util.addViewEffect(buttonAddNotify);
        buttonAddNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is visible only in stage 2, where encounterNum holds the chosen
                // visit; with no visit a toast reports an invalid visit number.
                if (encounterNum != null && encounterNum.length() != 0) {

                    showProgressDialog();

                    // Database writes and alarm setup run on a new thread; the result dialog comes
                    // back through runOnUiThread.
                    new Thread(new Runnable() {
                        public void run() {

                            StringBuilder msg = new StringBuilder("");
                            // Each medication becomes its own record with notifications off; a
                            // failed insert skips reminders for that drug and adds its Chinese
                            // name to msg, followed by <br/>.
                            for (QueryPresMedicationItem qpm : queryPresMedicationItems) {

                                String citizenId = SPUtil.getSecurityId(context);

                                DrugUsageRecordItem du = new DrugUsageRecordItem(
                                        citizenId, encounterNum, qpm.getChargeCode(), visitDate,
                                        qpm.getMedicationDays(), qpm.getDrugName(), qpm.getChineseControlDrugName(),
                                        qpm.getDrugStrength(), qpm.getTimesQty(), qpm.getDrugForm(), qpm.getSigNew(),
                                        qpm.getChineseDsc(), qpm.getDailyUse(), qpm.getAppSig(),
                                        false);

                                // Reminder rows are written only after the record insert succeeds,
                                // because setupDrugNotifications ends by updating that same
                                // record.
                                if (DBHelper.getInstance(context).insertDrugUsageRecord(du, true)) {
                                    setupDrugNotifications(du);
                                } else {
                                    msg.append(qpm.getChineseControlDrugName()).append("<br/>");
                                }
                            }

                            // Called once after the loop, after all reminder rows for every saved
                            // medication have been written.
                            AlarmService.setupAlarms(context);

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();

                                    // An empty msg means every insert succeeded; otherwise the
                                    // failed names are wrapped between medHint41 and medHint42,
                                    // e.g. two failures give medHint41 + "A<br/>B<br/>" +
                                    // medHint42.
                                    if (msg.length() == 0) {
                                        Util.showInfoDialog(context,
                                                context.getString(R.string.addSuccessfully),
                                                null);
                                    } else {
                                        msg.insert(0, context.getString(R.string.medHint41));
                                        msg.append(context.getString(R.string.medHint42));
                                        Util.showInfoDialog(context, msg.toString(), null);
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    Toast.makeText(context, "無效的看診序號", Toast.LENGTH_LONG).show();
                }
            }
        });

        listView = (ListView) getActivity().findViewById(R.id.listView);
        scrollInfo = (ScrollView) getActivity().findViewById(R.id.scrollInfo);
        // The detail scroll view stays hidden until updateDrugInfo shows it in stage 3.
        scrollInfo.setVisibility(View.GONE);
    }

    /**
     * Fetches prescription visits with the stored security ID and birthday on a worker thread,
     * with the progress dialog shown around the call, then hands the result to updatePres on the
     * UI thread.
     */
    private void requestPres() {

        new Thread(new Runnable() {
            public void run() {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });

                String securityID = SPUtil.getSecurityId(context);
                String birthday = SPUtil.getBirthday(context);

                // Called off the UI thread; the field is replaced here and only read by updatePres
                // after the post below.
                queryPresDetailItems = Util.queryPresDetail(securityID , birthday);

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // updatePres runs before the dialog closes, so any no-data dialog it opens
                        // appears as the progress dialog goes away.
                        updatePres();
                        dismissProgressDialog();
                    }
                });
            }
        }).start();
    }

    /**
     * Shows stage 1: the visit list, with the header bar, add button and detail view hidden, and
     * clears the chosen visit so later stages cannot reuse an old one.
     */
    private void updatePres() {

        currentStage = 1;

        // Util.setupBackButton gets the context here; updateDrug and updateDrugInfo later replace
        // the back button's click listener with their own.
        Util.setupBackButton(context);

        subTitleBar.setVisibility(View.GONE);

        buttonAddNotify.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        scrollInfo.setVisibility(View.GONE);

        encounterNum = "";
        visitDate = "";
        title = "";
        subTitle = "";

        listView.setAdapter(new QueryPresDetailAdapter2(context, queryPresDetailItems));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                QueryPresDetailItem item = (QueryPresDetailItem) listView.getItemAtPosition(position);

                // The visit-date label followed by the date from Util.getSlashedDate; it becomes
                // subTitle for updateDrug's header.
                String msg = getString(R.string.visitDate) + Util.getSlashedDate(item.getVisitDate());

                encounterNum = item.getEncounterNum();
                visitDate = item.getVisitDate();
                title = item.getSubjectDesc();
                subTitle = msg;

                // The selection is stored in fields first, because requestDrug reads encounterNum
                // and updateDrug reads title and subTitle.
                requestDrug();
            }

        });

        // An empty result shows "no data" when Util.isInternetConnected reports a connection and
        // "no connection" otherwise.
        if (queryPresDetailItems.size() == 0) {

            if (Util.isInternetConnected(context)) {
                Util.showInfoDialog(context, context.getString(R.string.noData), null);
            } else {
                Util.showInfoDialog(context, context.getString(R.string.noConnection), null);
            }
        }
    }

    /**
     * Loads the chosen visit's medications and a picture for each on a worker thread, then shows
     * them through updateDrug; with no encounter number it only shows a toast.
     */
    private void requestDrug() {

        new Thread(new Runnable() {
            public void run() {

                if (encounterNum != null && encounterNum.length() > 0) {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog();
                        }
                    });

                    // The medication list replaces the field, while drugPicItems is cleared and
                    // refilled in place below.
                    queryPresMedicationItems = Util.queryPresMedication(encounterNum);

                    drugPicItems.clear();

                    for (QueryPresMedicationItem qpm : queryPresMedicationItems) {

                        String drugId = qpm.getChargeCode();

                        // dpi is used without a null check, so getDrugPic must return an item even
                        // when nothing is stored; a missing or zero-height bitmap counts as not
                        // cached.
                        DrugPicItem dpi = DBHelper.getInstance(context).getDrugPic(drugId);

                        if (dpi.getDrugPicBitmap() == null || dpi.getDrugPicBitmap().getHeight() <= 0) {

                            // The picture address is DRUG_PIC_URL, then the charge code, then
                            // DRUG_PIC_EXT.
                            String imageUrl = Util.DRUG_PIC_URL + drugId + Util.DRUG_PIC_EXT;

                            Bitmap bmp = null;

                            try {
                                // Ion loads with a 10-second timeout; future.get() blocks this
                                // worker thread until the bitmap arrives or the request fails, and
                                // any exception leaves bmp null.
                                Future<Bitmap> future = Ion.with(context)
                                        .load(imageUrl)
                                        .setTimeout(10000)
                                        .asBitmap();

                                bmp = future.get();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            if (bmp != null && bmp.getHeight() > 0) {

                                DrugPicItem ndpi = new DrugPicItem(drugId);
                                ndpi.setDrugPic(bmp);

                                // A good download is stored in the database, so the next load and
                                // updateDrugInfo find it there.
                                DBHelper.getInstance(context).insertDrugPic(ndpi);

                                drugPicItems.add(ndpi);

                            } else {

                                // A failed download still adds an empty entry, keeping
                                // drugPicItems aligned with the medication list.
                                drugPicItems.add(new DrugPicItem(drugId));
                            }

                        } else {

                            drugPicItems.add(dpi);
                        }
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same order as in requestPres: the list is shown first, then the
                            // dialog is dismissed.
                            updateDrug();
                            dismissProgressDialog();
                        }
                    });


                } else {

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "無效的看診序號。", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Shows stage 2: the header with the visit's title and date, the add button, and the
     * medication list with pictures.
     */
    public void updateDrug() {

        currentStage = 2;

        // The back button now returns to stage 1 by reloading visits, matching the back key in
        // stage 2.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPres();
            }
        });

        subTitleBar.setVisibility(View.VISIBLE);
        textTitle.setText(title);
        textSubtitle.setText(subTitle);

        buttonAddNotify.setVisibility(View.VISIBLE);

        listView.setVisibility(View.VISIBLE);
        scrollInfo.setVisibility(View.GONE);

        // Both lists come from requestDrug and hold one entry per medication in the same order.
        listView.setAdapter(new QueryPresMedicationAdapter(context, queryPresMedicationItems, drugPicItems));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                QueryPresMedicationItem qpm = (QueryPresMedicationItem) listView.getItemAtPosition(position);

                updateDrugInfo(qpm);
            }
        });

        // An empty medication list shows only "no data"; unlike updatePres, connectivity is not
        // checked here.
        if (queryPresMedicationItems.size() == 0) {
            Util.showInfoDialog(context, context.getString(R.string.noData), null);
        }
    }

    /**
     * Shows stage 3 for one medication: hides the list and add button, shows the scroll view and
     * fills it from the item and the stored picture.
     */
    private void updateDrugInfo(final QueryPresMedicationItem qpm) {

        currentStage = 3;

        // The back button now refetches the visit's medications, as the back key does in stage 3.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDrug();
            }
        });

        buttonAddNotify.setVisibility(View.GONE);

        listView.setVisibility(View.GONE);
        scrollInfo.setVisibility(View.VISIBLE);

        ImageView imageDrug1 = (ImageView) getActivity().findViewById(R.id.imageDrug1);
        // The picture is read from the database, not from drugPicItems; if no picture was stored,
        // the bitmap can be null and the ImageView shows nothing.
        imageDrug1.setImageBitmap(DBHelper.getInstance(context).getDrugPic(qpm.getChargeCode()).getDrugPicBitmap());

        TextView textDrugName1 = (TextView) getActivity().findViewById(R.id.textDrugName1);
        textDrugName1.setText(qpm.getDrugName());

        TextView textDrugChineseName1 = (TextView) getActivity().findViewById(R.id.textDrugChineseName1);
        textDrugChineseName1.setText(qpm.getChineseControlDrugName());

        TextView textDrugForm = (TextView) getActivity().findViewById(R.id.textDrugForm);
        textDrugForm.setText(qpm.getDrugForm());

        TextView textDrugTimesQty = (TextView) getActivity().findViewById(R.id.textDrugTimesQty);
        textDrugTimesQty.setText(qpm.getTimesQty());

        TextView textDrugMedDays = (TextView) getActivity().findViewById(R.id.textDrugMedDays);
        textDrugMedDays.setText(qpm.getMedicationDays());

        TextView textDrugStrength = (TextView) getActivity().findViewById(R.id.textDrugStrength);
        textDrugStrength.setText(qpm.getDrugStrength());

        TextView textDrugSigNew = (TextView) getActivity().findViewById(R.id.textDrugSigNew);
        textDrugSigNew.setText(qpm.getChineseDsc());

        TextView textDrugGapDays = (TextView) getActivity().findViewById(R.id.textDrugGapDays);

        String msg = "";

        // dailyUse must be non-null, since switching on a null String throws. Empty gives the
        // non-daily label, "0" the daily one, and "A" to "D" every 3 to 6 days; any other value
        // leaves msg empty.
        switch (qpm.getDailyUse()) {

            case "":
                msg = "非每日服用/使用";
                break;

            case "0":
                msg = "每日服用/使用";
                break;

            case "A":
                msg = "每3日服用/使用";
                break;

            case "B":
                msg = "每4日服用/使用";
                break;

            case "C":
                msg = "每5日服用/使用";
                break;

            case "D":
                msg = "每6日服用/使用";
                break;
        }

        textDrugGapDays.setText(msg);

        TextView textDrugNotification = (TextView) getActivity().findViewById(R.id.textDrugNotification);

        StringBuilder sbAll = new StringBuilder("");
        // Each comma-separated entry becomes one line; a 4-character entry gets an "HH:MM "
        // prefix, so "0800,2030" gives lines starting "08:00 " and "20:30 ". Other lengths,
        // including the single "" that an empty appSig splits into, give a line without a time.
        for (String s : qpm.getAppSig().split(",")) {

            StringBuilder sb = new StringBuilder("");

            if (s.length() == 4) {
                sb.append(s.substring(0, 2)).append(":").append(s.substring(2, 4)).append(" ");
            }

            sb.append("服用/使用 ");
            sb.append(qpm.getTimesQty()).append(" ");
            sb.append(qpm.getDrugForm());
            sbAll.append(sb).append(" \n");
        }

        textDrugNotification.setText(sbAll.toString());
    }

    // 把藥物的提醒時間, 以 Notification Table 記錄提醒時間的時間戳記, 供 Alarm Service 使用.
    private void setupDrugNotifications(DrugUsageRecordItem ori) {

        // The range starts at the visit date parsed by Util.getDateByString; endDate is exclusive
        // and lies medicationDays + 1 days later, so "7" covers the visit day plus 7 more, 8 days
        // in all. A non-numeric medicationDays throws NumberFormatException.
        DateTime startDate = new DateTime(Util.getDateByString(ori.getVisitDate()));
        DateTime endDate = startDate.plusDays(Integer.parseInt(ori.getMedicationDays()) + 1);

        String sigNew = ori.getSigNew();

        // Exactly one branch runs, chosen by SigNewUtil from sigNew; each deletes rows matching
        // chargeCode, timesQty and sigNew before writing, so saving the same drug again replaces
        // its reminders.
        if (SigNewUtil.isDailyMed(sigNew)) {

            // Clear old ones, if they exist.
            DBHelper.getInstance(context).deleteDrugNotification(ori.getChargeCode(), ori.getTimesQty(), ori.getSigNew());

            List<String> slots = new ArrayList<>();

            // This return comes after the delete and skips the record update at the end, so the
            // stored record keeps notifications off and has no reminder rows.
            if (ori.getAppSig().length() == 0) {
                return;
            }

            // appSig is a comma-separated list of four-digit HHMM times. An entry shorter than 4
            // characters throws in substring. With five or more entries no branch matches, slots
            // stays empty, no rows are written, and AppSig1-4 keep their previous values.
            String[] times = ori.getAppSig().split(",");

            if (times.length == 1) {
                // Slot strings take the form "HH,MM,timesQty": "0830" with timesQty "2" gives
                // "08,30,2". The same strings go into AppSig1 to AppSig4, with unused ones
                // cleared, and are split back into hour and minute below.
                String s1 = times[0].substring(0, 2) + "," + times[0].substring(2, 4) + "," + ori.getTimesQty();
                slots.add(s1);

                ori.setAppSig1(s1);
                ori.setAppSig2("");
                ori.setAppSig3("");
                ori.setAppSig4("");

            } else if (times.length == 2) {
                String s1 = times[0].substring(0, 2) + "," + times[0].substring(2, 4) + "," + ori.getTimesQty();
                String s2 = times[1].substring(0, 2) + "," + times[1].substring(2, 4) + "," + ori.getTimesQty();
                slots.add(s1);
                slots.add(s2);

                ori.setAppSig1(s1);
                ori.setAppSig2(s2);
                ori.setAppSig3("");
                ori.setAppSig4("");

            } else if (times.length == 3) {
                String s1 = times[0].substring(0, 2) + "," + times[0].substring(2, 4) + "," + ori.getTimesQty();
                String s2 = times[1].substring(0, 2) + "," + times[1].substring(2, 4) + "," + ori.getTimesQty();
                String s3 = times[2].substring(0, 2) + "," + times[2].substring(2, 4) + "," + ori.getTimesQty();
                slots.add(s1);
                slots.add(s2);
                slots.add(s3);

                ori.setAppSig1(s1);
                ori.setAppSig2(s2);
                ori.setAppSig3(s3);
                ori.setAppSig4("");

            } else if (times.length == 4) {
                String s1 = times[0].substring(0, 2) + "," + times[0].substring(2, 4) + "," + ori.getTimesQty();
                String s2 = times[1].substring(0, 2) + "," + times[1].substring(2, 4) + "," + ori.getTimesQty();
                String s3 = times[2].substring(0, 2) + "," + times[2].substring(2, 4) + "," + ori.getTimesQty();
                String s4 = times[3].substring(0, 2) + "," + times[3].substring(2, 4) + "," + ori.getTimesQty();
                slots.add(s1);
                slots.add(s2);
                slots.add(s3);
                slots.add(s4);

                ori.setAppSig1(s1);
                ori.setAppSig2(s2);
                ori.setAppSig3(s3);
                ori.setAppSig4(s4);
            }

            DateTime day = startDate;

            // This writes one row per time slot for each day in [startDate, endDate). With 2 slots
            // and medicationDays "7", that is 16 rows.
            while (day.isBefore(endDate)) {

                for (String slot : slots) {

                    // Slots built above are never empty, but these checks skip any malformed entry
                    // instead of parsing it.
                    if (slot.length() > 0) {

                        String[] fields = slot.split(",");

                        if (fields.length >= 3) {

                            // The trigger time is the day's DateTime plus the slot's hour and
                            // minute. For example, "20,30,1" on day 3 gives startDate + 3 days +
                            // 20h30m.
                            DateTime notifyTime = day.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));
                            DrugNotificationItem dni = new DrugNotificationItem(
                                    ori.getCitizenId(), ori.getEncounterNum(),
                                    ori.getChargeCode(), ori.getDrugName(),
                                    ori.getDrugChineseName(), ori.getDrugStrength(), ori.getTimesQty(),
                                    ori.getDrugForm(), ori.getSigNew(), ori.getSigDesc(), ori.getDailyUse(),
                                    notifyTime.getMillis(), 0L,
                                    slot, 0);

                            if (Util.DEBUG) {
                                Log.d("1 -> " + slot, dni.toString());
                            }

                            // One row per slot per day, each carrying its trigger time in
                            // milliseconds and its slot string; all of them exist before the add
                            // handler calls AlarmService.setupAlarms.
                            DBHelper.getInstance(context).insertDrugNotification(dni);
                        }
                    }
                }

                day = day.plusDays(1);
            }

        } else if (SigNewUtil.isDaysAWeekMed(sigNew)) {

            // Clear old ones if they exist.
            DBHelper.getInstance(context).deleteDrugNotification(ori.getChargeCode(), ori.getTimesQty(), ori.getSigNew());

            String appSig = ori.getAppSig();
            // Only the first HHMM of appSig is used in this branch. Any further times in the list
            // are ignored, and a non-empty appSig must be at least 4 characters long. An empty one
            // returns as in the daily branch.
            if (appSig.length() == 0) {
                return;
            }
            // "HHMM" becomes "HH,MM,timesQty"; "2100" with timesQty "1" gives "21,00,1".
            ori.setAppSig1(appSig.substring(0, 2) + "," + appSig.substring(2, 4) + "," + ori.getTimesQty());
            ori.setAppSig2("");
            ori.setAppSig3("");
            ori.setAppSig4("");

            int daysPerWeek = 1;

            try {
                // The count of days per week is the third character of sigNew. If it is missing or
                // not a digit, daysPerWeek stays 1.
                daysPerWeek = Integer.parseInt(sigNew.substring(2, 3));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            List<Integer> days = new ArrayList<>();

            // The days are Joda day-of-week numbers (1 = Monday … 7 = Sunday). They always start
            // from Monday, so daysPerWeek = 3 means Monday, Tuesday and Wednesday. A daysPerWeek of
            // 0 or less adds no days, and so no rows are written.
            if (daysPerWeek >= 1)
                days.add(1);

            if (daysPerWeek >= 2)
                days.add(2);

            if (daysPerWeek >= 3)
                days.add(3);

            if (daysPerWeek >= 4)
                days.add(4);

            if (daysPerWeek >= 5)
                days.add(5);

            if (daysPerWeek >= 6)
                days.add(6);

            if (daysPerWeek >= 7)
                days.add(7);

            String slot = ori.getAppSig1();

            if (slot.length() > 0) {

                String[] fields = slot.split(",");

                if (fields.length >= 3) {

                    DateTime day = startDate;

                    // This walks every day of [startDate, endDate) and writes a row only on the
                    // chosen weekdays.
                    while (day.isBefore(endDate)) {

                        // For example, a visit on a Thursday with medicationDays "7" and
                        // daysPerWeek 3 walks Thursday through the next Thursday and writes 3
                        // rows: Monday, Tuesday and Wednesday.
                        if (days.contains(day.getDayOfWeek())) {

                            DateTime notifyTime = day.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));
                            DrugNotificationItem dni = new DrugNotificationItem(
                                    ori.getCitizenId(), ori.getEncounterNum(),
                                    ori.getChargeCode(), ori.getDrugName(),
                                    ori.getDrugChineseName(), ori.getDrugStrength(), ori.getTimesQty(),
                                    ori.getDrugForm(), ori.getSigNew(), ori.getSigDesc(), ori.getDailyUse(),
                                    notifyTime.getMillis(), 0L,
                                    slot, 0);

                            if (Util.DEBUG) {
                                Log.d("2 -> " + slot, dni.toString());
                            }

                            DBHelper.getInstance(context).insertDrugNotification(dni);
                        }

                        day = day.plusDays(1);
                    }
                }
            }

        } else if (SigNewUtil.isDaysIntervalMed(sigNew)) {

            // Clear old ones if they exist.
            DBHelper.getInstance(context).deleteDrugNotification(ori.getChargeCode(), ori.getTimesQty(), ori.getSigNew());

            String appSig = ori.getAppSig();
            if (appSig.length() == 0) {
                return;
            }
            // Same slot format as in the weekly branch; only the first HHMM of appSig is used.
            ori.setAppSig1(appSig.substring(0, 2) + "," + appSig.substring(2, 4) + "," + ori.getTimesQty());
            ori.setAppSig2("");
            ori.setAppSig3("");
            ori.setAppSig4("");

            // The interval comes from dailyUse, as updateDrugInfo shows it: "A"–"D" mean every 3–6
            // days. Any other value keeps 3 days.
            String interval = ori.getDailyUse().matches("[A-D]") ? String.valueOf(ori.getDailyUse().charAt(0) - 'A' + 3) : "3";

            String slot = ori.getAppSig1();

            if (slot.length() > 0) {

                String[] fields = slot.split(",");

                if (fields.length >= 3) {

                    // The interval is always 3 to 6 here, since it comes from "A" to "D" or falls
                    // back to "3", so the modulo below never divides by zero.
                    int intervalDays = Integer.parseInt(interval);
                    // counter starts at 0, so the visit day itself always gets the first reminder
                    // when the range is not empty.
                    int counter = 0;

                    DateTime day = startDate;

                    while (day.isBefore(endDate)) {

                        // Rows fall on day 0, 3, 6 … (every intervalDays days) counted from the
                        // visit day.
                        // For example, every 3 days with medicationDays "7" (8 days) gives 3 reminders.
                        if (counter % intervalDays == 0) {

                            DateTime notifyTime = day.plusHours(Integer.parseInt(fields[0])).plusMinutes(Integer.parseInt(fields[1]));
                            DrugNotificationItem dni = new DrugNotificationItem(
                                    ori.getCitizenId(), ori.getEncounterNum(),
                                    ori.getChargeCode(), ori.getDrugName(),
                                    ori.getDrugChineseName(), ori.getDrugStrength(), ori.getTimesQty(),
                                    ori.getDrugForm(), ori.getSigNew(), ori.getSigDesc(), ori.getDailyUse(),
                                    notifyTime.getMillis(), 0L,
                                    slot, 0);

                            if (Util.DEBUG) {
                                Log.d("3 -> " + slot, dni.toString());
                            }

                            DBHelper.getInstance(context).insertDrugNotification(dni);
                        }

                        day = day.plusDays(1);
                        counter++;
                    }
                }
            }

        } else if (SigNewUtil.isUseWhenNeededMed(sigNew)) {

            // Clear old ones if they exist.
            DBHelper.getInstance(context).deleteDrugNotification(ori.getChargeCode(), ori.getTimesQty(), ori.getSigNew());

            // Medicines taken when needed get no time slots: AppSig1 to AppSig4 are cleared and
            // each day gets one row at the day's own instant with an empty slot, so medicationDays
            // "7" gives 8 rows.
            ori.setAppSig1("");
            ori.setAppSig2("");
            ori.setAppSig3("");
            ori.setAppSig4("");

            DateTime day = startDate;

            while (day.isBefore(endDate)) {

                DrugNotificationItem dni = new DrugNotificationItem(
                        ori.getCitizenId(), ori.getEncounterNum(),
                        ori.getChargeCode(), ori.getDrugName(),
                        ori.getDrugChineseName(), ori.getDrugStrength(), ori.getTimesQty(),
                        ori.getDrugForm(), ori.getSigNew(), ori.getSigDesc(), ori.getDailyUse(),
                        day.getMillis(), 0L,
                        "", 0);

                if (Util.DEBUG) {
                    Log.d("4 -> 不提醒", dni.toString());
                }

                DBHelper.getInstance(context).insertDrugNotification(dni);

                day = day.plusDays(1);
            }

        } else {
            // An unrecognised sigNew writes no rows, yet the code still goes on to mark the record
            // enabled and update it.
            Log.e(Util.TAG, sigNew + " NOT defined!");
        }

        // Set DrugUsageRecord as notification enabled.
        ori.setEnableNotification(true);

        // Saves the AppSig1 to AppSig4 values set above together with the enabled flag;
        // updatedCount is only logged.
        int updatedCount = DBHelper.getInstance(context).updateDrugUsageRecord(ori);

        if (Util.DEBUG) {
            Log.i(Util.TAG, updatedCount + " DrugUsageRecord(s) updated.");
        }

    }

    // MARK: Message Related
    private void showProgressDialog() {

        // Does nothing once the activity is finishing, and creates a dialog only when none exists
        // or the last one is no longer showing, so back-to-back calls don't stack dialogs.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
            } else if (!progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
            }
        }
    }

    private void dismissProgressDialog() {

        // Skipped while the activity is finishing or when no dialog is showing; the dismissed
        // dialog stays in the field, and the next showProgressDialog sees it is not showing and
        // creates a new one.
        if (!((Activity) context).isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
