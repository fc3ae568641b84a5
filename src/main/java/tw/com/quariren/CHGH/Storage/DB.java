/*
 * Holds the table and column names of the app's SQLite database, plus its file name and schema
 * version, as constants with no behavior. Extending BaseColumns brings the standard _ID and _COUNT
 * column names into the same namespace, so any code that uses DB sees all the names together.
 * Constants are grouped by table: each TABLE_ name is followed by the columns that belong to it.
 */
package tw.com.quariren.CHGH.Storage;

import android.provider.BaseColumns;

public interface DB extends BaseColumns {

    /**
     * Every field of an interface is implicitly public, static and final, so the fields below that
     * omit those modifiers are just as visible as these two.
     */
    public static final String DB_NAME = "CHGH.sqlite";

    public static final int DB_VERSION = 7;

    static final String TABLE_NOTIFY = "Notify";
    static final String NOTIFY_DOCTOR = "doctor";
    static final String NOTIFY_DEPT = "dept";
    static final String NOTIFY_ROOM_NUM = "room_num";
    static final String NOTIFY_REG_NUM = "reg_num";
    static final String NOTIFY_BEFORE_NUM = "before_num";
    static final String NOTIFY_DATE = "date";
    static final String NOTIFY_SESSION = "session";

    static final String TABLE_DOCTOR = "Doctor";
    static final String DOCTOR_ID = "doctorId";
    static final String DOCTOR_NAME = "doctorName";
    static final String DOCTOR_DESC = "doctorDesc";

    static final String TABLE_FAV_ITEM = "FAV_ITEM";
    static final String FAV_ITEM_ID = "ITEM_ID";
    static final String FAV_ITEM_NAME = "ITEM_NAME";
    static final String FAV_ITEM_DESC = "ITEM_DESC";
    static final String FAV_ITEM_TYPE = "ITEM_TYPE";

    static final String TABLE_ADR = "ADR";
    static final String ADR_DRUG_NAME = "drug_name";
    static final String ADR_DRUG_GENERIC_NAME = "drug_generic_name";
    static final String ADR_CHINESE_CONTROL_DRUG_NAME = "chinese_control_drug_name";
    static final String ADR_DRUG_ID = "drug_id";
    static final String ADR_ADR_DESC = "adr_desc";
    /**
     * Several column names repeat across tables: "date" appears here and in Notify, "drug_id" in
     * ADR and DrugPic, and "drug_name" in ADR and DrugNotification. They are distinct columns only
     * because they sit in different tables.
     */
    static final String ADR_DATE = "date";

    /**
     * The constant is named ACCOUNT, but the table it names is PATIENT, so SQL built from it
     * refers to PATIENT.
     */
    static final String TABLE_ACCOUNT = "PATIENT";
    static final String ACCOUNT_CID = "CID";
    static final String ACCOUNT_PID = "PID";
    static final String ACCOUNT_NAME = "NAME";
    static final String ACCOUNT_BIRTHDAY = "BIRTHDAY";

    static final String TABLE_DRUG_PIC = "DrugPic";
    static final String DRUG_ID = "drug_id";
    static final String DRUG_BLOB = "drug_blob";

    static final String TABLE_DRUG_NOTIFICATION = "DrugNotification";
    static final String DRUG_DRUG_NAME = "drug_name";
    static final String DRUG_DRUG_CHINESE_NAME = "drug_chinese_name";
    /**
     * These are listed with the DrugNotification columns, but PATIENT_ID, PATIENT_NAME and
     * CITIZEN_ID carry no DRUG_ prefix; they are grouped only by their position in this file.
     */
    static final String PATIENT_ID = "patient_id";
    static final String PATIENT_NAME = "patient_name";
    static final String DRUG_ENABLE_NOTIFICATION = "enable_notification";
    static final String DRUG_MEDICATION_DAYS = "medication_days";
    static final String DRUG_TIMES_QTY = "times_qty";
    static final String DRUG_APP_SIG = "app_sig";
    static final String DRUG_DAILY_USE = "daily_use";
    static final String DRUG_CHARGE_CODE = "charge_code";
    static final String DRUG_ENCOUNTER_NUM = "encounter_num";
    static final String DRUG_VISIT_DATE = "visit_date";
    static final String DRUG_SIG_NEW = "sig_new";
    static final String DRUG_SIG_DESC = "sig_desc";
    static final String CITIZEN_ID = "citizen_id";
    static final String DRUG_APP_SIG1 = "app_sig1";
    static final String DRUG_APP_SIG2 = "app_sig2";
    static final String DRUG_APP_SIG3 = "app_sig3";
    static final String DRUG_APP_SIG4 = "app_sig4";
    static final String DRUG_DRUG_FORM = "drug_form";
    static final String DRUG_DRUG_STRENGTH = "drug_strength";

    static final String TABLE_DRUG_USAGE_RECORD = "DrugUsageRecord";
    /**
     * The DN_ prefixed names follow TABLE_DRUG_USAGE_RECORD and belong to that table.
     */
    static final String DN_PLANNED_DATETIME = "planned_datetime";
    static final String DN_ACTUAL_DATETIME = "actual_datetime";
    static final String DN_USAGE_STATUS = "usage_status";
    static final String DN_MY_APP_SIG = "my_app_sig";
}
