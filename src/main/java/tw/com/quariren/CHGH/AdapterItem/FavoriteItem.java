/*
 * Immutable holder for one physician entry: an id, a display name and a description, each set once
 * by the constructor and read back through getters.
 */
package tw.com.quariren.CHGH.AdapterItem;

public class FavoriteItem {
    private String physician_id;
    private String physician_name;
    private String physician_desc;

    /**
     * Stores the three strings as given, with no trimming or null checks.
     */
    public FavoriteItem(String physician_id, String physician_name, String physician_desc) {
        this.physician_id = physician_id;
        this.physician_name = physician_name;
        this.physician_desc = physician_desc;
    }

    public String getPhysicianId() {
        return physician_id;
    }

    public String getPhysicianName() {
        return physician_name;
    }

    public String getPhysicianDesc() {
        return physician_desc;
    }

}
