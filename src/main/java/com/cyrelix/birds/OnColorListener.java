package com.cyrelix.birds;

/**
 * Interface responsible for receiving ok or cancel events from
 * {@linkplain clDialog}.
 */
public interface OnColorListener {
	/**
	 * Triggered when the user confirms the selection.
	 * 
	 * @param dialog
	 *            The color dialog class
	 * @param color
	 *            The color the user has picked.
	 */
	public void onOk(clDialog dialog, int color);

	/**
	 * Triggered when the user presses the cancel button/
	 * 
	 * @param dialog
	 *            The color dialog.
	 */

	public void onCancel(clDialog dialog);
}
