/*
 * Robolectric tests of the events features, each driven through real activities and services.
 * eventList builds MainActivity and waits until its events sit under EVENTS in the preferences
 * file named by app_name. It then walks from Setting to the event list, so a test starts on a
 * filled screen. Other tests check which services MainActivity starts with and without Bluetooth,
 * the push switch stored through SPUtil, and BeaconService's ranged region over create and
 * destroy. The last test checks the notification throttle, which depends on the static
 * MyApplication.beaconMap being cleared first.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tw.com.quariren.CHGH.MyApplication;
import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Service.AlarmService;
import tw.com.quariren.CHGH.Service.BeaconService;
import tw.com.quariren.CHGH.StandIn;
import tw.com.quariren.CHGH.Storage.SPUtil;

/** Events loaded at start, their list and page, the push switch, beacon notifications. */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {

    /** Starts MainActivity, waits for the events it stores and opens the events screen. */
    private static EventListActivity eventList() {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences sp = main.getSharedPreferences(main.getString(R.string.app_name), Context.MODE_PRIVATE);
        // The list is opened only once EVENTS is non-null, so the tests that follow read the
        // stored events instead of racing their load.
        StandIn.waitFor(() -> sp.getString("EVENTS", null) != null);
        // Two hops: the inner open reaches the screen behind buttonSetting, and its
        // buttonEventList opens the list that is returned.
        return StandIn.open(StandIn.open(main, R.id.buttonSetting), R.id.buttonEventList);
    }

    @Test
    public void startStoresEventsWhichListAndOpenTheirPage() throws Exception {
        EventListActivity list = eventList();
        ListView listView = list.findViewById(R.id.listEvent);
        // Exactly two children means both stored events are laid out; the joined row text is
        // passed as the assertion message, so a failure shows what was listed.
        StandIn.waitFor(() -> listView.getChildCount() == 2);
        String texts = StandIn.texts(listView);
        assertTrue(texts, texts.contains("流感疫苗開打") && texts.contains("健康講座"));

        // Position 1 is the second row; its page must show the 健康講座 title and a link whose URL
        // ends in the questionnaire page.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        EventActivity event = StandIn.next(list);
        assertEquals("健康講座", ((TextView) event.findViewById(R.id.textTitle)).getText().toString());
        TextView link = event.findViewById(R.id.textLink);
        assertEquals("點選連結", link.getText().toString());
        assertTrue(link.getUrls()[0].getURL().endsWith("/questionnaire.html"));
    }

    @Test
    public void startRangesBeaconsOnlyWhereTheDeviceHasBluetooth() {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without the Bluetooth feature, AlarmService is the first started service, and the null
        // that follows proves nothing else was started.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(app).getNextStartedService();
        assertEquals(BeaconService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushSwitchFlipsTheStoredSetting() {
        EventListActivity list = eventList();
        assertFalse(SPUtil.getUseNotification(list));
        list.findViewById(R.id.imageUseNotification).performClick();
        assertTrue(SPUtil.getUseNotification(list));
        list.findViewById(R.id.imageUseNotification).performClick();
        assertFalse(SPUtil.getUseNotification(list));
    }

    @Test
    public void beaconServiceMakesItsManagerAtCreateAndLetsItGoAtDestroy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // A fresh process has made no manager yet.
        Field made = BeaconManager.class.getDeclaredField("sInstance");
        // BeaconManager keeps its singleton in the static sInstance across tests in one JVM;
        // clearing it makes the service's create build a new manager, so the region count reflects
        // this service alone.
        made.setAccessible(true);
        made.set(null, null);
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class).create();
        // getInstanceForApplication returns the manager the service made, so its ranged regions
        // are those the service registered: one after create, none after destroy.
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        assertEquals(1, manager.getRangedRegions().size());
        service.destroy();
        assertTrue(manager.getRangedRegions().isEmpty());
    }

    @Test
    public void qualifyingBeaconPostsItsEventOnceIn30Minutes() {
        EventListActivity list = eventList();
        BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
        NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
        // beaconMap is static, so it is cleared to drop beacon times that an earlier test in the
        // same process may have left.
        MyApplication.beaconMap.clear();

        // Neither named CHGH... nor carrying the hospital's UUID; as near as the CHGH one below.
        Beacon other = new Beacon.Builder().setBluetoothName("Other")
                .setId1("11111111-2222-3333-4444-555555555555").setId2("1").setId3("1").build();
        service.didRangeBeaconsInRegion(Arrays.asList(other), null);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        Beacon chgh = new Beacon.Builder().setBluetoothName("CHGH-B2")
                .setId1("11111111-2222-3333-4444-555555555555").setId2("1").setId3("2").build();
        // With both beacons in range, only CHGH-B2 posts; its notification names event 2, and the
        // tap intent carries event_id 2.
        service.didRangeBeaconsInRegion(Arrays.asList(other, chgh), null);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("健康講座", shadowOf(posted.get(0)).getContentTitle().toString());
        // The last saved intent is the one a tap delivers; any earlier ones sit beneath it.
        Intent[] tap = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(2, tap[tap.length - 1].getIntExtra("event_id", -1));

        nm.cancelAll();
        // After cancelAll, ranging right after the first post stays silent, and so does ranging
        // with the stored time moved 29 minutes back, since 29 is under the 30-minute gap.
        service.didRangeBeaconsInRegion(Arrays.asList(chgh), null);
        // The entry under key "2" holds the time the test rewinds to simulate elapsed minutes
        // without waiting.
        MyApplication.beaconMap.get("2").setDatetime(new Date(System.currentTimeMillis() - 29 * 60000));
        service.didRangeBeaconsInRegion(Arrays.asList(chgh), null);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());

        // An hour and ten minutes later: its minutes field alone (10) would hold it back.
        MyApplication.beaconMap.get("2").setDatetime(new Date(System.currentTimeMillis() - 70 * 60000));
        service.didRangeBeaconsInRegion(Arrays.asList(chgh), null);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
