package com.fenreren.microbsp.microui;

import com.fenreren.microbsp.microui.geg.DefaultSystemKeypad;
import com.fenreren.microbsp.microui.geg.SystemButtons;
import com.fenreren.microbsp.microui.geg.SystemCommand;
import com.fenreren.microbsp.microui.geg.SystemKeyboard;
import com.fenreren.microbsp.microui.geg.SystemPointer;
import com.fenreren.microbsp.microui.geg.SystemStates;
import com.fenreren.microbsp.microui.geg.TouchScreenPointer;
import com.fenreren.microbsp.microui.geg.multitouch.Multitouch;
import com.fenreren.microbsp.microui.io.DefaultSystemAlphaNumericDisplayFont;
import com.fenreren.microbsp.microui.io.SystemAlphaNumericDisplay;
import com.fenreren.microbsp.microui.io.SystemDisplay;
import com.fenreren.microbsp.microui.io.SystemInputPump;

import ej.microui.EventGenerator;
import ej.microui.Listener;
import ej.microui.MicroUIProperties;
import ej.microui.io.AlphaNumericDisplayFont;
import ej.microui.io.AudioOut;

/**
 * The board: one display, the input generators, the input pump, the tone generator and one
 * character display.
 * <p>
 * The generators take their pool IDs, the top byte of the native input words, in this order: 0
 * command, 1 buttons, 2 pointer, 3 keypad, 4 states, 5 keyboard, 6 touch screen, 7 multitouch, then
 * the generators named by <code>com.fenreren.microui.generators</code>.
 */
public class DefaultSystemMicroUI extends SystemMicroUI {

	/**
	 * The events queue length of the display.
	 */
	private static final int DISPLAY_EVENTS_LENGTH = 100;

	/**
	 * The number of buttons.
	 */
	private static final int NB_BUTTONS = 4;

	/**
	 * The number of pointers of the multitouch.
	 */
	private static final int NB_TOUCH_POINTERS = 2;

	/**
	 * The number of scrolls of the character display.
	 */
	private static final int NB_SCROLLS = 2;

	/**
	 * Separator of the custom generators' class names.
	 */
	private static final char GENERATORS_SEPARATOR = ':';

	@Override
	public void init() {
		SystemDisplay display = new SystemDisplay(0, DISPLAY_EVENTS_LENGTH, SystemDisplay.NO_TIMEOUT, false);
		SystemDisplay.setDefaultDisplay(display);

		Listener listener = display.getEventHandler();
		EventGenerator[] generators = { new SystemCommand(), new SystemButtons(NB_BUTTONS),
				new SystemPointer(1, display.getWidth(), display.getHeight()), new DefaultSystemKeypad(),
				new SystemStates(new int[] { 2, 3 }), new SystemKeyboard(0), new TouchScreenPointer(display),
				new Multitouch(display, NB_TOUCH_POINTERS) };
		for (EventGenerator generator : generators) {
			addGenerator(generator, listener);
		}
		String classLabels = MicroUIProperties.getProperty(ComIs2tMicroUI + "generators");
		if (classLabels != null) {
			int start = 0;
			int end;
			do {
				end = classLabels.indexOf(GENERATORS_SEPARATOR, start);
				String classLabel = classLabels.substring(start, end == -1 ? classLabels.length() : end).trim();
				if (classLabel.length() > 0) {
					addGenerator(newCustomEventGenerator(classLabel), listener);
				}
				start = end + 1;
			} while (end != -1);
		}

		new SystemInputPump().addToSystemPool();
		AudioOut.init();

		SystemAlphaNumericDisplay alphaNumericDisplay = new SystemAlphaNumericDisplay(0, NB_SCROLLS);
		alphaNumericDisplay.setFonts(new AlphaNumericDisplayFont[] {
				new DefaultSystemAlphaNumericDisplayFont(alphaNumericDisplay, 0) });
		SystemAlphaNumericDisplay.setDefaultDisplay(alphaNumericDisplay);
	}

	private static void addGenerator(EventGenerator generator, Listener listener) {
		generator.setListener(listener);
		generator.addToSystemPool();
	}
}
