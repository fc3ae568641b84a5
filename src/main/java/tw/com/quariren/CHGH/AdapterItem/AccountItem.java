package tw.com.quariren.CHGH.AdapterItem;

/**
 * One saved account (a row of the PATIENT table). The birthday is kept as "yyyy/M/d" text.
 */
public class AccountItem {
    private String id;
    private String name;
    private String cid;         // 身分證字號
    private String pid;         // 病歷號
    private String birthday;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
