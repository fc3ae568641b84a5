package tw.com.quariren.CHGH.AdapterItem;

/**
 * One favourite (a row of the FAV_ITEM table). The type is "DOC" for a doctor and "SUB" for a
 * subject.
 */
public class FavItem {
    private String id;
    private String itemId;
    private String itemName;
    private String itemType;
    private String itemDesc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }
}
