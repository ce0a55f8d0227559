package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class WatchdogTest {

	private static final long TIMEOUT = 200;

	/**
	 * Runs a watched thread: steps of <code>stepMillis</code>, each between start() and pause() of a watchdog of
	 * {@link #TIMEOUT}, then a wait of three time outs.
	 *
	 * @return the milliseconds after which the watchdog raised its exception in the thread, -1 when it raised none
	 */
	private static long watch(int steps, long stepMillis) throws InterruptedException {
		AtomicLong raisedAfter = new AtomicLong(-2);
		Thread watched = new Thread(() -> {
			Watchdog watchdog = Watchdog.getWatchdog(Thread.currentThread(), TIMEOUT);
			long begin = System.currentTimeMillis();
			try {
				for (int i = 0; i < steps; i++) {
					watchdog.start();
					Thread.sleep(stepMillis);
					watchdog.pause();
				}
				Thread.sleep(3 * TIMEOUT);
				raisedAfter.set(-1);
			} catch (WatchdogException e) {
				raisedAfter.set(System.currentTimeMillis() - begin);
			} catch (InterruptedException e) {
				// left at -2
			} finally {
				watchdog.stop();
			}
		});
		watched.start();
		watched.join(10000);
		return raisedAfter.get();
	}

	private static Thread threadOf(Watchdog watchdog) throws ReflectiveOperationException {
		Field thread = BasicWatchdog.class.getDeclaredField("thisThread");
		thread.setAccessible(true);
		return (Thread) thread.get(watchdog);
	}

	@Test
	void raisesItsExceptionInAWatchedStepThatOverrunsAndNoneInStepsPausedInTime() throws InterruptedException {
		long raisedAfter = watch(1, 5000);
		assertTrue(raisedAfter >= TIMEOUT && raisedAfter < 5000, "raised after " + raisedAfter);
		assertEquals(-1, watch(5, 20));
	}

	@Test
	void nullThreadIsRefused() {
		assertThrows(IllegalArgumentException.class, () -> Watchdog.getWatchdog(null, 150));
	}

	@Test
	void threadWaitsForStartUntilStopThenEnds() throws Exception {
		Thread ended = new Thread(() -> {
		});
		ended.start();
		ended.join(); // watched, so that no exception can reach a test
		Watchdog[] watchdogs = new Watchdog[20]; // the thread used to end at once now and then: 20 tries
		for (int i = 0; i < watchdogs.length; i++) {
			watchdogs[i] = Watchdog.getWatchdog(ended, 60000);
		}
		for (Watchdog watchdog : watchdogs) {
			Thread thread = threadOf(watchdog);
			for (int i = 0; i < 100 && thread.getState() != Thread.State.WAITING && thread.isAlive(); i++) {
				Thread.sleep(20);
			}
			assertEquals(Thread.State.WAITING, thread.getState());
		}
		for (int i = 0; i < watchdogs.length; i++) {
			if (i % 2 == 0) {
				watchdogs[i].start(); // stopped while watching, the others while waiting for start()
			}
			watchdogs[i].stop();
		}
		for (Watchdog watchdog : watchdogs) {
			threadOf(watchdog).join(2000);
			assertFalse(threadOf(watchdog).isAlive());
		}
	}
}
