/*
 * Drives the buttons and pointer generators with native words posted to a shown screen and checks
 * the events and pointer state they give. A button word holds its action in bits 16 to 23 and the
 * button in the low bits. A pointer takes two words: the first has absolute (0) or relative (1) in
 * bits 16 to 23 and x below; the second has the action in its top byte and y. Pointer settings are
 * shared between tests, so tests changing them reset them in finally blocks.
 */
package com.fenreren.microbsp.microui.geg;

import static ej.microui.io.Buttons.CLICKED;
import static ej.microui.io.Buttons.DOUBLE_CLICKED;
import static ej.microui.io.Buttons.LONG;
import static ej.microui.io.Buttons.PRESSED;
import static ej.microui.io.Buttons.RELEASED;
import static ej.microui.io.Buttons.REPEATED;
import static ej.microui.io.Pointer.DRAGGED;
import static ej.microui.io.Pointer.MOVED;
import static ej.microui.io.ScreenEvents.expect;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ej.microui.Event;
import ej.microui.EventGenerator;
import ej.microui.io.Buttons;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Image;
import ej.microui.io.Pointer;
import ej.microui.io.TestScreen;

/**
 * Buttons (generator 1) and pointer (generator 2) words. Each test uses its own button, so that no
 * press of another test counts for a double click.
 */
class ButtonsAndPointerTest {

	private static final int BUTTONS = 1;

	private static final int POINTER = 2;

	@Test
	void buttonWordsGiveTheirActionsAndAQuickSecondPressDoubleClicks() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		// press, release, long, repeat, an unknown action 4 (dropped), press again
		TestScreen.post(0x01000001, 0x01010001, 0x01020001, 0x01030001, 0x01040001, 0x01000001);
		// Each press is followed at once by a click; the second press falls within the
		// double-click delay of the first, so a double click follows too.
		expect(screen, Event.BUTTON, BUTTONS, PRESSED, 1);
		expect(screen, Event.BUTTON, BUTTONS, CLICKED, 1);
		expect(screen, Event.BUTTON, BUTTONS, RELEASED, 1);
		expect(screen, Event.BUTTON, BUTTONS, LONG, 1);
		expect(screen, Event.BUTTON, BUTTONS, REPEATED, 1);
		expect(screen, Event.BUTTON, BUTTONS, PRESSED, 1);
		expect(screen, Event.BUTTON, BUTTONS, CLICKED, 1);
		expect(screen, Event.BUTTON, BUTTONS, DOUBLE_CLICKED, 1);
	}

	@Test
	void enableClickAndEnableDoubleClickChooseTheEventsThatFollowAPress() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		Buttons buttons = (Buttons) EventGenerator.get(BUTTONS);
		try {
			buttons.enableDoubleClick(false, 0, 0);
			// With double click off, the second press gives only a press and a click.
			TestScreen.post(0x01000000, 0x01000000, 0x01010000);
			expect(screen, Event.BUTTON, BUTTONS, PRESSED, 0);
			expect(screen, Event.BUTTON, BUTTONS, CLICKED, 0);
			expect(screen, Event.BUTTON, BUTTONS, PRESSED, 0);
			expect(screen, Event.BUTTON, BUTTONS, CLICKED, 0);
			expect(screen, Event.BUTTON, BUTTONS, RELEASED, 0);

			buttons.enableClick(false, 0);
			TestScreen.post(0x01000000, 0x01010000);
			expect(screen, Event.BUTTON, BUTTONS, PRESSED, 0);
			expect(screen, Event.BUTTON, BUTTONS, RELEASED, 0);

			// enabling the double click enables the click; 300 ms apart is within 1000 ms
			buttons.enableDoubleClick(true, 1000, 0);
			// The last press is over 300 ms old, so the double click depends on the 1000 ms delay
			// just set.
			Thread.sleep(300);
			TestScreen.post(0x01000000);
			expect(screen, Event.BUTTON, BUTTONS, PRESSED, 0);
			expect(screen, Event.BUTTON, BUTTONS, CLICKED, 0);
			expect(screen, Event.BUTTON, BUTTONS, DOUBLE_CLICKED, 0);
		} finally {
			// Restores a double click with a 200 ms delay for the other tests.
			buttons.enableDoubleClick(true, 200, 0);
		}
	}

	@Test
	void pointerMovesAbsoluteAndRelativePressesDragsAndReleases() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		Pointer pointer = (Pointer) EventGenerator.get(POINTER);
		// Absolute move with x = 0x64 = 100, then action 0 (move) with y = 0x32 = 50.
		TestScreen.post(0x02000064, 0x00000032);
		expect(screen, Event.POINTER, POINTER, MOVED, 0);
		assertPosition(pointer, 100, 50);

		// relative move by (-2, +3)
		TestScreen.post(0x0201FFFE, 0x00000003);
		// 0xFFFE is read as signed 16 bits, −2: 100 − 2 = 98 and 50 + 3 = 53.
		expect(screen, Event.POINTER, POINTER, MOVED, 0);
		assertPosition(pointer, 98, 53);

		TestScreen.post(0x0200000A, 0x01000014);
		expect(screen, Event.POINTER, POINTER, PRESSED, 0);
		expect(screen, Event.POINTER, POINTER, CLICKED, 0);
		assertPosition(pointer, 10, 20);

		// relative move by (+5, -1) while pressed
		TestScreen.post(0x02010005, 0x0000FFFF);
		// Moving while pressed gives DRAGGED: 10 + 5 = 15, 20 − 1 = 19.
		expect(screen, Event.POINTER, POINTER, DRAGGED, 0);
		assertPosition(pointer, 15, 19);

		// a release keeps the last position
		TestScreen.post(0x020000C8, 0x020000C8);
		expect(screen, Event.POINTER, POINTER, RELEASED, 0);
		assertPosition(pointer, 15, 19);

		// Actions 0, 3 and 4 give move, long and repeat; unlike a release, long and repeat update
		// the position, ending at (0x31, 0x41) = (49, 65).
		TestScreen.post(0x02000020, 0x00000010, 0x02000030, 0x03000040, 0x02000031, 0x04000041);
		expect(screen, Event.POINTER, POINTER, MOVED, 0);
		expect(screen, Event.POINTER, POINTER, LONG, 0);
		expect(screen, Event.POINTER, POINTER, REPEATED, 0);
		assertPosition(pointer, 49, 65);
	}

	@Test
	void sizeCommandScaleAndOriginMapDriverPositions() throws Exception {
		TestScreen screen = new TestScreen(g -> {
		}).showNow();
		Pointer pointer = (Pointer) EventGenerator.get(POINTER);
		try {
			// size 160x120, then a move to (200, 200) stays inside it
			TestScreen.post(0x020000A0, 0x07000078, 0x020000C8, 0x000000C8);
			// Action 7 sets the driver size to 0xA0 by 0x78 (160 by 120), and the move to (200,
			// 200) is held at (160, 120).
			expect(screen, Event.POINTER, POINTER, MOVED, 0);
			assertPosition(pointer, 160, 120);

			pointer.setScale(320, 240);
			TestScreen.post(0x02000028, 0x0000001E);
			// setScale(320, 240) maps the 160x120 driver area onto 320x240: 40 × 2 = 80, 30 × 2 =
			// 60.
			expect(screen, Event.POINTER, POINTER, MOVED, 0);
			assertPosition(pointer, 80, 60);

			pointer.setOrigin(20, 10);
			// The origin changes the reported position with no new word; the numbers match (40 −
			// 20) × 2 and (30 − 10) × 2.
			assertPosition(pointer, 40, 40);
		} finally {
			pointer.setOrigin(0, 0);
			// Restores size 320x240, so the 320x240 scale maps one to one, and moves to (0, 0);
			// nextEvent consumes that move.
			TestScreen.post(0x02000140, 0x070000F0, 0x02000000, 0x00000000);
			screen.nextEvent();
		}
	}

	@Test
	void cursorImageFollowsThePointerOnThePanel() throws Exception {
		TestScreen screen = new TestScreen(g -> {
			g.setColor(0x000000);
			g.fillRect(0, 0, 320, 240);
		}).showNow();
		Pointer pointer = (Pointer) EventGenerator.get(POINTER);
		Image cursor = Image.createImage(8, 8);
		GraphicsContext g = cursor.getGraphicsContext();
		g.setColor(0xFF0000);
		g.fillRect(0, 0, 8, 8);
		pointer.setCursorImage(cursor, -4, -4);
		try {
			TestScreen.post(0x02000064, 0x00000064);
			expect(screen, Event.POINTER, POINTER, MOVED, 0);
			// With hotspot (−4, −4) the 8x8 image around (100, 100) covers x and y 96 to 103.
			assertEquals(0xFF0000, TestScreen.panelPixel(96, 96, 0xFF0000));

			TestScreen.post(0x020000C8, 0x00000096);
			expect(screen, Event.POINTER, POINTER, MOVED, 0);
			// (203, 153) is the image's last pixel around (200, 150); (100, 100) is black again
			// once the cursor has left it.
			assertEquals(0xFF0000, TestScreen.panelPixel(203, 153, 0xFF0000));
			assertEquals(0x000000, TestScreen.panelPixel(100, 100, 0x000000));
		} finally {
			pointer.setFlyingImage(null);
		}
	}

	private static void assertPosition(Pointer pointer, int x, int y) {
		// One string holds both coordinates, so a failure shows x and y together.
		assertEquals(x + "," + y, pointer.getX() + "," + pointer.getY());
	}
}
