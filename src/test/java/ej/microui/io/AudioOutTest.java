package ej.microui.io;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenreren.microbsp.microui.natives.NSystemAudioOut;

import ej.error.Message;
import ej.microui.Listener;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;

class AudioOutTest {

	/**
	 * Version 1, 600 beats a minute at resolution 1 (a step of 100 ms), two blocks: block 7 (from
	 * offset 8) plays pitch and steps pairs, 60 for 1 step at offset 17 and 62 for 2 at offset 19;
	 * block 9 (from offset 21) plays a pitch a step, 64 at offset 30, a rest at 31 and 67 at 32.
	 * Commands: volume 80, play block 9, play block 7.
	 */
	private static final byte[] TWO_BLOCKS = bytes(1, 0x02, 0x58, 1, 0, 0, 0, 2,
			0, 0, 0, 7, 0, 0, 0, 5, 0, 60, 1, 62, 2,
			0, 0, 0, 9, 0, 0, 0, 4, 1, 64, -1, 67,
			0, 0, 0, 3, AudioOut.COMMAND_VOLUME, 80, AudioOut.COMMAND_PLAY, 0, 0, 0, 9, AudioOut.COMMAND_PLAY, 0, 0, 0, 7);

	/**
	 * Like {@link #TWO_BLOCKS} with one block, 60 for 5 steps at offset 17 then 62 for 1 at offset
	 * 19, at the default volume 50.
	 */
	private static final byte[] LONG_FIRST_TONE = bytes(1, 0x02, 0x58, 1, 0, 0, 0, 1,
			0, 0, 0, 7, 0, 0, 0, 5, 0, 60, 5, 62, 1,
			0, 0, 0, 1, AudioOut.COMMAND_PLAY, 0, 0, 0, 7);

	/**
	 * Each tone offset given to the listener, with the device's line at that time.
	 */
	private final LinkedBlockingQueue<String> heard = new LinkedBlockingQueue<>();

	@BeforeAll
	static void startLibrary() {
		MicroUI.clinit(); // AudioOut does nothing until the platform has initialized it
	}

	@BeforeEach
	void listen() {
		AudioOut.setMasterVolume(AudioOut.MAX_VOLUME);
		AudioOut.setListener(new Listener() {
			public void performAction() {
			}

			public void performAction(int offset) {
				heard.add(offset + " " + NSystemAudioOut.lastLine());
			}

			public void performAction(int data, Object source) {
			}
		});
	}

	@AfterEach
	void silence() {
		AudioOut.stopTone();
		AudioOut.setListener(null);
		AudioOut.setMasterVolume(AudioOut.MAX_VOLUME);
	}

	@Test
	void toneIsPlayedAtItsVolumeScaledByTheMasterVolumeBothKeptWithin0To100() {
		AudioOut.setMasterVolume(50);
		AudioOut.playTone(60, 100, 80);
		assertEquals("TONE pitch=60 duration=100 volume=40", NSystemAudioOut.lastLine());
		AudioOut.setMasterVolume(200);
		AudioOut.playTone(61, 100, 50);
		assertEquals("TONE pitch=61 duration=100 volume=50", NSystemAudioOut.lastLine());
		AudioOut.playTone(62, 100, 200);
		assertEquals("TONE pitch=62 duration=100 volume=100", NSystemAudioOut.lastLine());
		AudioOut.playTone(63, 100, -5);
		assertEquals("TONE pitch=63 duration=100 volume=0", NSystemAudioOut.lastLine());
	}

	@Test
	void songIsHeardToneByToneInCommandOrderAtTheListenersOffsets() throws InterruptedException {
		AudioOut.setMasterVolume(50);
		AudioOut.playTone(TWO_BLOCKS);
		assertEquals("30 TONE pitch=64 duration=0 volume=40", next());
		assertEquals("31 TONE stop", next());
		assertEquals("32 TONE pitch=67 duration=0 volume=40", next());
		assertEquals("17 TONE pitch=60 duration=0 volume=40", next());
		assertEquals("19 TONE pitch=62 duration=0 volume=40", next());
		awaitLine("TONE stop");
	}

	@Test
	void pausedSongIsSilentAndGoesOnWithTheSameToneWhenResumed() throws InterruptedException {
		AudioOut.playTone(LONG_FIRST_TONE);
		assertEquals("17 TONE pitch=60 duration=0 volume=50", next());
		AudioOut.pause(true);
		assertEquals("TONE stop", NSystemAudioOut.lastLine());
		// longer than the rest of the song
		assertNull(heard.poll(800, MILLISECONDS));
		assertEquals("TONE stop", NSystemAudioOut.lastLine());
		AudioOut.pause(false);
		awaitLine("TONE pitch=60 duration=0 volume=50");
		assertEquals("19 TONE pitch=62 duration=0 volume=50", next());
	}

	@Test
	void stoppedSongEndsAtOnceAndTheNextSongPlays() throws InterruptedException {
		AudioOut.playTone(LONG_FIRST_TONE);
		assertEquals("17 TONE pitch=60 duration=0 volume=50", next());
		AudioOut.stopTone();
		assertEquals("TONE stop", NSystemAudioOut.lastLine());
		// longer than the rest of the song
		assertNull(heard.poll(800, MILLISECONDS));
		assertEquals("TONE stop", NSystemAudioOut.lastLine());
		AudioOut.playTone(LONG_FIRST_TONE);
		assertEquals("17 TONE pitch=60 duration=0 volume=50", next());
	}

	@Test
	void songFailingWhileItPlaysIsLoggedOnceAndTheNextSongPlays() throws InterruptedException {
		byte[] missingBlock = TWO_BLOCKS.clone();
		missingBlock[43] = 8; // the first command plays block 8, which the song does not hold
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			AudioOut.playTone(missingBlock);
			Thread.sleep(300);
		} finally {
			System.setOut(out);
		}
		assertEquals("BEEP" + System.lineSeparator(), printed.toString());
		AudioOut.playTone(LONG_FIRST_TONE);
		assertEquals("17 TONE pitch=60 duration=0 volume=50", next());
	}

	@Test
	void pumpStoppingWhileAToneStartsDoesNotLockTheTone() throws InterruptedException {
		AudioPump pump = new AudioPump();
		Thread stopping = new Thread(pump::stop);
		Thread killing = new Thread(pump::kill); // as a tone does while it holds AudioOut
		synchronized (AudioOut.This) { // a tone starting holds AudioOut
			stopping.start();
			while (stopping.getState() != Thread.State.BLOCKED) {
				Thread.sleep(10);
			}
			killing.start();
			killing.join(2000);
			assertFalse(killing.isAlive(), "the stopping pump keeps its lock while it waits for AudioOut");
		}
		stopping.join();
	}

	@Test
	void badSongsAreRefusedWithTheirMessages() {
		assertRefused(12, new byte[AudioOut.ARRAY_SIZE_MIN - 1]);
		byte[] blocksPastTheEnd = TWO_BLOCKS.clone();
		blocksPastTheEnd[7] = 9; // 9 blocks: reading them runs past the end
		assertRefused(12, blocksPastTheEnd);
		byte[] version2 = TWO_BLOCKS.clone();
		version2[0] = 2;
		assertRefused(13, version2);
		byte[] negativeBlockCount = TWO_BLOCKS.clone();
		negativeBlockCount[4] = (byte) 0x80;
		assertRefused(14, negativeBlockCount);
	}

	private static void assertRefused(int message, byte[] song) {
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> AudioOut.playTone(song));
		assertEquals(Message.at(new MicroUIErrorMessages(), message), e.getMessage());
	}

	private String next() throws InterruptedException {
		String tone = heard.poll(5000, MILLISECONDS);
		assertNotNull(tone, "no tone heard");
		return tone;
	}

	/**
	 * Waits at most 5 s for the device's line.
	 */
	private static void awaitLine(String expected) throws InterruptedException {
		for (int i = 0; i < 500 && !expected.equals(NSystemAudioOut.lastLine()); i++) {
			Thread.sleep(10);
		}
		assertEquals(expected, NSystemAudioOut.lastLine());
	}

	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}
}
