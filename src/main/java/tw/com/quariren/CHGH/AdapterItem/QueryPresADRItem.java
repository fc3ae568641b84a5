/*
 * Holds one adverse-reaction record for a patient: the date, drug names, a drug id used to look up
 * the picture, the reaction text and the generic name. The date is the only field that can change
 * after construction. Records sort by date, newest first, through a plain string comparison.
 */
package tw.com.quariren.CHGH.AdapterItem;

import android.support.annotation.NonNull;

public class QueryPresADRItem implements Comparable<QueryPresADRItem> {
    private String patient_id;        //病歷號
    private String patient_name;
    private String date;
    private String drug_name;
    private String chinese_control_drug_name;   //藥品名
    private String drug_id;     // 用來取的藥品圖片的key
    private String adr_desc;    // ADR描述
    private String drug_generic_name;   // 成分
    private String citizen_id;

    public QueryPresADRItem(String patient_id, String patient_name, String date, String drug_name, String chinese_control_drug_name, String drug_id
            , String adr_desc, String drug_generic_name, String citizen_id) {
        this.patient_id = patient_id;
        this.patient_name = patient_name;
        this.date = date;
        this.drug_name = drug_name;
        this.chinese_control_drug_name = chinese_control_drug_name;
        this.drug_id = drug_id;
        this.adr_desc = adr_desc;
        this.drug_generic_name = drug_generic_name;
        this.citizen_id = citizen_id;
    }

    public String getPatientId() {
        return patient_id;
    }

    public String getPatientName() {
        return patient_name;
    }

    public String getDate() {
        return date;
    }

    /**
     * This is the only setter, so the date is the only field that can change after construction.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDrugName() {
        return drug_name;
    }

    public String getChineseControlDrugName() {
        return chinese_control_drug_name;
    }

    public String getDrugId() {
        return drug_id;
    }

    public String getAdrDesc() {
        return adr_desc;
    }

    public String getDrugGenericName() {
        return drug_generic_name;
    }

    public String getCitizenId() {
        return citizen_id;
    }

    /**
     * Used by sorting to put later dates first.
     */
    @Override
    public int compareTo(@NonNull QueryPresADRItem adrItem) {
        // Negating the string comparison gives newest-first order only when dates are fixed-width
        // strings with the year first, so that string order matches time order. A null date on
        // either side throws NullPointerException.
        return -getDate().compareTo(adrItem.getDate());//降冪
    }

    @Override
    public String toString() {
        // Lists all nine fields, starting with adr_desc rather than in declaration order.
        return "QueryPresADRItem{" +
                "adr_desc='" + adr_desc + '\'' +
                ", patient_id='" + patient_id + '\'' +
                ", patient_name='" + patient_name + '\'' +
                ", date='" + date + '\'' +
                ", drug_name='" + drug_name + '\'' +
                ", chinese_control_drug_name='" + chinese_control_drug_name + '\'' +
                ", drug_id='" + drug_id + '\'' +
                ", drug_generic_name='" + drug_generic_name + '\'' +
                ", citizen_id='" + citizen_id + '\'' +
                '}';
    }
}
