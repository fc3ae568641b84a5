/*
 * Carries one registration record as ten text fields that the constructor sets once and getters
 * read; the class has no setters. The adapter in this document displays only six of them: date,
 * noon type, subject description, physician name, room and serial number.
 */
package tw.com.quariren.CHGH.AdapterItem;

public class QueryRegDetailItem {
    private String patient_id;
    private String patient_name;
    private String date;
    private String noon_type;
    private String subject_id;
    private String subject_desc;
    private String physician_id;
    private String physician_name;
    private String opd_room_num;
    private String opd_serial_num;

    /**
     * All parameters are Strings in field order, so argument order at call sites is the only thing
     * that keeps values in the right fields.
     */
    public QueryRegDetailItem(String patient_id,String patient_name,String date,String noon_type,String subject_id,String subject_desc,String physician_id,String physician_name,String opd_room_num,String opd_serial_num){
        this.patient_id = patient_id;
        this.patient_name = patient_name;
        this.date = date;
        this.noon_type = noon_type;
        this.subject_id = subject_id;
        this.subject_desc = subject_desc;
        this.physician_id = physician_id;
        this.physician_name = physician_name;
        this.opd_room_num = opd_room_num;
        this.opd_serial_num = opd_serial_num;
    }

    public String getPatientId(){
        return patient_id;
    }
    public String getPatientName(){
        return patient_name;
    }
    /**
     * Date and noon type are stored raw; the adapter formats them through Util when it binds a
     * row.
     */
    public String getDate(){
        return date;
    }
    public String getNoonType(){
        return noon_type;
    }
    public String getSubjectId(){
        return subject_id;
    }
    public String getSubjectDesc(){
        return subject_desc;
    }

    public String getPhysicianId(){
        return physician_id;
    }
    public String getPhysicianName(){
        return physician_name;
    }
    public String getOpdRoomNum(){
        return opd_room_num;
    }
    public String getOpdSerialNum(){
        return opd_serial_num;
    }

}
