/*
 * Shows a full-screen splash until Util.SPLASH_TIME passes or the screen is touched, then finishes
 * and opens MainActivity with "FROM" set to "SPLASH". A background thread polls isActive, and
 * onTouchEvent clears it on a touch.
 */
package tw.com.quariren.CHGH.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class SplashActivity extends Activity
{
    /**
     * volatile so that the UI thread's write in onTouchEvent is seen by the polling thread.
     */
    private volatile boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_activity);

        // Start a thread to wait 5 seconds or touch this screen, then start main activity.
        startThread();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            isActive = false;
        }

        return super.onTouchEvent(event);
    }

    private void startThread()
    {
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Waits in 100 ms steps, up to Util.SPLASH_TIME (5000 ms). A touch ends the
                    // wait within one step.
                    while(isActive && (waited < Util.SPLASH_TIME)) {
                        sleep(100);
                        // waited grows only while still active; after a touch, the loop exits on
                        // its next check.
                        if(isActive)
                            waited += 100;
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs in finally, so MainActivity opens both when the wait ends normally and
                    // when the sleep is interrupted.
                    finish();

                    Bundle bundle = new Bundle();
                    bundle.putString("FROM", "SPLASH");

                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, MainActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    interrupt();
                }
            }
        };
        splashThread.start();
    }
}
