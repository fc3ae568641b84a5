/*
 * Pairs an id and a display name with an action type that is limited to SUBJECT or DOCTOR.
 */
package tw.com.quariren.CHGH.AdapterItem;

import tw.com.quariren.CHGH.Util;

public class InsRegItem {
    private Util.ACTION_TYPE type;
    private String id;
    private String name;

    public InsRegItem (Util.ACTION_TYPE type, String id, String name) {
        // Any other type, null included, is stored as SUBJECT, so getType never returns a third
        // value.
        if (type == Util.ACTION_TYPE.SUBJECT || type == Util.ACTION_TYPE.DOCTOR)
            this.type = type;
        else
            this.type = Util.ACTION_TYPE.SUBJECT;

        this.id = id;
        this.name = name;
    }

    public Util.ACTION_TYPE getType() {
        return this.type;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}
