/*
 * Robolectric tests that start the app from its splash screen and check the home screen's entries.
 * The first test touches the splash, waits until it asks to start another activity, takes that
 * activity as MainActivity and checks that the splash is finishing. It then writes the screen's
 * text and a PNG of it, and looks for the nine entry labels. The second test checks that each home
 * button and its matching side-menu entry open the same screen. Each test calls StandIn.start()
 * first.
 */
package tw.com.quariren.CHGH.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.StandIn;

/**
 * Starts the app from its launcher: the splash, a touch, then MainActivity. Also the README's
 * start command: it writes what the screen shows to target/start-screen.txt and a picture of it
 * to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensMainActivityWithItsEntries() throws Exception {
        StandIn.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (10, 10) is sent, and the wait below polls until the splash has
        // started an activity.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        StandIn.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = StandIn.next(splash);
        assertTrue(splash.isFinishing());

        View screen = main.getWindow().getDecorView();
        String texts = StandIn.texts(screen);
        // Files.write replaces an earlier file but fails when target/ does not exist.
        Files.write(Paths.get("target/start-screen.txt"), texts.getBytes(StandardCharsets.UTF_8));
        // Under NATIVE graphics, draw() paints real pixels. A laid-out width or height of zero
        // would make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String entry : new String[] {"看診進度", "網路掛號", "掛號查詢", "用藥查詢", "慢箋預約", "慢箋查詢", "用藥提醒", "我的最愛", "設定"}) {
            assertTrue(entry + " in\n" + texts, texts.contains(entry));
        }
    }

    @Test
    public void eachEntryOfTheHomeScreenAndTheSideMenuOpensItsScreen() {
        StandIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] buttons = {R.id.buttonProgress, R.id.buttonInsReg, R.id.buttonQueryReg, R.id.buttonQueryMed,
                R.id.buttonInsPres, R.id.buttonPres, R.id.buttonMedNotify, R.id.buttonFavorite, R.id.buttonSetting};
        int[] menu = {R.id.layoutProgress, R.id.layoutInsReg, R.id.layoutQueryReg, R.id.layoutQueryMed,
                R.id.layoutInsPres, R.id.layoutPres, R.id.layoutMedNotify, R.id.layoutFavorite, R.id.layoutSetting};
        Class<?>[] screens = {ProgressActivity.class, InsRegActivity.class, QueryRegActivity.class,
                QueryPresActivity.class, InsPresActivity.class, PresActivity.class, MedNotifyActivity.class,
                FavoriteActivity.class, MapActivity.class};
        // Index i pairs a home button, a side-menu entry and the screen both must open, in
        // MainActivity's BUTTON_IDS order.
        for (int i = 0; i < screens.length; i++) {
            assertEquals(screens[i], StandIn.open(main, buttons[i]).getClass());
            main.findViewById(menu[i]).performClick();
            // getNextStartedActivity takes the intent off the shadow's queue, and its component
            // names the screen the menu click asked for.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
