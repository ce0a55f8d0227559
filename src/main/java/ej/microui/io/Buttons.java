package ej.microui.io;

import ej.bon.Util;
import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.Listener;

/**
 * Common implementation of the button generator.
 *
 */
public class Buttons extends EventGenerator
{
	/**
	 * Button or key pressed.
	 *
	 */
	public static final int PRESSED = 0;

	/**
	 * Button or key released.
	 *
	 */
	public static final int RELEASED = 1;
	
	/**
	 * Button or key long-pressed.
	 * This action may be generated instead of the clicked action.
	 * If the double click is handled, it is generated instead of the clicked action.
	 *
	 */
	public static final int LONG = 2;

	/**
	 * Button or key repeated.
	 * This action is generated instead of the pressed action.
	 *
	 */
	public static final int REPEATED = 3;

	/**
	 * Button or key clicked.
	 *
	 */
	public static final int CLICKED = 4;

	/**
	 * Button or key double clicked.
	 *
	 */
	public static final int DOUBLE_CLICKED = 5;

	/**
	 * Mask selecting the action.
	 *
	 */
	public static final int ACTION_MASK = 0xFF00;

	/**
	 * Action shift.
	 *
	 */
	public static final int ACTION_SHIFT = 8;

	/**
	 * Mask selecting the button ID.
	 *
	 */
	public static final int BUTTON_MASK = 0x00FF;

	/**
	 * Button ID shift.
	 *
	 */
	public static final int BUTTON_SHIFT = 0;

	/**
	 * Double click delay by default.
	 */
	private final static int DEFAULT_DOUBLE_CLICK = 200;

	/**
	 * Double click delay for disabling double click.
	 */
	private final static int DOUBLE_CLICK_DISABLED = -1;

	/**
	 * Time stamps.
	 */
	private long[] elapsedTimes;
	/**
	 * Both arrays start at 0. elapsedTimes holds the gap between the last two presses and
	 * eventTimes the time of the last press.
	 */
	private long[] eventTimes;

	/**
	 * Double Click.
	 */
	private int[] doubleClicks;

	/**
	 * Click disabled.
	 */
	private boolean[] clicksOff;

	/**
	 * Creates a button generator with the given number of buttons.
	 *
	 * @param nbOfButtons the number of buttons.
	 */
	public Buttons(int nbOfButtons)
	{
		// - if not correct nb of buttons
		if (nbOfButtons < 0 || nbOfButtons > BUTTON_MASK)
		{
			// - set zero
			nbOfButtons = 0;
		}

		// With 0 buttons every array is empty, and no ID supports extended features.
		elapsedTimes = new long[nbOfButtons];
		eventTimes = new long[nbOfButtons];
		clicksOff = new boolean[nbOfButtons];
		doubleClicks = new int[nbOfButtons];
		// - reset for default implementation
		int i = nbOfButtons;
		while (--i >= 0)
		{
			// Double click is enabled by default with a 200 ms window.
			doubleClicks[i] = DEFAULT_DOUBLE_CLICK;
		}
	}

	/**
	 * Creates a button generator without any buttons.
	 *
	 */
	public Buttons()
	{
		this(0);
	}

	/**
	 * Enables the click power for a given button. This method does nothing
	 * if the MicroUI mode does not support it or the button does not exist.
	 *
	 * @param on if true the button will respond at click event.
	 * @param buttonID the ID of the button.
	 */
	public void enableClick(boolean on, int buttonID)
	{
		if (supportsExtendedFeatures(buttonID))
		{
			clicksOff[buttonID] = !on;
		}
	}

	/**
	 * Enables the double click power for a given button. This method does
	 * nothing if the MicroUI mode does not support it or the button does
     * not exist.
	 *
	 * @param on if true the button will respond at double click event.
	 * @param minSeparation the time limit before occuring double click
	 * event.
	 * @param buttonID the ID of the button.
	 */
	public void enableDoubleClick(boolean on, int minSeparation, int buttonID)
	{
		// A negative separation falls back to 200 ms. Disabling stores -1, which a non-negative
		// gap can never be at or below.
		if (supportsExtendedFeatures(buttonID))
		{
			// - if not correct value
			if (minSeparation < 0)
			{
				// - set default value
				minSeparation = DEFAULT_DOUBLE_CLICK;
			}
			// - if disabled
			if (!on)
			{
				// - set mark
				minSeparation = DOUBLE_CLICK_DISABLED;
			}
			else
			{
				// Activate click by side effect
				clicksOff[buttonID] = false;
			}
			// - put value
			doubleClicks[buttonID] = minSeparation;
		}
	}

	/**
	 * Tells the user if the Buttons object supports extended features like
     *    double clicks and key repeats.
	 *
	 * @param buttonID the identifier of the button.
	 * @return true if the MicroUI mode supports extended and if the button
     * exists.
	 */
	public boolean supportsExtendedFeatures(int buttonID)
	{
		// Only the upper bound is checked.
		return (buttonID < elapsedTimes.length);
	}

	/**
	 * Is a click generated for this button
	 *
	 * @param buttonID the identifier of the button.
	 * @return true if a click is generated for this button.
	 */
	public boolean clickEnabled(int buttonID)
	{
		if (supportsExtendedFeatures(buttonID))
		{
			return !clicksOff[buttonID];
		}
		else
		{
			return false;
		}
	}

	/**
	 * Is a double click generated for this button
	 *
	 * @param buttonID the identifier of the button.
	 * @return true if a double click is generated for this button.
	 */
	public boolean doubleClickEnabled(int buttonID)
	{
		if (supportsExtendedFeatures(buttonID))
		{
			// A separation of 0 still counts as enabled; only -1 disables.
			return doubleClicks[buttonID] != DOUBLE_CLICK_DISABLED;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets the type of the events generated by this generator.
	 * @return the buttons event type.
	 */
	public int getEventType()
	{
		return Event.BUTTON;
	}

	/**
	 * Computes if the button event data represents a "pressed" (key down)
	 * action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button has been pressed.
	 */
	public static boolean isPressed(int eventData)
	{
		return action(eventData) == PRESSED;
	}

	/**
	 * Computes if the button event data represents a "released" (key up)
	 * action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button has been released.
	 */
	public static boolean isReleased(int eventData)
	{
		return action(eventData) == RELEASED;
	}

	/**
	 * Computes if the button event data represents a "repeated" (key repeated)
	 * action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button is repeated.
	 */
	public static boolean isRepeated(int eventData)
	{
		return action(eventData) == REPEATED;
	}

	/**
	 * Computes if the button event data represents a "long" (key long pressed)
	 * action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button is long pressed.
	 */
	public static boolean isLong(int eventData)
	{
		return action(eventData) == LONG;
	}

	/**
	 * Computes if the button event data represents a "clicked" (key up in the
	 * elapsed time) action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button is clicked.
	 */
	public static boolean isClicked(int eventData)
	{
		return action(eventData) == CLICKED;
	}

	/**
	 * Computes if the button event data represents a "double clicked" (two
	 * keys up in the elapsed time) action.
	 * @param eventData the event data of an event generated by
	 * 'this' button generator.
	 * @return true if the button is double clicked.
	 */
	public static boolean isDoubleClicked(int eventData)
	{
		return action(eventData) == DOUBLE_CLICKED;
	}

	/**
	 * Gets the button ID that depends on event data.
	 * @param eventData the event data of an event generated by 'this' button
     * generator.
	 * @return the button ID of the button which has generated the event.
	 */
	public static int buttonID(int eventData)
	{
		return getButtonID(eventData);
	}

	/**
	 * Gets the button ID that depends on event data.
	 * @param eventData the event data of an event generated by 'this' button
     * generator.
	 * @return the button ID of the button which has generated the event.
	 */
	public static int getButtonID(int eventData)
	{
		// For example, 0x0203 gives button 3.
		return (eventData & BUTTON_MASK) >>> BUTTON_SHIFT;
	}

	/**
	 * Gets the action of the button event depending on event data.
	 * @param eventData the event data of an event generated by 'this' button
     * generator.
	 * @return the action of the button event.
	 */
	public static int action(int eventData)
	{
		return getAction(eventData);
	}

	/**
	 * Gets the action of the button event depending on event data.
	 * @param eventData the event data of an event generated by 'this' button
     * generator.
	 * @return the action of the button event.
	 */
	public static int getAction(int eventData)
	{
		// For example, 0x0203 gives action 2 (LONG).
		return (eventData & ACTION_MASK) >>> ACTION_SHIFT;
	}

	/**
	 * Gets the elapsed time (in ms) between the last two same press events.
	 * @param buttonID the ID of the button.
	 * @return the elapsed time between previous press event of that button or
     * -1 the configuration does not support this information.
	 */
	public long elapsedTime(int buttonID)
	{
		if (supportsExtendedFeatures(buttonID))
		{
			long result = elapsedTimes[buttonID];
			// - if no previous events
			if (result == eventTimes[buttonID])
			{
				result = -1;
			}
			return result;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * CLICKED, and possibly DOUBLE_CLICKED, follow the PRESSED event at once. For example, presses
	 * at 1000 and 1150 give a gap of 150 ms, which is within 200 and so double-clicks.
	 */
	public void send(int action, int buttonID)
	{
		// - for extended features?
		boolean supportsExFeatures = supportsExtendedFeatures(buttonID);
		
		// - if sending pressed event, touch the time
		if (supportsExFeatures && action == PRESSED)
		{
			long now = Util.platformTimeMillis();
			// The gap must be computed before eventTimes is overwritten with now.
			elapsedTimes[buttonID] = now - eventTimes[buttonID];
			eventTimes[buttonID] = now;
		}

		// - send button event
		done(action, buttonID);

		// - dispatch extended event if double press
		if (supportsExFeatures && !clicksOff[buttonID] && action == PRESSED)
		{
			// - send clicked
			done(CLICKED, buttonID);
			// - compute if double click
			if (elapsedTimes[buttonID] <= doubleClicks[buttonID])
			{
				// - send double clicked
				done(DOUBLE_CLICKED, buttonID);
			}
		}
	}

	/**
	 * Gets the event data codded from button id - action pair.
	 * @param action a code identifying the action done by the user on the
	 * button.
	 * @param buttonID the identifier of the button.
	 * @return the event data.
	 */
	public static int buildEventData(int action, int buttonID)
	{
		// Action and ID are each cut to 8 bits. For example, action 5 and button 3 give 0x0503,
		// while button 256 becomes 0.
		return ((action << ACTION_SHIFT) & ACTION_MASK) |
			((buttonID << BUTTON_SHIFT) & BUTTON_MASK);
	}

	/**
	 * Delivers this button generator event to the associated listener.<br>
	 * This method <b>must</b> be called each time a user action has been
	 * converted to a button action: <br>
	 * <ul>
	 * <li> An extended MicroUI will send pressed, repeated, released and
	 * click/double actions for respectively hardware and key listeners.
	 * <li> A MicroUI relying on an external implementation will send press
	 * and release actions when receiving key down and key up events. Press
	 * should also be sent at key repeat.
	 * </ul>
	 * @param action the built action to deliver.
	 * @param buttonID the ID of the button clicked.
	 */
	protected void done(int action, int buttonID)
	{
		// The local copy keeps the null check and the call on the same listener even if the field
		// changes in between.
		Listener listener = this.listener;
		// - if a listener exist
		if (listener != null)
		{
			// - perform action
			listener.performAction(Event.buildEvent(getEventType(), this, buildEventData(action, buttonID)));
		}
	}
}
