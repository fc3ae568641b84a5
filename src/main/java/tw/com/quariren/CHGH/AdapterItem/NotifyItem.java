/*
 * Carries one notification row of seven strings: date, session, department, doctor, room number,
 * registration number and before_num. All are set once in the constructor and read through
 * getters, and toString joins them as comma-separated text.
 */
package tw.com.quariren.CHGH.AdapterItem;

public class NotifyItem {
    private String date;
    private String session;
    private String dept;
    private String doctor;
    private String room_num;
    private String reg_num;
    private String before_num;

    public NotifyItem(String date, String session, String dept, String doctor, String room_num, String reg_num, String before_num) {
        this.date = date;
        this.session = session;
        this.dept = dept;
        this.doctor = doctor;
        this.room_num = room_num;
        this.reg_num = reg_num;
        this.before_num = before_num;
    }

    public String getDate() { return this.date; }

    public String getSession() { return this.session; }

    public String getDept() { return this.dept; }

    public String getDoctor() { return this.doctor; }

    public String getRoomNum() { return this.room_num; }

    public String getRegNum() { return this.reg_num; }

    public String getBeforeNum() { return this.before_num; }

    /**
     * Fields appear in constructor order, with a comma between each and none after the last. A
     * null field prints as the text null, and commas inside values are not escaped.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.date).append(",");
        sb.append(this.session).append(",");
        sb.append(this.dept).append(",");
        sb.append(this.doctor).append(",");
        sb.append(this.room_num).append(",");
        sb.append(this.reg_num).append(",");
        sb.append(this.before_num);
        return sb.toString();
    }
}
