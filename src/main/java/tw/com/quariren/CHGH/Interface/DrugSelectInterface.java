package tw.com.quariren.CHGH.Interface;

/**
 * Callbacks for a selected date with leftDays, a time with usage, and a frequency record.
 */
public interface DrugSelectInterface {
	void dateSelected(int sy, int sm, int sd, int leftDays);
	void timeAndUsageSelected(int hour, int minute, int usage, String usageStr);
	void freqSelected(String selectedRec);
}
