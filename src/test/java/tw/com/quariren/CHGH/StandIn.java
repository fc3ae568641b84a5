package tw.com.quariren.CHGH;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import su.elwood.WheelDatePicker;

import tw.com.quariren.CHGH.Storage.DBHelper;

/**
 * Test helper: starts the hospital stand-in (stubs/hospital) once per test JVM on a free local
 * port, points the app at it through the chgh.server property before Util is loaded, and drives
 * screens the way the app itself opens them.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in unless it runs already; returns its base URL. */
    public static synchronized String start() {
        String server = System.getProperty("chgh.server");
        if (server != null) {
            return server;
        }
        try {
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "stubs/hospital/HospitalServer.java", String.valueOf(port))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = out.readLine()) != null; ) {
                if (line.contains("listening")) {
                    break;
                }
            }
            new Thread(() -> {
                try {
                    while (out.readLine() != null) {
                    }
                } catch (Exception ignored) {
                }
            }).start();
            server = "http://127.0.0.1:" + port;
            System.setProperty("chgh.server", server);
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("the hospital stand-in did not start", e);
        }
    }

    /**
     * Starts the stand-in and drops DBHelper's kept instance: it outlives a test's application, so
     * without this one test's rows would show in the next.
     */
    public static void freshStore() throws Exception {
        start();
        Field instance = DBHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The text the stand-in answers at path (e.g. its state, for checks). */
    public static String get(String path) throws Exception {
        try (InputStream in = new URL(start() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background work is real threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts, as the app would, the activity that from asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started from " + from.getClass().getSimpleName());
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with this id in the activity and starts what it asked for. */
    public static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(from);
    }

    /** Types the patient's ID into the form's field idField and sets its birthday wheels. */
    public static void fill(Activity form, int idField, String id, int year, int month, int day) {
        ((EditText) form.findViewById(idField)).setText(id);
        setDate(form, year, month, day);
    }

    /** Sets the screen's date wheels (R.id.datePicker, month 1 to 12). */
    public static void setDate(Activity screen, int year, int month, int day) {
        WheelDatePicker picker = screen.findViewById(R.id.datePicker);
        picker.setYear(year);
        picker.setMonth(month);
        picker.setDay(day);
    }

    /** The texts of the visible text views below view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
