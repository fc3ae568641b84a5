/*
 * Callback for a button inside a list row, given the row position and a button tag.
 */
package tw.com.quariren.CHGH.Interface;

public interface ItemButtonClickListener {
	public static final String DELETE_BUTTON="DELETE_BUTTON";
	public void onItemButtonClick(int position, String clickButton);
}
