/*
 * Holds one drug course as stored by DBHelper and edited through the reminder steps. The
 * constructor fills the stored columns, and the four app sig times, the nested list and the bitmap
 * are filled afterwards. Identity rests only on charge code, times qty and sig new. equals,
 * hashCode and step 2's lookup of the stored sig new all match rows by that key. getEndTimeTS
 * turns the visit date and the day count into the end of the course.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * One prescribed drug course (a row of the DrugUsageRecord table). A record is keyed by charge
 * code, times qty and sig new. The app sigs hold up to four "hour,minute,usage" times. The item
 * travels in intents, so the drug picture is transient.
 */
public class DrugUsageRecordItem implements Serializable {
    /**
     * Fixed because the item is passed as a Serializable intent extra between the reminder
     * screens.
     */
    private static final long serialVersionUID = 1L;

    private String citizen_id;
    private String encounter_num;
    private String charge_code;
    private String visit_date;          // yyyyMMdd
    /**
     * Whole days kept as text. Step 2 stores it back through Integer.parseInt, so input such as 07
     * becomes 7, and getEndTimeTS parses it again.
     */
    private String medication_days;
    private String drug_name;
    private String drug_chinese_name;
    private String drug_strength;
    private String times_qty;
    private String drug_form;
    private String sig_new;
    private String sig_desc;
    private String daily_use;
    private String app_sig;             // 醫院給的服用時間, 例: "0800,2000"
    /**
     * The constructor leaves all four app sigs unset, so each stays null until its setter runs.
     * getTimes skips a null sig and any sig with fewer than three comma parts.
     */
    private String app_sig1;
    private String app_sig2;
    private String app_sig3;
    private String app_sig4;
    private boolean enable_notification;
    // 相同charge code的其它用藥紀錄 (DBHelper.getDrugUsageRecords)
    private List<DrugUsageRecordItem> list = new ArrayList<DrugUsageRecordItem>();
    /**
     * Not serialized, so a copy read from an intent has no picture and screens load it again by
     * charge code.
     */
    private transient Bitmap bitmap;

    public DrugUsageRecordItem(String citizen_id, String encounter_num, String charge_code, String visit_date,
            String medication_days, String drug_name, String drug_chinese_name, String drug_strength,
            String times_qty, String drug_form, String sig_new, String sig_desc, String daily_use,
            String app_sig, boolean enable_notification) {
        this.citizen_id = citizen_id;
        this.encounter_num = encounter_num;
        this.charge_code = charge_code;
        this.visit_date = visit_date;
        this.medication_days = medication_days;
        this.drug_name = drug_name;
        this.drug_chinese_name = drug_chinese_name;
        this.drug_strength = drug_strength;
        this.times_qty = times_qty;
        this.drug_form = drug_form;
        this.sig_new = sig_new;
        this.sig_desc = sig_desc;
        this.daily_use = daily_use;
        this.app_sig = app_sig;
        this.enable_notification = enable_notification;
    }

    public String getCitizenId() {
        return citizen_id;
    }

    public String getEncounterNum() {
        return encounter_num;
    }

    public String getChargeCode() {
        return charge_code;
    }

    public String getVisitDate() {
        return visit_date;
    }

    /**
     * Step 2 writes yyyyMMdd here, the form that getEndTimeTS parses.
     */
    public void setVisitDate(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getMedicationDays() {
        return medication_days;
    }

    public void setMedicationDays(String medication_days) {
        this.medication_days = medication_days;
    }

    public String getDrugName() {
        return drug_name;
    }

    public String getDrugChineseName() {
        return drug_chinese_name;
    }

    public String getDrugStrength() {
        return drug_strength;
    }

    public String getTimesQty() {
        return times_qty;
    }

    public String getDrugForm() {
        return drug_form;
    }

    public String getSigNew() {
        return sig_new;
    }

    /**
     * sig_new is part of the key, so changing it changes equals and hashCode. An item already held
     * in a hash-based set or map is then no longer found there.
     */
    public void setSigNew(String sig_new) {
        this.sig_new = sig_new;
    }

    public String getSigDesc() {
        return sig_desc;
    }

    public void setSigDesc(String sig_desc) {
        this.sig_desc = sig_desc;
    }

    public String getDailyUse() {
        return daily_use;
    }

    public String getAppSig() {
        return app_sig;
    }

    public String getAppSig1() {
        return app_sig1;
    }

    public void setAppSig1(String app_sig1) {
        this.app_sig1 = app_sig1;
    }

    public String getAppSig2() {
        return app_sig2;
    }

    public void setAppSig2(String app_sig2) {
        this.app_sig2 = app_sig2;
    }

    public String getAppSig3() {
        return app_sig3;
    }

    public void setAppSig3(String app_sig3) {
        this.app_sig3 = app_sig3;
    }

    public String getAppSig4() {
        return app_sig4;
    }

    public void setAppSig4(String app_sig4) {
        this.app_sig4 = app_sig4;
    }

    public boolean isEnableNotification() {
        return enable_notification;
    }

    public void setEnableNotification(boolean enable_notification) {
        this.enable_notification = enable_notification;
    }

    /**
     * Returns the list itself, not a copy, so adding to the result changes this item. Step 2
     * copies it before inserting at the front.
     */
    public List<DrugUsageRecordItem> getList() {
        return list;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * End of the course, computed as DBHelper.insertDrugUsageRecord does for a stored row:
     * midnight of the visit day plus medication days plus one day. A visit date that is not
     * yyyyMMdd, or days that are not an integer, give 0, so such a course counts as ended.
     */
    public long getEndTimeTS() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            Calendar calendar = Calendar.getInstance();
            // A null visit date, or one not in yyyyMMdd form, throws here and lands in the catch.
            calendar.setTime(sdf.parse(visit_date));
            // With medication days 7, eight days are added. The result is midnight at the start of
            // the eighth day after the visit day, in the device's time zone.
            calendar.add(Calendar.DATE, Integer.parseInt(medication_days) + 1);
            return calendar.getTimeInMillis();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Equal when charge code, times qty and sig new are equal, the key of the table.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DrugUsageRecordItem)) return false;
        DrugUsageRecordItem other = (DrugUsageRecordItem) o;
        // Citizen id and encounter number are ignored, so the same drug, dose and sig for two
        // patients or visits compare equal. A null field equals only null.
        return Objects.equals(charge_code, other.charge_code)
                && Objects.equals(times_qty, other.times_qty)
                && Objects.equals(sig_new, other.sig_new);
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal items always share a hash.
        return Objects.hash(charge_code, times_qty, sig_new);
    }

    @Override
    public String toString() {
        // Prints only the size of the nested list, so nested items are not expanded.
        return "DrugUsageRecordItem{" +
                "citizen_id='" + citizen_id + '\'' +
                ", encounter_num='" + encounter_num + '\'' +
                ", charge_code='" + charge_code + '\'' +
                ", visit_date='" + visit_date + '\'' +
                ", medication_days='" + medication_days + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", drug_chinese_name='" + drug_chinese_name + '\'' +
                ", drug_strength='" + drug_strength + '\'' +
                ", times_qty='" + times_qty + '\'' +
                ", drug_form='" + drug_form + '\'' +
                ", sig_new='" + sig_new + '\'' +
                ", sig_desc='" + sig_desc + '\'' +
                ", daily_use='" + daily_use + '\'' +
                ", app_sig='" + app_sig + '\'' +
                ", app_sig1='" + app_sig1 + '\'' +
                ", app_sig2='" + app_sig2 + '\'' +
                ", app_sig3='" + app_sig3 + '\'' +
                ", app_sig4='" + app_sig4 + '\'' +
                ", enable_notification=" + enable_notification +
                ", list=" + list.size() +
                '}';
    }
}
