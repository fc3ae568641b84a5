/*
 * Shows a month calendar of registration sessions looked up by subject or by doctor, and starts
 * InsRegAddActivity for a tapped session. onCreate reads the target from the intent extras. When
 * online, requestUpdateFromServer fetches the session list on a worker thread and hands it to
 * initCalendar on the UI thread. initCalendar sorts the dates into morning, afternoon and night
 * lists, which refreshCalendar turns into per-date backgrounds; tapping a date fills three period
 * rows with doctor entries. A favorite button stores or removes the current id through DBHelper.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.com.quariren.CHGH.AdapterItem.InsRegCalItem;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Storage.DBHelper;
import tw.com.quariren.CHGH.Util;

/**
 * State is kept in fields shared between the UI thread and one loader thread: insRegDates is
 * written by the loader and read only after it posts back to the UI thread.
 */
public class InsRegCalendarActivity extends FragmentActivity {

  private Context context;
  private Bundle bundle;
  private RelativeLayout layoutInsRegCal;
  private RelativeLayout layoutDateDetail;
  private Button buttonMorning;
  private Button buttonAfternoon;
  private Button buttonNight;
  private HorizontalScrollView scrollMorning;
  private HorizontalScrollView scrollAfternoon;
  private HorizontalScrollView scrollNight;
  private LinearLayout layoutMorning;
  private LinearLayout layoutAfternoon;
  private LinearLayout layoutNight;
  private Button buttonShowFavorite;

  /**
   * Chooses which server query runs; it stays null when the extras lack TYPE, and then no query
   * runs and the list stays empty.
   */
  private Util.ACTION_TYPE type;
  /**
   * Key for both the server query and the favorite row; "--" when the extras lack ID.
   */
  private String id;
  private String name;
  /**
   * SUB for a subject, DOC for anything else, including a missing TYPE; it is stored with the
   * favorite.
   */
  private String favItemType;

  private static String KEY_CALDROID = "caldroidFragment";
  private CaldroidFragment caldroidFragment;
  private ArrayList<InsRegCalItem> insRegDates = new ArrayList<InsRegCalItem>();
  /**
   * Dates with at least one session in that period; refreshCalendar tests membership here to pick
   * a date's background. Filled by initCalendar and never cleared.
   */
  private ArrayList<Date> hasMorning = new ArrayList<Date>();
  private ArrayList<Date> hasAfternoon = new ArrayList<Date>();
  private ArrayList<Date> hasNight = new ArrayList<Date>();
  /**
   * Last tapped date; null until the first tap, which keeps onResume from touching a calendar that
   * may not exist yet.
   */
  private Date selectedDate;

  private ProgressDialog progressDialog = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.insreg_cal_activity);

    bundle = getIntent().getExtras();
    context = this;
    if (bundle != null) {
      if (bundle.containsKey("TYPE")) {
        // valueOf throws if the string is not the name of an ACTION_TYPE constant.
        type = Util.ACTION_TYPE.valueOf(bundle.getString("TYPE"));
      }
      if (bundle.containsKey("ID")) {
        id = bundle.getString("ID");
      } else {
        id = "--";
      }
      if (bundle.containsKey("NAME")) {
        name = bundle.getString("NAME");
        ((TextView) findViewById(R.id.textviewTitle)).setText(name);
      } else {
        name = "--";
      }
      if (type == Util.ACTION_TYPE.SUBJECT) {
        favItemType = "SUB";
      } else {
        favItemType = "DOC";
      }
    }

    initUI();

    // Without a connection nothing is loaded: the calendar is never created and the detail area
    // stays invisible.
    if (!Util.isInternetConnected(this)) {
      Toast.makeText(this, getString(R.string.requireNetwork),
          Toast.LENGTH_LONG).show();
    } else {
      requestUpdateFromServer();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Repaints when the screen comes back, for example from InsRegAddActivity. A non-null
    // selectedDate implies caldroidFragment exists, since only its listener sets the field.
    if (selectedDate != null) {
      refreshCalendar();
      caldroidFragment.refreshView();
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The fragment exists only after a load has finished, so a screen closed earlier saves nothing
    // under KEY_CALDROID.
    if (caldroidFragment != null) {
      caldroidFragment.saveStatesToKey(outState, KEY_CALDROID);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Restores only into a fragment that already exists at this point.
    if (caldroidFragment != null) {
      caldroidFragment.restoreStatesFromKey(savedInstanceState, KEY_CALDROID);
    }
  }

  private void initUI() {
    Util.setupBackButton(context);
    Util.setupSlidingMenu(context);

    layoutInsRegCal = (RelativeLayout) findViewById(R.id.layoutInsRegCal);
    layoutDateDetail = (RelativeLayout) findViewById(R.id.layoutDateDetail);
    layoutDateDetail.setVisibility(View.INVISIBLE);
    buttonMorning = (Button) findViewById(R.id.buttonMorning);
    scrollMorning = (HorizontalScrollView) findViewById(R.id.scrollMorning);
    layoutMorning = (LinearLayout) findViewById(R.id.layoutMorning);
    buttonAfternoon = (Button) findViewById(R.id.buttonAfternoon);
    scrollAfternoon = (HorizontalScrollView) findViewById(R.id.scrollAfternoon);
    layoutAfternoon = (LinearLayout) findViewById(R.id.layoutAfternoon);
    buttonNight = (Button) findViewById(R.id.buttonNight);
    scrollNight = (HorizontalScrollView) findViewById(R.id.scrollNight);
    layoutNight = (LinearLayout) findViewById(R.id.layoutNight);
    buttonShowFavorite = (Button) findViewById(R.id.buttonShowFavorite);
    refreshShowFavorite();
  }

  private void requestUpdateFromServer() {
    // A new dialog is shown only when none is on screen, so repeated calls do not stack dialogs; a
    // finishing activity gets none.
    if (!isFinishing()) {
      if (progressDialog == null) {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
      } else {
        if (!progressDialog.isShowing()) {
          progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        }
      }
    }

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Load record from SERVER
        if (type == Util.ACTION_TYPE.SUBJECT) {
          // Runs off the UI thread. The new list replaces insRegDates whole and is read only in
          // the posted block below; a type other than SUBJECT or DOCTOR leaves the earlier list in
          // place.
          insRegDates = Util.getInsRegDatesBySubject(id);
        } else if (type == Util.ACTION_TYPE.DOCTOR) {
          insRegDates = Util.getInsRegDatesByDoctor(id);
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // A screen destroyed meanwhile (e.g. rotated) has lost its dialog's window.
            if (isDestroyed()) {
              return;
            }
            // Close ProgressDialog
            progressDialog.dismiss();

            // Set calendar
            initCalendar();

            // Show detail layout
            layoutDateDetail.setVisibility(View.VISIBLE);

            // Hint for selecting date
            showHintSelectDate();
          }
        });

      }
    }).start();
  }

  /**
   * Each click writes the change to the database and calls this method again. The method reads the
   * stored state back, swaps the icon and installs the opposite listener, so the button flips
   * between adding and removing.
   */
  private void refreshShowFavorite() {
    buttonShowFavorite.setVisibility(View.VISIBLE);

    DBHelper dbHelper = DBHelper.getInstance(context);
    boolean isFavItemExists = dbHelper.isFavItemExists(id);
    if (isFavItemExists) {
      buttonShowFavorite.setBackgroundResource(R.drawable.favorite_on);
      buttonShowFavorite.invalidate();
      buttonShowFavorite.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DBHelper dbHelper = DBHelper.getInstance(context);
          dbHelper.deleteFavItem(id);

          refreshShowFavorite();
        }
      });
    } else {
      buttonShowFavorite.setBackgroundResource(R.drawable.favorite_off);
      buttonShowFavorite.invalidate();
      buttonShowFavorite.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          DBHelper dbHelper = DBHelper.getInstance(context);
          dbHelper.insertFavItem(id, name, favItemType, "");

          refreshShowFavorite();
        }
      });
    }
  }

  private void initCalendar() {
    // Set calendar
    caldroidFragment = new CaldroidFragment();
    // Setup arguments
    Calendar cal = Calendar.getInstance();

    Bundle args = new Bundle();
    // Calendar.MONTH counts from 0, while this argument takes the month counting from 1; in March,
    // 2 + 1 gives 3.
    args.putInt("month", cal.get(Calendar.MONTH) + 1);
    args.putInt("year", cal.get(Calendar.YEAR));
    args.putBoolean("enableSwipe", false);
    args.putBoolean("sixWeeksInCalendar", false);
    args.putInt("startDayOfWeek", CaldroidFragment.MONDAY);
    caldroidFragment.setArguments(args);

    // The first and last items become the selectable range, so the list is expected in ascending
    // date order. With an empty list the range runs from now to 30 days ahead, e.g. from the 10th
    // of a 31-day month to the 9th of the next.
    if (insRegDates.size() > 0) {
      // Setup min and max date
      caldroidFragment.setMinDate(insRegDates.get(0).getDate());
      caldroidFragment.setMaxDate(insRegDates.get(insRegDates.size() - 1)
          .getDate());
    } else {
      // 30 days from today
      Date minDate = new Date();
      cal.setTime(minDate);
      cal.add(Calendar.DAY_OF_MONTH, 30);
      Date maxDate = cal.getTime();
      caldroidFragment.setMinDate(minDate);
      caldroidFragment.setMaxDate(maxDate);
    }

    // Items whose noon type matches none of the three periods land in no list and later get the
    // plain gray background.
    for (InsRegCalItem item : insRegDates) {
      if (item.getNoonType().equals(Util.NOON_TYPE.MORNING.getValue())) {
        hasMorning.add(item.getDate());
      } else if (item.getNoonType().equals(Util.NOON_TYPE.AFTERNOON.getValue())) {
        hasAfternoon.add(item.getDate());
      } else if (item.getNoonType().equals(Util.NOON_TYPE.NIGHT.getValue())) {
        hasNight.add(item.getDate());
      }
    }
    // Update backgound
    refreshCalendar();

    // Tapping a date rebuilds the detail rows from every item on that date and moves the calendar
    // highlight to it.
    CaldroidListener caldroidListener = new CaldroidListener() {
      @Override
      public void onSelectDate(final Date date, View view) {
        if (Util.DEBUG)
          Log.d(Util.TAG, "@ " + date.toString());

        // Show result
        layoutDateDetail.setVisibility(View.VISIBLE);
        // The three period rows are cleared before refilling, so the rows show only the tapped
        // date. A period row with no matching items stays hidden, its label too.
        buttonMorning.setVisibility(View.GONE);
        scrollMorning.setVisibility(View.GONE);
        layoutMorning.removeAllViews();
        buttonAfternoon.setVisibility(View.GONE);
        scrollAfternoon.setVisibility(View.GONE);
        layoutAfternoon.removeAllViews();
        buttonNight.setVisibility(View.GONE);
        scrollNight.setVisibility(View.GONE);
        layoutNight.removeAllViews();
        // Date.equals compares exact milliseconds, so an item shows only when its date is the same
        // instant as the tapped cell's date.
        for (final InsRegCalItem item : insRegDates) {
          if (item.getDate().equals(date)) {
            Button buttonStatus = new Button(context);
            TextView textviewDoctorName = new TextView(context);
            // This is 10 dp in pixels; the dot is 3 of these square (30 dp) and the name cell is 8
            // by 5 (80 by 50 dp).
            int px = (int) Util.getPXByDP(context, 10);

            android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH) + 1;
                int day_of_month = cal.get(Calendar.DAY_OF_MONTH);
                // DAY_OF_WEEK uses Calendar's numbering, Sunday 1 to Saturday 7.
                int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

                // Go to detail activity
                Bundle b = new Bundle();
                b.putInt("YEAR", year);
                b.putInt("MONTH", month); // Java Calendar month begin from 0
                b.putInt("DAY_OF_MONTH", day_of_month);
                b.putInt("DAY_OF_WEEK", day_of_week);
                // Session details come from the item captured by this listener, so each entry
                // opens its own session.
                b.putString("NOON_TYPE", item.getNoonType());
                b.putString("SUBJECT_ID", item.getSubjectId());
                b.putString("SUBJECT_NAME", item.getSubjectDesc());
                b.putString("DOCTOR_ID", item.getPhysicianId());
                b.putString("DOCTOR_NAME", item.getPhysicianName());

                Intent intent = new Intent();
                intent.setClass(context, InsRegAddActivity.class);
                intent.putExtras(b);
                context.startActivity(intent);
              }
            };

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                px * 3, px * 3);
            params.setMargins(px, px / 4, 0, 0);
            buttonStatus.setLayoutParams(params);
            // Yellow marks a NORMAL condition; any other condition gets gray.
            int drawable = R.drawable.dot_yellow;
            if (!item.getCondition().equals(Util.DIAG_TYPE.NORMAL.getValue())) {
              drawable = R.drawable.dot_gray;
            }
            buttonStatus.setBackgroundResource(drawable);
            buttonStatus.setGravity(Gravity.CENTER_VERTICAL);
            buttonStatus.setOnClickListener(listener);
            Util.addViewEffect(buttonStatus);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                px * 8, px * 5);
            params1.setMargins(px / 2, 0, 0, 0);
            textviewDoctorName.setLayoutParams(params1);
            textviewDoctorName.setText(item.getPhysicianName());
            textviewDoctorName.setTextColor(Color.BLACK);
            textviewDoctorName.setTextSize(18);
            textviewDoctorName.setGravity(Gravity.CENTER_VERTICAL);
            textviewDoctorName.setOnClickListener(listener);
            Util.addViewEffect(textviewDoctorName);

            // Non-NORMAL sessions lose both listeners, so tapping their dot or name does nothing.
            if (!item.getCondition().equals(Util.DIAG_TYPE.NORMAL.getValue())) {
              buttonStatus.setOnClickListener(null);
              textviewDoctorName.setOnClickListener(null);
            }

            // Each entry adds two views, dot then name, to the row for its period and makes that
            // row and its label visible. Sessions of one period appear in list order.
            if (item.getNoonType()
                .equals(Util.NOON_TYPE.MORNING.getValue())) {
              layoutMorning.addView(buttonStatus);
              layoutMorning.addView(textviewDoctorName);
              buttonMorning.setVisibility(View.VISIBLE);
              scrollMorning.setVisibility(View.VISIBLE);
            } else if (item.getNoonType()
                .equals(Util.NOON_TYPE.AFTERNOON.getValue())) {
              layoutAfternoon.addView(buttonStatus);
              layoutAfternoon.addView(textviewDoctorName);
              buttonAfternoon.setVisibility(View.VISIBLE);
              scrollAfternoon.setVisibility(View.VISIBLE);
            } else if (item.getNoonType()
                .equals(Util.NOON_TYPE.NIGHT.getValue())) {
              layoutNight.addView(buttonStatus);
              layoutNight.addView(textviewDoctorName);
              buttonNight.setVisibility(View.VISIBLE);
              scrollNight.setVisibility(View.VISIBLE);
            }
          }
        }

        // Highlight selected date
        selectedDate = date;
        // Repainting after setting selectedDate moves the highlight, because refreshCalendar
        // resets every session date first and so clears the old one.
        refreshCalendar();
        caldroidFragment.refreshView();
      }

      @Override
      public void onChangeMonth(int month, int year) {
      }
    };

    // Setup Caldroid
    caldroidFragment.setCaldroidListener(caldroidListener);

    // Commit changes
    FragmentTransaction transaction = getSupportFragmentManager()
        .beginTransaction();
    // Each finished load replaces any earlier fragment in the container.
    transaction.replace(R.id.calendar, caldroidFragment);
    // The load may end after the state was saved (screen in the background).
    transaction.commitAllowingStateLoss();
  }

  /**
   * Digits in the drawable names map to periods by the branches below: 1 morning, 2 afternoon, 3
   * night. For example, a date in hasMorning and hasNight but not in hasAfternoon gets show13.
   */
  private void refreshCalendar() {
    for (InsRegCalItem item : insRegDates) {
      Date date = item.getDate();
      // Gray stays only for a date found in none of the three lists.
      int drawable = R.drawable.dot_gray;
      if (hasMorning.contains(date)) { // Morning
        if (hasAfternoon.contains(date)) { // Morning, Afternoon
          if (hasNight.contains(date)) { // Morning, Afternoon, Night
            drawable = R.drawable.show123;
          } else { // Morning, Afternoon
            drawable = R.drawable.show12;
          }
        } else { // Morning
          if (hasNight.contains(date)) { // Morning, Night
            drawable = R.drawable.show13;
          } else { // Morning
            drawable = R.drawable.show1;
          }
        }
      } else { // No morning
        if (hasAfternoon.contains(date)) { // Afternoon
          if (hasNight.contains(date)) { // Afternoon, Night
            drawable = R.drawable.show23;
          } else { // Afternoon
            drawable = R.drawable.show2;
          }
        } else if (hasNight.contains(date)) { // Night
          drawable = R.drawable.show3;
        }
      }
      // A date with several items is painted once per item, each time with the same drawable.
      caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(drawable), date);
      // The selected date gets the select variant of its show drawable, set after the plain one so
      // it wins; a gray date maps to menu_active through the default branch. A tapped date with no
      // sessions is not visited by this loop and gets no highlight.
      if (selectedDate != null && date.equals(selectedDate)) {
        switch (drawable) {
          case R.drawable.show1:
            drawable = R.drawable.select1;
            break;
          case R.drawable.show12:
            drawable = R.drawable.select12;
            break;
          case R.drawable.show123:
            drawable = R.drawable.select123;
            break;
          case R.drawable.show13:
            drawable = R.drawable.select13;
            break;
          case R.drawable.show2:
            drawable = R.drawable.select2;
            break;
          case R.drawable.show23:
            drawable = R.drawable.select23;
            break;
          case R.drawable.show3:
            drawable = R.drawable.select3;
            break;
          default:
            drawable = R.drawable.menu_active;
            break;
        }
        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(drawable),
            selectedDate);
      }
    }
  }

  /**
   * Shown once after each load finishes.
   */
  private void showHintSelectDate() {
    Util.showInfoDialog(context, context.getString(R.string.hintSelectDate),
        null);
  }
}
