/*
 * Holds one visit record, with its date, subject, physician, encounter number, patient name and
 * subject description. The values are set once in the constructor and read through getters.
 */
package tw.com.quariren.CHGH.AdapterItem;

public class QueryPresDetailItem {

    /**
     * Read by both detail adapters. QueryPresDetailAdapter slices it as digit positions 0-3, 4-5
     * and 6-7.
     */
    private String visit_date;
    private String subject_id;
    private String physician_id;
    private String encounter_num;
    private String patient_name;
    private String subject_desc;

    public QueryPresDetailItem(String visit_date, String subject_id, String physician_id
            , String encounter_num, String patient_name, String subject_desc) {
        this.visit_date = visit_date;
        this.subject_id = subject_id;
        this.physician_id = physician_id;
        this.encounter_num = encounter_num;
        this.patient_name = patient_name;
        this.subject_desc = subject_desc;
    }

    public String getVisitDate() {
        return visit_date;
    }

    public String getSubjectId() {
        return subject_id;
    }

    public String getPhysicianId() {
        return physician_id;
    }

    public String getEncounterNum() {
        return encounter_num;
    }

    public String getPatientName() {
        return patient_name;
    }

    public String getSubjectDesc() {
        return subject_desc;
    }

}
