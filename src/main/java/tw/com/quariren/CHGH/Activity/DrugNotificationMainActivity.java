/*
 * Hosts the medication screen: three tabs, each a fragment that receives the same intent extras.
 * With enableAutoLogin and all four identity extras present, onCreate stores a login session. A
 * first-time agreement dialog either records consent or closes the screen. On the first window
 * focus, a DrugNotificationItem extra, if present, is stored as taken at the current time. Alarms
 * are then rescheduled and the tabs rebuilt. The account popup offers logout and a questionnaire.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import tw.com.quariren.CHGH.AdapterItem.DrugNotificationItem;
import tw.com.quariren.CHGH.Fragment.Drug1Fragment;
import tw.com.quariren.CHGH.Fragment.Drug2Fragment;
import tw.com.quariren.CHGH.Fragment.Drug3Fragment;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Storage.SPUtil;
import tw.com.quariren.CHGH.Util;

/**
 * 用藥提醒
 */
public class DrugNotificationMainActivity extends FragmentActivity{
    private Context context;
    private FragmentTabHost tabHost;
    private Bundle bundle;
    private Button accountBtn;

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }

    /**
     * Makes the launch notification get recorded on the first window focus only, not on every
     * later focus change nor again after a recreate (it is kept in the saved state).
     */
    private boolean isPopupWindowShowed = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);

        // The flag is set before any work, so later focus changes skip this block.
        if(hasFocus && isPopupWindowShowed == false){
            isPopupWindowShowed = true;

            DrugNotificationItem dn =
                    (DrugNotificationItem)getIntent().getSerializableExtra("DrugNotificationItem");

            if(dn != null){
                // Sets the actual time to now and the usage status to 1, then saves both.
                // setupAlarms then runs so scheduled alarms follow the updated record.
                dn.setActualDatetime(System.currentTimeMillis());
                dn.setUsageStatus(1);
                DBHelper.getInstance(DrugNotificationMainActivity.this).updateDrugNotificationUsageTimeAndStatus(dn);
                AlarmService.setupAlarms(context);

                // Passing true clears the existing tabs first, so the fragments are rebuilt and
                // show the saved change.
                updateUI(true);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps the notification from being recorded again when the activity is
        // recreated.
        outState.putBoolean("isPopupWindowShowed", isPopupWindowShowed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.querypres_drug_notification_activity);
        context = this;
        // A fresh start always begins with the flag false. A recreate restores whatever value was
        // saved.
        isPopupWindowShowed = savedInstanceState != null && savedInstanceState.getBoolean("isPopupWindowShowed");

        bundle = getIntent().getExtras();
        // Every key must be present and enableAutoLogin must be true, or no session is written.
        // Then the login time becomes now, and the ID, name and birthday extras are copied into
        // SPUtil.
        if(bundle != null
                && bundle.containsKey("enableAutoLogin")
                && bundle.getBoolean("enableAutoLogin")
                && bundle.containsKey("securityID")
                && bundle.containsKey("patientID")
                && bundle.containsKey("patientName")
                && bundle.containsKey("birthday")){

            SPUtil.setLoginTimestamp(context, System.currentTimeMillis());
            SPUtil.setSecurityId(context, bundle.getString("securityID"));
            SPUtil.setPatientId(context, bundle.getString("patientID"));
            SPUtil.setPatientName(context, bundle.getString("patientName"));
            SPUtil.setBirthday(context, bundle.getString("birthday"));
        }

        initUI();
        // The dialog is shown only until agreement is recorded once. Declining finishes this
        // activity, so the tabs never stay in use without consent.
        checkIfAgreementShown();
    }

    private void initUI(){
        Util.setupBackButton(context);
        Util.setupSlidingMenu(context);

        accountBtn = findViewById(R.id.buttonAccount);
        accountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountPopupWindow();
            }
        });
        Util.addViewEffect(accountBtn);

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        updateUI(false);
    }

    private void checkIfAgreementShown(){
        if(SPUtil.isDrugNotificationAgreementShown(context) == false){
            Util.showDrugNotificationAgreeDialog(context, getString(R.string.agreement)
                    , new Runnable() {
                @Override
                public void run() {
                    SPUtil.setDrugNotificationAgreementShown(context, true);
                    }
                }
                    , new Runnable() {
                @Override
                public void run() {
                    ((Activity)context).finish();
                    }
                }
            );
        }
    }

    private void updateUI(boolean isUpdating){
        if(isUpdating){
            // Clearing the tabs first keeps a rebuild from adding a second set of the three tabs.
            tabHost.clearAllTabs();
        }

        // Each tab's fragment goes into R.id.container and gets the same extras bundle as
        // arguments.
        tabHost.setup(this, getSupportFragmentManager(), R.id.container);
        tabHost.addTab(tabHost.newTabSpec("Drug1").setIndicator(getIndicator("用藥提醒", R.drawable.tab_icon1)),
                Drug1Fragment.class, bundle);
        tabHost.addTab(tabHost.newTabSpec("Drug2").setIndicator(getIndicator("我的用藥紀錄", R.drawable.tab_icon2)),
                Drug2Fragment.class, bundle);
        tabHost.addTab(tabHost.newTabSpec("Drug3").setIndicator(getIndicator("處方箋紀錄", R.drawable.tab_icon3)),
                Drug3Fragment.class, bundle);
    }

    private View getIndicator(String name, int icon){
        View v = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ImageView image = (ImageView) v.findViewById(R.id.icon);
        image.setImageResource(icon);

        TextView text = (TextView) v.findViewById(R.id.text);
        text.setText(name);

        return v;
    }

    private void showAccountPopupWindow(){
        LayoutInflater layoutInflater = (LayoutInflater)getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_account_menu, null);
        // The popup is 600 pixels wide and as tall as its content. Its title shows the patientName
        // extra.
        final PopupWindow popupWindow = new PopupWindow(popupView, 600,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView nameTextview = popupView.findViewById(R.id.textTitle);
        nameTextview.setText(bundle.getString("patientName"));

        Button logoutBtn = popupView.findViewById(R.id.buttonLogout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                logout();
            }
        });

        Button questionBtn = popupView.findViewById(R.id.buttonQuestion);
        questionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleQuestion();
                popupWindow.dismiss();
            }
        });

        // The transparent background is set together with setOutsideTouchable so a touch outside
        // the popup dismisses it. The popup opens 30 pixels left of and 10 pixels above the
        // account button's lower-left corner.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(accountBtn, -30, -10);
    }

    private void logout(){
        // The login time goes to 0, and the security and patient IDs are cleared. Name and
        // birthday are left stored. The screen then opens MedNotifyActivity and closes.
        SPUtil.setLoginTimestamp(context, 0);
        SPUtil.setSecurityId(context, "");
        SPUtil.setPatientId(context, "");

        Intent intent = new Intent();
        intent.setClass(context, MedNotifyActivity.class);
        startActivity(intent);
        finish();
    }

    private void showGoogleQuestion(){
        Intent intent = new Intent();
        intent.setClass(context, QuestionnaireActivity.class);
        // The questionnaire gets the same extras this screen was started with.
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
