/*
 * Checks the board built by the platform's init: the platform instance is running, the display is
 * 320x240, pool IDs 0 to 7 hold the generators in init's order and each sends to the display's
 * event handler, the input pump exists and the character display is 16 by 2. It then shows screens
 * through TestScreen and checks that painted pixels reach the panel and that button and command
 * words reach the shown screen as events.
 */
package com.fenreren.microbsp.microui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.geg.DefaultSystemKeypad;
import com.fenreren.microbsp.microui.geg.SystemButtons;
import com.fenreren.microbsp.microui.geg.SystemCommand;
import com.fenreren.microbsp.microui.geg.SystemKeyboard;
import com.fenreren.microbsp.microui.geg.SystemPointer;
import com.fenreren.microbsp.microui.geg.SystemStates;
import com.fenreren.microbsp.microui.geg.TouchScreenPointer;
import com.fenreren.microbsp.microui.geg.multitouch.Multitouch;
import com.fenreren.microbsp.microui.io.SystemInputPump;

import ej.microui.Command;
import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.MicroUI;
import ej.microui.io.AlphaNumericDisplay;
import ej.microui.io.Buttons;
import ej.microui.io.Display;
import ej.microui.io.TestScreen;

class DefaultSystemMicroUITest {

	@Test
	void platformBuildsTheBoardWithGeneratorsAtFixedIds() {
		assertTrue(MicroUI.MicroUI instanceof DefaultSystemMicroUI);
		assertTrue(MicroUI.MicroUI.isRunning);
		Display display = Display.getDefaultDisplay();
		assertEquals(320, display.getWidth());
		assertEquals(240, display.getHeight());
		Class<?>[] expected = { SystemCommand.class, SystemButtons.class, SystemPointer.class, DefaultSystemKeypad.class,
				SystemStates.class, SystemKeyboard.class, TouchScreenPointer.class, Multitouch.class };
		for (int id = 0; id < expected.length; id++) {
			// Comparing Class objects by identity requires the exact class, not a subclass.
			assertSame(expected[id], EventGenerator.get(id).getClass(), "generator " + id);
			assertSame(display.getEventHandler(), EventGenerator.get(id).getListener());
		}
		assertNotNull(SystemInputPump.InputPump);
		AlphaNumericDisplay text = AlphaNumericDisplay.getDefaultDisplay();
		assertEquals(16, text.getWidth());
		assertEquals(2, text.getHeight());
	}

	@Test
	void shownScreenIsPaintedAndFlushedToThePanel() throws Exception {
		new TestScreen(g -> {
			g.setColor(0x000000);
			g.fillRect(0, 0, 320, 240);
			g.setColor(0xFF8000);
			g.fillRect(10, 20, 30, 40);
		}).showNow();
		// fillRect(10, 20, 30, 40) covers x 10 to 39 and y 20 to 59, so (39, 59) is its last pixel
		// and (40, 60) the first one left black.
		assertEquals(0xFF8000, TestScreen.panelPixel(10, 20, 0xFF8000));
		assertEquals(0xFF8000, TestScreen.panelPixel(39, 59, 0xFF8000));
		assertEquals(0x000000, TestScreen.panelPixel(40, 60, 0x000000));
	}

	@Test
	void buttonAndCommandWordsReachTheShownScreen() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		// Generator 1, action 0 (press) in bits 16 to 23, button 2 in the low bits; the click that
		// follows the press is the next event.
		TestScreen.post(0x01000002);
		int event = screen.nextEvent();
		assertEquals(Event.BUTTON, Event.getType(event));
		assertEquals(1, Event.getGeneratorID(event));
		assertTrue(Buttons.isPressed(Event.getData(event)));
		assertEquals(2, Buttons.getButtonID(Event.getData(event)));
		assertTrue(Buttons.isClicked(Event.getData(screen.nextEvent())));

		// Top byte 0 routes the word to the command generator, whose event data is the command
		// itself.
		TestScreen.post(0x00000000 | Command.SELECT);
		event = screen.nextEvent();
		assertEquals(Event.COMMAND, Event.getType(event));
		assertEquals(0, Event.getGeneratorID(event));
		assertEquals(Command.SELECT, Event.getData(event));
	}
}
