/*
 * Maps dosing-schedule codes to Chinese display text, for example "BID" to twice daily. The codes
 * fall into four groups: times per day, days per week, every few days and as needed. Lookups go
 * code to text or, within one group, text to code. The is* methods tell which group a code belongs
 * to.
 */
package tw.com.quariren.CHGH;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SigNewUtil {
    //每日x次
    private static Map<String, String> dailyMed = new HashMap<String, String>();
    static{
        dailyMed.put("BID", "每日2次");
        dailyMed.put("BIDAC", "每日2次　飯前");
        dailyMed.put("HS", "睡前使用1次");
        dailyMed.put("QDPC", "每日1次　飯後");
        dailyMed.put("Q12H", "每12小時1次");
        dailyMed.put("Q12HE", "每12小時1次　局部使用");
        dailyMed.put("Q6H", "每6小時1次");
        dailyMed.put("Q6HE", "每6小時1次　局部使用");
        dailyMed.put("Q8H", "每8小時1次");
        dailyMed.put("Q8HE", "每8小時1次　局部使用");
        dailyMed.put("QD", "每日1次");
        dailyMed.put("QDAC", "每日1次　飯前");
        dailyMed.put("QDE", "每日1次　局部使用");
        dailyMed.put("QID", "每日4次");
        dailyMed.put("QIDAC", "每日4次　飯前");
        dailyMed.put("QIDE", "每日4次　局部使用");
        dailyMed.put("QN", "每晚使用1次");
        dailyMed.put("QNE", "睡前　局部使用");
        dailyMed.put("TID", "每日3次");
        dailyMed.put("TIDAC", "每日3次  飯前");
    }

    //每週
    private static Map<String, String> daysAWeekMed = new HashMap<String, String>();
    static{
        daysAWeekMed.put("1W1D", "每星期使用1天");
        daysAWeekMed.put("1W2D", "每星期使用2天");
        daysAWeekMed.put("1W3D", "每星期使用3天");
        daysAWeekMed.put("1W4D", "每星期使用4天");
        daysAWeekMed.put("1W5D", "每星期使用5天");
        daysAWeekMed.put("1W6D", "每星期使用6天");
    }

    //每x天
    private static Map<String, String> daysIntervalMed = new HashMap<String, String>();
    static{
        daysIntervalMed.put("Q3D", "每3日1次");
    }

    //需要時
    private static Map<String, String> useWhenNeededMed = new HashMap<String, String>();
    static{
        useWhenNeededMed.put("AS", "請遵照醫囑使用");
        useWhenNeededMed.put("ASE", "遵醫師囑  局部使用");
        useWhenNeededMed.put("PRN", "需要時使用");
        useWhenNeededMed.put("PRNQ4H", "需要時每4小時1次");
        useWhenNeededMed.put("PRNQ6H", "需要時每6小時1次");
        useWhenNeededMed.put("PRNQ8H", "需要時每8小時1次");
        useWhenNeededMed.put("ST", "立即使用");
        useWhenNeededMed.put("STI", "立即注射用");
    }

    /**
     * An empty or null code, or one found in no group, gives "". No key appears in two groups, so
     * the order of the checks doesn't change the result.
     */
    public static String getNameByCode(String code){
        if(code == null || code.length() == 0){
            return "";
        }
        else{
            if(dailyMed.containsKey(code)){
                return dailyMed.get(code);
            }
            else if(daysAWeekMed.containsKey(code)){
                return daysAWeekMed.get(code);
            }
            else if(daysIntervalMed.containsKey(code)){
                return daysIntervalMed.get(code);
            }
            else if(useWhenNeededMed.containsKey(code)){
                return useWhenNeededMed.get(code);
            }
        }

        return "";
    }

    /**
     * Type 1 is daily, 2 is days per week, 3 is every few days and 4 is as needed. Any other type
     * gives an empty map, so getKeyByValue then returns "".
     */
    private static Map<String, String> getUnmodifiableMap(int type){
        Map<String, String> map;

        switch (type){
            case 1:
                map = Collections.unmodifiableMap(dailyMed);
                break;
            case 2:
                map = Collections.unmodifiableMap(daysAWeekMed);
                break;
            case 3:
                map = Collections.unmodifiableMap(daysIntervalMed);
                break;
            case 4:
                map = Collections.unmodifiableMap(useWhenNeededMed);
                break;
            default:
                map = new HashMap<String, String>();
        }

        return map;
    }

    /**
     * This is the reverse of getNameByCode, but within one group only: the text must match
     * exactly, including the full-width or double spaces before modifiers. For example, type 1
     * with "每日2次" gives "BID". With no match the result is "".
     */
    public static String getKeyByValue(int type, String value){
        String key = "";

        for (Map.Entry<String, String> entry : getUnmodifiableMap(type).entrySet()) {
            if (value.equals(entry.getValue())) {
                key = entry.getKey();
                break;
            }
        }

        return key;
    }

    /**
     * The is* checks each test one group's keys, so an unknown code gives false from all four.
     */
    public static boolean isDailyMed(String code){
        return dailyMed.containsKey(code);
    }

    public static boolean isDaysAWeekMed(String code){
        return daysAWeekMed.containsKey(code);
    }

    public static boolean isDaysIntervalMed(String code){
        return daysIntervalMed.containsKey(code);
    }

    public static boolean isUseWhenNeededMed(String code){
        return useWhenNeededMed.containsKey(code);
    }
}
