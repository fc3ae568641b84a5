/*
 * Carries one planned dose between DBHelper, the list adapter, the alarm and the answer screen. It
 * is built once with every stored column. Afterwards only the actual time, the app sig text, the
 * usage status and the bitmap can change. The answer screen sets the actual time and the status
 * before handing the item back to DBHelper.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One planned dose (a row of the DrugNotification table). Times are epoch milliseconds. The usage
 * status is 0 (not yet answered), 1 (taken) or 2 (skipped). The item travels in intents, so the
 * drug picture is transient and is lost on the way.
 */
public class DrugNotificationItem implements Serializable {
    /**
     * Fixed so that an item written into an intent extra is read back by the same class without a
     * version mismatch.
     */
    private static final long serialVersionUID = 1L;

    private String citizen_id;
    private String encounter_num;
    private String charge_code;
    private String drug_name;
    private String drug_chinese_name;
    private String drug_strength;
    private String times_qty;
    private String drug_form;
    private String sig_new;
    private String sig_desc;
    private String daily_use;
    /**
     * The time the dose is due. The list shows it as HH:mm in the device's time zone.
     */
    private long planned_datetime;
    /**
     * The time the dose was taken. A skipped dose stores 0 here.
     */
    private long actual_datetime;
    private String my_app_sig;      // "hour,minute,usage"; the alarm replaces it by its message
    private int usage_status;
    /**
     * Null after the item is read back from an intent, and the list then hides the picture.
     */
    private transient Bitmap bitmap;

    /**
     * Takes every stored column. The bitmap is left null until setBitmap is called.
     */
    public DrugNotificationItem(String citizen_id, String encounter_num, String charge_code, String drug_name,
            String drug_chinese_name, String drug_strength, String times_qty, String drug_form, String sig_new,
            String sig_desc, String daily_use, long planned_datetime, long actual_datetime, String my_app_sig,
            int usage_status) {
        this.citizen_id = citizen_id;
        this.encounter_num = encounter_num;
        this.charge_code = charge_code;
        this.drug_name = drug_name;
        this.drug_chinese_name = drug_chinese_name;
        this.drug_strength = drug_strength;
        this.times_qty = times_qty;
        this.drug_form = drug_form;
        this.sig_new = sig_new;
        this.sig_desc = sig_desc;
        this.daily_use = daily_use;
        this.planned_datetime = planned_datetime;
        this.actual_datetime = actual_datetime;
        this.my_app_sig = my_app_sig;
        this.usage_status = usage_status;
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

    public String getSigDesc() {
        return sig_desc;
    }

    public String getDailyUse() {
        return daily_use;
    }

    public long getPlannedDatetime() {
        return planned_datetime;
    }

    public long getActualDatetime() {
        return actual_datetime;
    }

    public void setActualDatetime(long actual_datetime) {
        this.actual_datetime = actual_datetime;
    }

    public String getMyAppSig() {
        return my_app_sig;
    }

    /**
     * The alarm may replace the time triple here with its message. Readers that split on commas,
     * such as the list adapter, fall back to times qty when fewer than three parts come out.
     */
    public void setMyAppSig(String my_app_sig) {
        this.my_app_sig = my_app_sig;
    }

    public int getUsageStatus() {
        return usage_status;
    }

    public void setUsageStatus(int usage_status) {
        this.usage_status = usage_status;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        // The bitmap is left out, so the text is the same whether or not a picture is attached.
        return "DrugNotificationItem{" +
                "citizen_id='" + citizen_id + '\'' +
                ", encounter_num='" + encounter_num + '\'' +
                ", charge_code='" + charge_code + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", drug_chinese_name='" + drug_chinese_name + '\'' +
                ", drug_strength='" + drug_strength + '\'' +
                ", times_qty='" + times_qty + '\'' +
                ", drug_form='" + drug_form + '\'' +
                ", sig_new='" + sig_new + '\'' +
                ", sig_desc='" + sig_desc + '\'' +
                ", daily_use='" + daily_use + '\'' +
                ", planned_datetime=" + planned_datetime +
                ", actual_datetime=" + actual_datetime +
                ", my_app_sig='" + my_app_sig + '\'' +
                ", usage_status=" + usage_status +
                '}';
    }
}
