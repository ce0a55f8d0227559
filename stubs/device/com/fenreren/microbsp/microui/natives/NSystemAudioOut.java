/*
 * Device stand-in for the board's tone generator natives: the real tone generator cannot be had.
 * Each tone is printed on standard output as "TONE pitch=P duration=D volume=V" and the generator
 * keeps it as its current tone until its duration is over (duration 0: until the next call). Stopping
 * a tone that still sounds prints "TONE stop"; stopping when nothing sounds prints nothing.
 */
package com.fenreren.microbsp.microui.natives;

/**
 * The device's tone generator.
 */
public class NSystemAudioOut {

	/**
	 * When the current tone ends, in milliseconds of System.currentTimeMillis: Long.MAX_VALUE for a
	 * tone played until the next call, 0 when nothing sounds.
	 */
	private static long ToneEnd;

	/**
	 * The last line printed, null before the first.
	 */
	private static String LastLine;

	/**
	 * Initializes the tone generator: nothing sounds.
	 */
	public static synchronized void init() {
		ToneEnd = 0;
	}

	/**
	 * Starts a tone and returns at once. The tone replaces the current one.
	 * @param pitch the pitch
	 * @param duration the duration in milliseconds, 0 to play until the next call
	 * @param volume the volume, 0 to 100
	 */
	public static synchronized void playTone(byte pitch, int duration, byte volume) {
		ToneEnd = duration > 0 ? System.currentTimeMillis() + duration : Long.MAX_VALUE;
		print("TONE pitch=" + pitch + " duration=" + duration + " volume=" + volume);
	}

	/**
	 * Stops the current tone.
	 */
	public static synchronized void stopTone() {
		if (System.currentTimeMillis() < ToneEnd) {
			print("TONE stop");
		}
		ToneEnd = 0;
	}

	/**
	 * Read-back for tests: the line printed last.
	 * @return the last "TONE ..." line, or null if none was printed
	 */
	public static synchronized String lastLine() {
		return LastLine;
	}

	private static void print(String line) {
		LastLine = line;
		System.out.println(line);
	}
}
