/*
 * Ranges BLE beacons in the background using AltBeacon. onCreate sets scan timing and binds;
 * binding leads to onBeaconServiceConnect, which registers this class as the range notifier and
 * starts ranging; onDestroy undoes all three. On each ranging result the nearest qualifying
 * beacon's minor is matched against the event ids in the "EVENTS" JSON in SharedPreferences. A
 * match posts a notification that opens EventActivity, and the time is recorded so the same minor
 * stays quiet for 30 minutes.
 */
package tw.com.quariren.CHGH.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.joda.time.DateTime;
import org.joda.time.Period;
import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.quariren.CHGH.Activity.EventActivity;
import tw.com.quariren.CHGH.MyApplication;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;
import tw.com.quariren.CHGH.lib.DateHelper;

public class BeaconService extends Service implements BeaconConsumer, RangeNotifier {

    private BeaconManager beaconManager;

    private static final long DEFAULT_SCAN_PERIOD = 1000;
    private static final long DEFAULT_BETWEEN_SCAN_PERIOD = 500;
    /**
     * Background scans last 1 s with no pause between them, so scanning is effectively continuous
     * while in the background.
     */
    private static final long DEFAULT_BACKGROUND_SCAN_PERIOD = 1 * 1000;
    private static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        beaconManager = BeaconManager.getInstanceForApplication(this);
        initBeacon();

        // Ranging cannot start until the bind completes, so it is started in
        // onBeaconServiceConnect, not here.
        beaconManager.bind(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (beaconManager != null) {
            beaconManager.removeRangeNotifier(this);
            try {
                // Uses the same identifier and null ids as the region started in
                // onBeaconServiceConnect so that ranging for it is stopped.
                beaconManager.stopRangingBeaconsInRegion(new Region("tw.com.quariren.chgh.beacon", null, null, null));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            beaconManager.unbind(this);
        }
    }

    private void initBeacon() {

        beaconManager.setBackgroundScanPeriod(DEFAULT_BACKGROUND_SCAN_PERIOD);
        beaconManager.setBackgroundBetweenScanPeriod(DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD);

    }

    @Override
    public void onBeaconServiceConnect() {
        Log.d("CHGH.Beacon", "onBeaconServiceConnect");

        // Null ids act as wildcards, so every beacon in range is reported and filtering is done in
        // code.
        Region region = new Region("tw.com.quariren.chgh.beacon", null, null, null);
        beaconManager.addRangeNotifier(this);

        try {
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {

        Beacon nearBeacon = getNearestBeacon(beacons);

        if (nearBeacon != null) {

            String bluetoothName = nearBeacon.getBluetoothName();

            String uuid = String.valueOf(nearBeacon.getId1());
            String major = String.valueOf(nearBeacon.getId2());
            String minor = String.valueOf(nearBeacon.getId3());
            // A minor fits in 16 bits, so it parses into an int without overflow.
            int minorValue = Integer.parseInt(minor);

            // Repeats the qualify test because getNearestBeacon returns a non-qualifying beacon
            // when none in the batch qualifies.
            if ((bluetoothName != null && bluetoothName.startsWith("CHGH")) || uuid.equals("4bb47a8d-14e5-4cdd-9ba6-dda8d4407b7b")) {

                // A missing record means this minor has never triggered, so it may notify.
                BeaconRecord beaconRecord = MyApplication.beaconMap.get(minor);
                boolean triggered = true;

                if (beaconRecord != null) {
                    Date latestDatetime = beaconRecord.getDatetime();

                    Date now = new Date();
                    Period period = DateHelper.diff(latestDatetime, now);
                    // Whole minutes, truncated. With a last trigger at 10:00, 10:30:59 gives 30
                    // and is suppressed, while 10:31 gives 31 and notifies.
                    long diffMinutes = period.toDurationFrom(new DateTime(latestDatetime)).getStandardMinutes();

                    // Do not notify again for the same beacon within 30 minutes
                    if (diffMinutes <= 30) {
                        triggered = false;
                    }

                }

                if (triggered) {

                        String eventTitle = "";
                        String eventContent = "";

                        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE);
                        // Expected shape is {"events":[{"id":n,"title":"...","content":"..."}]};
                        // with no stored value nothing happens.
                        String eventsRawData = sharedPref.getString("EVENTS", null);

                        if (eventsRawData != null) {

                            try {

                                JSONObject json = new JSONObject(eventsRawData);
                                JSONArray events = json.getJSONArray("events");

                                JSONObject eventItem = null;

                                // Takes the first event whose id equals the beacon's minor.
                                for(int i = 0; i < events.length(); i++){
                                    JSONObject item = events.getJSONObject(i);
                                    int id = item.getInt("id");
                                    if (id == minorValue) {
                                        eventItem = item;
                                        break;
                                    }
                                }

                                // Without a matching event nothing is recorded, so the same beacon
                                // is checked again on every ranging cycle.
                                if (eventItem != null) {
                                    eventTitle = eventItem.getString("title");
                                    eventContent = eventItem.getString("content");

                                    Intent resultIntent = new Intent(getApplicationContext(), EventActivity.class);
                                    resultIntent.putExtra("event_id", minorValue);

                                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

                                    // Builds the back stack from EventActivity's declared parent,
                                    // so Back from the opened event leads to its parent instead of
                                    // closing the task.
                                    stackBuilder.addParentStack(EventActivity.class);
                                    // Adds the Intent to the top of the stack
                                    stackBuilder.addNextIntent(resultIntent);
                                    // Gets a PendingIntent containing the entire back stack
                                    PendingIntent resultPendingIntent =
                                            stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

                                    Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                                    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                                    // The fixed id 1 means each beacon notification replaces the
                                    // one before it.
                                    mNotificationManager.notify(1,
                                        new NotificationCompat.Builder(this, Util.BLE_CHANNEL_ID)
                                                .setSmallIcon(R.drawable.icon)
                                                .setContentTitle(eventTitle)
                                                .setContentText(eventContent)
                                                .setSound(notificationSound)
                                                .setContentIntent(resultPendingIntent)
                                                .setAutoCancel(true)
                                                .build());

                                    // The record is saved only after a notification is posted, and
                                    // its time starts the 30-minute quiet window for this minor.
                                    beaconRecord = new BeaconRecord();
                                    beaconRecord.setBeacon(nearBeacon);
                                    beaconRecord.setDatetime(new Date());

                                    MyApplication.beaconMap.put(minor, beaconRecord);
                                    MyApplication.lastMinorValue = minorValue;
                                }

                            } catch (Exception e) {
                                // Malformed JSON or a missing key on the matched event is caught
                                // here; that notification and record are then skipped.
                                e.printStackTrace();
                            }
                        }
                }
            }
        }
    }

    /**
     * Returns the qualifying beacon with the smallest estimated distance, keeping the earlier one on
     * ties. With none qualifying it returns the last one, which the caller rejects, and it returns
     * null for an empty collection.
     */
    private Beacon getNearestBeacon(Collection<Beacon> beacons) {

        Beacon rtnBeacon = null;

        if (beacons.size() > 0) {
            Iterator<Beacon> iterator = beacons.iterator();
            rtnBeacon = iterator.next();

            while (iterator.hasNext()) {
                Beacon nextBeacon = iterator.next();
                // Replaces the current pick when it fails to qualify, or when the next one
                // qualifies and is closer. Example: A (not qualifying, 1 m), B (qualifying, 3 m),
                // C (qualifying, 2 m) gives A, then B, then C.
                if (!qualifies(rtnBeacon) || (qualifies(nextBeacon) && nextBeacon.getDistance() < rtnBeacon.getDistance())) {
                    rtnBeacon = nextBeacon;
                }
            }
        }
        return rtnBeacon;
    }

    /** A beacon qualifies when it is named CHGH* or carries the fixed UUID. */
    private static boolean qualifies(Beacon beacon) {
        String bluetoothName = beacon.getBluetoothName();
        return (bluetoothName != null && bluetoothName.startsWith("CHGH")) || String.valueOf(beacon.getId1()).equals("4bb47a8d-14e5-4cdd-9ba6-dda8d4407b7b");
    }
}
