/*
 * Drives the default display through screens, serially run tasks, a separate pump with a watchdog,
 * an explicit flush and a flying image. TestScreen is used to show content and to read pixels off
 * the panel. waitForEvent follows each action that queues work for the display, so the assertions
 * after it see that work done. Pixels are read both from display.graphics and from the panel
 * through TestScreen.panelPixel.
 */
package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ej.microui.MicroUI;

/**
 * The default display: its properties, the screens it shows, its event thread, its explicit
 * flushes and its flying images.
 */
class DisplayTest {

	private final Display display = Display.getDefaultDisplay();

	/**
	 * Shows a black screen and waits until it is painted.
	 */
	private void showBlackScreen() throws Exception {
		// Fills the whole 320x240 area in the current colour, black as the check below confirms.
		new TestScreen(g -> g.fillRect(0, 0, 320, 240)).showNow();
		display.waitForEvent();
		assertEquals(0x000000, TestScreen.panelPixel(0, 0, 0x000000));
	}

	@Test
	void propertiesBacklightAndContrast() {
		assertEquals(24, display.getBPP());
		assertTrue(display.isColor());
		assertEquals(1 << 24, display.getNumberOfColors());
		assertTrue(display.hasBacklight());
		// Contrast 150 is clamped to 100 and backlight -5 to 0. Switching the backlight off reads
		// 0, and switching it on again gives back 60.
		display.setContrast(150);
		assertEquals(100, display.getContrast());
		display.setBacklight(-5);
		assertEquals(0, display.getBacklight());
		display.setBacklight(60);
		assertEquals(60, display.getBacklight());
		display.switchBacklight(false);
		assertEquals(0, display.getBacklight());
		display.switchBacklight(true);
		assertEquals(60, display.getBacklight());
	}

	@Test
	void screensAreShownHiddenAndRepaintedWithTheirNotifications() {
		// A copy-on-write list, because paints and notifications are added on the display thread
		// while the test thread reads the list.
		List<String> log = new CopyOnWriteArrayList<>();
		class Notified extends TestScreen {
			final String name;

			Notified(String name) {
				super(g -> log.add("paint " + name));
				this.name = name;
			}

			@Override
			protected void showNotify() {
				log.add("show " + name);
			}

			@Override
			protected void hideNotify() {
				log.add("hide " + name);
			}
		}
		Notified a = new Notified("a");
		Notified b = new Notified("b");
		a.showNow();
		display.waitForEvent();
		assertTrue(a.isShown());
		// a.repaint adds the second "paint a". b.repaint after hide adds nothing, since the
		// expected log ends at "hide b".
		a.repaint();
		display.waitForEvent();
		b.showNow();
		display.waitForEvent();
		assertFalse(a.isShown());
		assertSame(b, display.getDisplayable());
		b.hide();
		display.waitForEvent();
		assertNull(display.getDisplayable());
		b.repaint();
		display.waitForEvent();
		// Show comes before the first paint, and a is hidden before b is shown.
		assertEquals(List.of("show a", "paint a", "paint a", "hide a", "show b", "paint b", "hide b"), log);
	}

	@Test
	void callSeriallyRunsOnTheDisplayThreadWhichCannotWait() {
		List<Object> ran = new CopyOnWriteArrayList<>();
		// The first task records its thread, which must be the display pump's thread.
		display.callSerially(() -> ran.add(Thread.currentThread()));
		// waitForEvent called from the display thread itself throws a RuntimeException, which is
		// caught and recorded.
		display.callSerially(() -> {
			try {
				display.waitForEvent();
			} catch (RuntimeException e) {
				ran.add(e);
			}
		});
		// Returns only after both queued tasks have run, so ran holds two entries.
		display.waitForEvent();
		assertSame(display.pump.thread, ran.get(0));
		assertInstanceOf(RuntimeException.class, ran.get(1));
	}

	@Test
	void eventOverrunningThePumpsTimeOutIsKilledByItsWatchdog() throws Exception {
		// The shown screen's action sleeps 5 s, so an event it handles overruns the pump's
		// timeout.
		new TestScreen(g -> {
		}) {
			@Override
			public void performAction(int event) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					// ends the event
				}
			}
		}.showNow();
		LinkedBlockingQueue<Integer> killed = new LinkedBlockingQueue<>();
		// A separate pump on the same display. displayWatchdogKill is overridden to report the
		// killed event instead of acting on it.
		DisplayPump pump = new DisplayPump(display, 10, 100, false) {
			@Override
			public void displayWatchdogKill(int event) {
				killed.add(event);
			}
		};
		pump.start();
		pump.performAction(0x01000001);
		try {
			// The watchdog must hand back the same event value the pump was given.
			assertEquals(0x01000001, killed.poll(5, TimeUnit.SECONDS));
		} finally {
			pump.stop();
			pump.performAction(0);
		}
	}

	@Test
	void explicitFlushShowsItsDrawingOnlyWhenFlushed() throws Exception {
		showBlackScreen();
		ExplicitFlush g = display.getNewExplicitFlush();
		g.setColor(0x00FF00);
		g.fillRect(300, 220, 20, 20);
		// Before the flush, the fill is not in display.graphics: 310,230 lies inside the 20x20
		// square at 300,220 but still reads black. After flush() it is green there and on the
		// panel.
		assertEquals(0x000000, display.graphics.readPixel(310, 230) & 0xFFFFFF);
		g.flush();
		assertEquals(0x00FF00, display.graphics.readPixel(310, 230) & 0xFFFFFF);
		assertEquals(0x00FF00, TestScreen.panelPixel(310, 230, 0x00FF00));
	}

	@Test
	void flyingImageIsShownMovedAndHiddenOverThePanel() throws Exception {
		showBlackScreen();
		Image skin = Image.createImage(10, 10);
		FlyingImage flying;
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		// showLog is on only while the image is built, so the captured output holds the line
		// FlyingImage prints with its native id and 10*10 size.
		MicroUI.showLog = true;
		try {
			flying = new FlyingImage(skin);
		} finally {
			MicroUI.showLog = false;
			System.setOut(out);
		}
		assertTrue(log.toString().contains("FlyingImage:\tnativeID = " + flying.back.sd + "\t10*10"), log.toString());

		// A new image is white. Placed at 50,60, it covers 55,65.
		flying.setLocation(50, 60);
		flying.show();
		display.waitForEvent();
		assertTrue(flying.isShown());
		assertEquals(0xFFFFFF, TestScreen.panelPixel(55, 65, 0xFFFFFF));
		// Moving to 100,120 draws the image at its new place and restores black at the old one,
		// with no waitForEvent in between.
		flying.setLocation(100, 120);
		assertEquals(0xFFFFFF, TestScreen.panelPixel(109, 129, 0xFFFFFF));
		assertEquals(0x000000, TestScreen.panelPixel(55, 65, 0x000000));
		flying.hide();
		display.waitForEvent();
		assertFalse(flying.isShown());
		// After hide, both the panel and display.graphics read black, so the flying image leaves
		// no mark in either.
		assertEquals(0x000000, TestScreen.panelPixel(105, 125, 0x000000));
		assertEquals(0x000000, display.graphics.readPixel(105, 125) & 0xFFFFFF);
	}
}
