package ej.microui;

/**
 * A listener is notified of actions: events, model changes, commands.
 */
public interface Listener {

	/**
	 * Performs an action without data.
	 */
	void performAction();

	/**
	 * Performs an action.
	 * 
	 * @param data
	 *            the action's data.
	 */
	void performAction(int data);

	/**
	 * Performs an action.
	 * 
	 * @param data
	 *            the action's data.
	 * @param source
	 *            the source of the action.
	 */
	void performAction(int data, Object source);
}
