/*
 * Holds one prescribed drug's display text: name, contraindications, storage, usage notes and side
 * effects, plus a charge code. All values are set in the constructor and read through getters.
 */
package tw.com.quariren.CHGH.AdapterItem;

/**
 * 第二頁介面： 搜尋條件選定後搜尋結果 各項處方ListView的item
 */
public class QueryPresDrugItem {

    /**
     * Exposed through getChargeCode. QueryPresDrugAdapter does not show it in its rows.
     */
    private String charge_code;
    private String drug_name;//藥品名
    private String med_taboo;//禁忌
    private String med_keep_way;//儲存方式
    private String med_notice;//用藥注意事項
    private String side_effect; //副作用

    public QueryPresDrugItem(String charge_code, String drug_name, String med_taboo, String med_keep_way, String med_notice, String side_effect) {
        this.charge_code = charge_code;
        this.drug_name = drug_name;
        this.med_taboo = med_taboo;
        this.med_keep_way = med_keep_way;
        this.med_notice = med_notice;
        this.side_effect = side_effect;
    }

    public String getChargeCode() {
        return charge_code;
    }

    public String getDrugName() {
        return drug_name;
    }

    public String getMedTaboo() {
        return med_taboo;
    }

    public String getMedKeepWay() {
        return med_keep_way;
    }

    public String getMedNotice() {
        return med_notice;
    }

    public String getSideEffect() {
        return side_effect;
    }

}
