/*
 * Holds one dated entry made of session, subject, physician, room and condition strings. The
 * yyyyMMdd date string is kept exactly as given and is also parsed into a Date, while every other
 * field is trimmed before it is stored. toString builds a one-line summary and runs the noon type
 * through Util.getNoonTypeStr.
 */
package tw.com.quariren.CHGH.AdapterItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tw.com.quariren.CHGH.Util;

public class InsRegCalItem {
    private Date date;
    private String dateStr;
    private String noon_type;
    private String subject_id;
    private String subject_desc;
    private String physician_id;
    private String physician_name;
    private String opd_room_num;
    private String condition;

    public InsRegCalItem(String dateStr, String noon_type, String subject_id, String subject_desc, String physician_id, String physician_name, String opd_room_num, String condition) {
        // If parsing fails, the stack trace is printed and date falls back to the time of
        // construction, so getDate gives no sign of a bad input. Parsing uses the default locale
        // and time zone, which yields midnight of that day.
        Date theDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        try {
            theDate = dateFormatter.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.date = theDate;
        this.dateStr = dateStr;
        // Every string argument other than dateStr is trimmed, so each must be non-null or the
        // constructor throws NullPointerException.
        this.noon_type = noon_type.trim();
        this.subject_id = subject_id.trim();
        this.subject_desc = subject_desc.trim();
        this.physician_id = physician_id.trim();
        this.physician_name = physician_name.trim();
        this.opd_room_num = opd_room_num.trim();
        this.condition = condition.trim();
    }

    public Date getDate() {
        return this.date;
    }

    public String getDateStr() {
        return this.dateStr;
    }

    public String getNoonType() {
        return this.noon_type;
    }

    public String getSubjectId() {
        return this.subject_id;
    }

    public String getSubjectDesc() {
        return this.subject_desc;
    }

    public String getPhysicianId() {
        return this.physician_id;
    }

    public String getPhysicianName() {
        return this.physician_name;
    }

    public String getOpdRoomNum() {
        return this.opd_room_num;
    }

    public String getCondition() {
        return this.condition;
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        // The result is the Date's toString, a space and the noon text, then a full-width colon,
        // then subject_id=subject_desc, physician_id=physician_name, OPD=room and cond=condition,
        // joined by underscores.
        result.append(date.toString() + " " + Util.getNoonTypeStr(noon_type));
        result.append("：");
        result.append(subject_id + "=" + subject_desc);
        result.append("_");
        result.append(physician_id + "=" + physician_name);
        result.append("_");
        result.append("OPD=" + opd_room_num);
        result.append("_");
        result.append("cond=" + condition);
        return result.toString();
    }

}
