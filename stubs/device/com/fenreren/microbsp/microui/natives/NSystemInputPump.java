/*
 * Device stand-in for the board's input pump natives: the real input hardware cannot be had. Input
 * words are posted by code (post) and, when the system property device.stdin is "true", read from
 * standard input, one word a line, hexadecimal (0x...) or decimal; a line that is no word is reported
 * and skipped.
 */
package com.fenreren.microbsp.microui.natives;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The device's queue of input words.
 */
public class NSystemInputPump {

	private static final LinkedBlockingQueue<Integer> WORDS = new LinkedBlockingQueue<>();

	private static volatile Thread Waiting;

	/**
	 * Initializes the input pump and, when asked, starts reading standard input.
	 * @return true
	 */
	public static boolean initialize() {
		if (Boolean.getBoolean("device.stdin")) {
			Thread reader = new Thread(NSystemInputPump::readStandardInput, "device-stdin");
			reader.setDaemon(true);
			reader.start();
		}
		return true;
	}

	/**
	 * Waits for the next input word.
	 * @return the word, or 0 when the wait is interrupted
	 */
	public static int getEvent() {
		Waiting = Thread.currentThread();
		try {
			return WORDS.take();
		} catch (InterruptedException e) {
			return 0;
		} finally {
			Waiting = null;
		}
	}

	/**
	 * Releases the thread waiting in getEvent.
	 */
	public static void interrupt() {
		Thread waiting = Waiting;
		if (waiting != null) {
			waiting.interrupt();
		}
	}

	/**
	 * Posts input words, as the input hardware does.
	 * @param words the words
	 */
	public static void post(int... words) {
		for (int word : words) {
			WORDS.add(word);
		}
	}

	private static void readStandardInput() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					try {
						post(Long.decode(line).intValue());
					} catch (NumberFormatException e) {
						System.err.println("device input: not a word: " + line);
					}
				}
			}
		} catch (IOException e) {
			System.err.println("device input: " + e.getMessage());
		}
	}
}
