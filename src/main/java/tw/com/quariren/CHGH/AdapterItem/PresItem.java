/*
 * Holds one chronic prescription as seven plain String fields, each with a getter and a setter.
 * Nothing is parsed or checked here, so dates, counts and the noon type stay exactly as they were
 * set.
 */
package tw.com.quariren.CHGH.AdapterItem;

/**
 * One chronic prescription. Dates are yyyyMMdd text as the web service sends them.
 */
public class PresItem {
    private String visit_date;
    /**
     * Because the range ends are kept as raw text, nothing here checks that start_days comes
     * before end_days or that either one is a well-formed date.
     */
    private String start_days;      // 可領藥區間起
    private String end_days;        // 可領藥區間迄
    private String physician_id;
    private String physician_name;
    private String chronic_times;   // 慢箋次數
    private String noon_type;

    public String getVisit_date() {
        return visit_date;
    }

    public void setVisit_date(String visit_date) {
        this.visit_date = visit_date;
    }

    public String getStart_days() {
        return start_days;
    }

    public void setStart_days(String start_days) {
        this.start_days = start_days;
    }

    public String getEnd_days() {
        return end_days;
    }

    public void setEnd_days(String end_days) {
        this.end_days = end_days;
    }

    public String getPhysician_id() {
        return physician_id;
    }

    public void setPhysician_id(String physician_id) {
        this.physician_id = physician_id;
    }

    public String getPhysician_name() {
        return physician_name;
    }

    public void setPhysician_name(String physician_name) {
        this.physician_name = physician_name;
    }

    public String getChronic_times() {
        return chronic_times;
    }

    public void setChronic_times(String chronic_times) {
        this.chronic_times = chronic_times;
    }

    public String getNoon_type() {
        return noon_type;
    }

    public void setNoon_type(String noon_type) {
        this.noon_type = noon_type;
    }
}
