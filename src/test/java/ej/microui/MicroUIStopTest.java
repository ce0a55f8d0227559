package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ej.microui.io.Display;
import ej.microui.io.DisplayPump;

/**
 * The system starts and stops once per JVM: this class runs in a JVM of its own, without the automatic start (see
 * pom.xml), and its one test holds every check that needs the stop.
 */
class MicroUIStopTest {

	private static FIFOPump applicationPump() {
		return new FIFOPump() {
			@Override
			public void execute(int code) {
			}
		};
	}

	/**
	 * @return the names and stacks of the live non-daemon threads, other than the caller, running code of the
	 *         library or of the device
	 */
	private static List<String> libraryThreads() {
		List<String> names = new ArrayList<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			Thread t = e.getKey();
			if (t != Thread.currentThread() && t.isAlive() && !t.isDaemon() && Arrays.stream(e.getValue())
					.anyMatch(f -> f.getClassName().startsWith("ej.") || f.getClassName().startsWith("com.fenreren."))) {
				names.add(t.getName() + " " + Arrays.toString(e.getValue()));
			}
		}
		return names;
	}

	@Test
	void startRunsThePoolsPumpsAndStopEndsThemAndEveryThreadOfTheLibrary() throws InterruptedException {
		FIFOPump addedBefore = applicationPump();
		addedBefore.addToSystemPool();
		new DisplayPump(Display.getDefaultDisplay(), 10, 60000, false).addToSystemPool(); // watched by a watchdog
		assertFalse(MicroUI.MicroUI.isRunning);
		assertEquals(Thread.State.NEW, addedBefore.thread.getState());

		MicroUI.start();
		assertTrue(MicroUI.MicroUI.isRunning);
		FIFOPump addedWhileRunning = applicationPump();
		addedWhileRunning.addToSystemPool();
		MicroUI.stop(); // at once after the start: the scroll thread may not have run yet
		assertNotEquals(Thread.State.NEW, addedBefore.thread.getState());
		assertNotEquals(Thread.State.NEW, addedWhileRunning.thread.getState());
		for (int i = 0; i < 200 && MicroUI.MicroUI.isRunning; i++) {
			Thread.sleep(50);
		}
		assertFalse(MicroUI.MicroUI.isRunning);
		assertTrue(Pump.areAllPumpsStopped(), "the stop waited its 5 s for the pumps in vain");
		assertTrue(addedBefore.isDone());
		assertTrue(addedWhileRunning.isDone());
		List<String> alive = libraryThreads();
		for (int i = 0; i < 100 && !alive.isEmpty(); i++) {
			Thread.sleep(50);
			alive = libraryThreads();
		}
		assertEquals(List.of(), alive);
	}
}
