/*
 * Declares a context and a registration id, but the constructor sets neither.
 */
package tw.com.quariren.CHGH.GCM;

import android.content.Context;

public class GCMRegistration {
	private Context context;
	private String regId;

    public GCMRegistration(Context cxt) {
    }
}
