/*
 * Stores the app's login, patient, push-registration and notification settings in one private
 * SharedPreferences file named after the app_name string resource. Every public method opens that
 * file through getSharedPreference and reads or writes a single key. The exceptions are the
 * registration pair, which also tracks the app's versionCode, and isAutoLogin, which combines
 * three stored values. Readers return a default (empty string, false or 0) when a key has never
 * been written. Writes use commit, which blocks until the value is saved, except
 * setRegistrationId, which uses apply and saves in the background.
 */
package tw.com.quariren.CHGH.Storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import tw.com.quariren.CHGH.R;
import tw.com.quariren.CHGH.Util;

public class SPUtil {

    private static final String PROPERTY_USE_NOTIFICATION = "useNotification2";
    private static final String PROPERTY_REG_ID = "registration_id2";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String PROPERTY_LOGIN_DATE = "login_date";
    private static final String PROPERTY_PATIENT_ID = "patient_id";
    private static final String PROPERTY_PATIENT_NAME = "patient_name";
    private static final String PROPERTY_PATIENT_BDAY = "patient_birthday";
    private static final String PROPERTY_SECURITY_ID = "security_id";
    private static final String PROPERTY_ALARM_COUNT = "alarm_count";
    private static final String AGREEMENT_SHOWN = "agreement_shown";

    private static SharedPreferences getSharedPreference(Context context) {
        // The file name comes from a string resource, so changing app_name in the resources would
        // point every method at a new, empty preference file.
        return context.getSharedPreferences(context.getString(R.string.app_name),
                Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed package's versionCode. Looking up the app's own package name is
     * expected to succeed, and a NameNotFoundException is rethrown unchecked so callers need no
     * handling.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns the stored registration ID only if it was saved under the current versionCode;
     * otherwise it returns "" so the caller treats the app as unregistered.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreference(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.length() == 0) {
            if (Util.DEBUG) {
                Log.d(Util.TAG, "Registration not found.");
            }
            return "";
        }
        // Check if app was updated; if so, the stored registration ID
        // is discarded.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            if (Util.DEBUG) {
                Log.d(Util.TAG, "App version changed or registration expired.");
            }
            return "";
        }
        return registrationId;
    }

    /**
     * Writes the ID and the current versionCode through one editor, so both keys are saved
     * together and getRegistrationId can compare them later.
     */
    public static void setRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getSharedPreference(context);
        int appVersion = getAppVersion(context);
        if (Util.DEBUG) {
            Log.d(Util.TAG, "Saving regId on app version " + appVersion);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

    public static boolean getUseNotification(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getBoolean(PROPERTY_USE_NOTIFICATION, false);
    }

    public static void setUseNotification(Context context, boolean useNotification) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putBoolean(PROPERTY_USE_NOTIFICATION, useNotification).commit();
    }

    public static long getLoginTimestamp(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getLong(PROPERTY_LOGIN_DATE, 0);
    }

    public static void setLoginTimestamp(Context context, long loginDate) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putLong(PROPERTY_LOGIN_DATE, loginDate).commit();
    }

    public static String getSecurityId(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getString(PROPERTY_SECURITY_ID, "");
    }

    public static void setSecurityId(Context context, String securityId) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putString(PROPERTY_SECURITY_ID, securityId).commit();
    }

    public static String getPatientId(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getString(PROPERTY_PATIENT_ID, "");
    }

    public static void setPatientId(Context context, String patientId) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putString(PROPERTY_PATIENT_ID, patientId).commit();
    }

    public static String getPatientName(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getString(PROPERTY_PATIENT_NAME, "");
    }

    public static void setPatientName(Context context, String name) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putString(PROPERTY_PATIENT_NAME, name).commit();
    }

    public static String getBirthday(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getString(PROPERTY_PATIENT_BDAY, "");
    }

    public static void setBirthday(Context context, String birthday) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putString(PROPERTY_PATIENT_BDAY, birthday).commit();
    }

    /**
     * True only when both the patient ID and the security ID are non-empty and the last login was
     * less than 30 days ago.
     */
    public static boolean isAutoLogin(Context context) {
        if (getPatientId(context).length() > 0
                && getSecurityId(context).length() > 0) {
            // Both times are truncated from milliseconds to whole seconds before they are
            // compared. A login timestamp that was never set stays 0, so the difference is huge
            // and the check fails.
            long loginTimestamp = getLoginTimestamp(context) / 1000;
            long currentTimestamp = System.currentTimeMillis() / 1000;
            // 30 × 24 × 60 × 60 = 2,592,000 seconds. A login 29 days ago gives 2,505,600 and
            // passes, while exactly 30 days fails because the comparison is strict.
            if (currentTimestamp - loginTimestamp < 30L * 24L * 60L * 60L) {
                return true;
            }
        }
        return false;
    }

    public static boolean isDrugNotificationAgreementShown(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getBoolean(AGREEMENT_SHOWN, false);
    }

    public static void setDrugNotificationAgreementShown(Context context, boolean shown) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putBoolean(AGREEMENT_SHOWN, shown).commit();
    }

    /**
     * A plain counter persisted under its own key; it reads as 0 until setAlarmCount writes a
     * value.
     */
    public static int getAlarmCount(Context context) {
        SharedPreferences prefs = getSharedPreference(context);
        return prefs.getInt(PROPERTY_ALARM_COUNT, 0);
    }

    public static void setAlarmCount(Context context, int alarmCount) {
        SharedPreferences prefs = getSharedPreference(context);
        prefs.edit().putInt(PROPERTY_ALARM_COUNT, alarmCount).commit();
    }
}
