/*
 * Holds one query-function entry: an icon resource id, a display name and the activity class to
 * start. A null activity class marks a function that is not available yet.
 */
package tw.com.quariren.CHGH.AdapterItem;

/**
 * 第零頁介面：查詢功能 listView的item
 */
public class QueryPresFunctionItem {

    private int icon;
    private String name;
    /**
     * May be null. QueryPresFunctionAdapter then grays the entry's name.
     */
    private Class startActivity;

    public QueryPresFunctionItem(int icon, String name, Class startActivity) {
        this.icon = icon;
        this.name = name;
        this.startActivity = startActivity;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public Class getStartActivity() {
        return startActivity;
    }

}
