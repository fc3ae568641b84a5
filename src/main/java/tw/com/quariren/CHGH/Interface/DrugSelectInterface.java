package tw.com.quariren.CHGH.Interface;

/**
 * Callbacks for a selected date, a time with usage, and a frequency record.
 */
public interface DrugSelectInterface {
	void dateSelected(int period, int year, int month, int day);
	void timeAndUsageSelected(int period, int hour, int minute, String usage);
	void freqSelected(String selectedRec);
}
