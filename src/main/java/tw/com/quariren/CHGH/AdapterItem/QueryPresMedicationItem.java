/*
 * Holds one prescribed medication as twelve text fields, which the constructor fills once and one
 * getter per field reads back; toString prints every field. Every value stays a String, including
 * quantities and day counts, so any caller that needs a number has to parse it.
 */
package tw.com.quariren.CHGH.AdapterItem;

public class QueryPresMedicationItem {
    String charge_code; //藥名代碼
    String drug_name; //西藥名
    String chinese_control_drug_name; //中藥名
    String drug_strength; //全藥量別
    String times_qty; //給藥量
    String drug_form; //製劑別 EX:Tablet錠/Capsule囊
    String medication_days; //給藥天數
    String sig_new; //服藥頻度
    String chinese_dsc; //特殊用藥說明
    String daily_use; //一日劑量
    String app_sig; //APP說明
    String sig_timing; //服用時間

    /**
     * All twelve parameters are Strings in the same order as the fields, so swapping two arguments
     * still compiles and silently puts values in the wrong fields; keep call sites in exactly this
     * order.
     */
    public QueryPresMedicationItem(String charge_code, String drug_name, String chinese_control_drug_name, String drug_strength, String times_qty, String drug_form, String medication_days, String sig_new, String chinese_dsc, String daily_use, String app_sig, String sig_timing) {
        this.charge_code = charge_code;
        this.drug_name = drug_name;
        this.chinese_control_drug_name = chinese_control_drug_name;
        this.drug_strength = drug_strength;
        this.times_qty = times_qty;
        this.drug_form = drug_form;
        this.medication_days = medication_days;
        this.sig_new = sig_new;
        this.chinese_dsc = chinese_dsc;
        this.daily_use = daily_use;
        this.app_sig = app_sig;
        this.sig_timing = sig_timing;
    }

    /**
     * Getters use camelCase names for the snake_case fields and return the stored reference as it
     * is, null included.
     */
    public String getChargeCode() {
        return charge_code;
    }

    public String getDrugName() {
        return drug_name;
    }

    public String getChineseControlDrugName() {
        return chinese_control_drug_name;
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

    public String getMedicationDays() {
        return medication_days;
    }

    public String getSigNew() {
        return sig_new;
    }

    public String getChineseDsc() {
        return chinese_dsc;
    }

    public String getDailyUse() {
        return daily_use;
    }

    public String getAppSig() {
        return app_sig;
    }
    /**
     * The class has no setters, so a value can change after construction only through direct field
     * access from the same package.
     */
    public String getSigTiming() {
        return sig_timing;
    }

    /**
     * Fields are printed in declaration order, each in single quotes; a null field appears as the
     * text null.
     */
    @Override
    public String toString() {
        return "QueryPresMedicationItem{" +
                "charge_code='" + charge_code + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", chinese_control_drug_name='" + chinese_control_drug_name + '\'' +
                ", drug_strength='" + drug_strength + '\'' +
                ", times_qty='" + times_qty + '\'' +
                ", drug_form='" + drug_form + '\'' +
                ", medication_days='" + medication_days + '\'' +
                ", sig_new='" + sig_new + '\'' +
                ", chinese_dsc='" + chinese_dsc + '\'' +
                ", daily_use='" + daily_use + '\'' +
                ", app_sig='" + app_sig + '\'' +
                ", sig_timing='" + sig_timing + '\'' +
                '}';
    }
}
