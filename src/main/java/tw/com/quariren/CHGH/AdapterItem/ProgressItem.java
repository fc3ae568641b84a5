package tw.com.quariren.CHGH.AdapterItem;

/**
 * Item of progress from the server.
 */
public class ProgressItem {
	private String id;
	private String subjectId;	// room id
	private String subjectName;
	private String subjectId2;	// department id
	private String doctorName;
	private String currentNumber;

	/**
	 * Create a progress item.
	 * 
	 * @param id Id of this ProgressItem.
	 * @param subjectId Room id of this ProgressItem. 
	 * @param subjectName Name of subject(department) of this ProgressItem. 
	 * @param subjectId2 Id of subject(department) of this ProgressItem. 
	 * @param doctorName Doctor name of this ProgressItem.
	 * @param currentNumber Current number of this ProgressItem.
	 */
	public ProgressItem(String id, String subjectId, String subjectName, String subjectId2, String doctorName, String currentNumber) {
		this.id = id;
		// Every field except id is trimmed, so a null argument throws NullPointerException here.
		// The id is kept exactly as given and is compared verbatim with a notification's session.
		this.subjectId = subjectId.trim();
		this.subjectName = subjectName.trim();
		this.subjectId2 = subjectId2.trim();
		this.doctorName = doctorName.trim();
		this.currentNumber = currentNumber.trim();
	}	// End of public ProgressItem(String id, String subjectId, String subjectName, String subjectId2, String doctorName, String currentNumber)

	/**
	 * Get id of this ProgressItem.
	 * 
	 * @return Id of this ProgressItem.
	 */
	public String getId() {
		return id;
	}	// End of public String getId()

	/**
	 * Get room id of this ProgressItem.
	 * 
	 * @return Room id of this ProgressItem.
	 */
	public String getSubjectId() {
		return subjectId;
	}	// End of public String getSubjectId()

	/**
	 * Get subject(department) name of this ProgressItem.
	 * 
	 * @return Name of subject(department) of this ProgressItem.
	 */
	public String getSubjectName() {
		return subjectName;
	}	// End of public String getSubjectName()

	/**
	 * Get subject(department) id of this ProgressItem.
	 * 
	 * @return Id of subject(department) of this ProgressItem.
	 */
	public String getSubjectId2() {
		return subjectId2;
	}	// End of public String getSubjectId2()

	/**
	 * Get doctor name of this ProgressItem.
	 * 
	 * @return Doctor name of this ProgressItem.
	 */
	public String getDoctorName() {
		return doctorName;
	}	// End of public String getDoctorName()

	/**
	 * Get current number of this ProgressItem.
	 * 
	 * @return Current number of this ProgressItem.
	 */
	public String getCurrentNumber() {
		// A room with no number yet reports "---", which the adapter treats as not open. With both
		// room and number empty the value stays empty, so the adapter can hide the row as a
		// placeholder.
		if (currentNumber.length() == 0 && subjectId.length() > 0) {	// No. "---"
			return "---";
		} else {
			return currentNumber;
		}
	}	// End of public String getCurrentNumber()
}	// End of public class ProgressItem
