package com.beltalia.seatchoose.view;

/**
 * A callback interface, implemented by other parties listening for seat
 * click events
 * 
 */
public interface OnSeatClickListener {
	/**
	 * Called when all selected seats are cleared at once.
	 */
	void onSeatsCleared();

	/**
	 * Callback when seat select.
	 * 
	 * @param row
	 *            the row of the selected seat
	 * @param column
	 *            the column of the selected seat
	 */
	boolean onSeatSelect(int row, int column, boolean selected);

	/**
	 * Cancels a seat at row and column; the returned boolean is the listener's answer to the
	 * event.
	 */
	boolean onSeatCancel(int row, int column, boolean selected);
}
