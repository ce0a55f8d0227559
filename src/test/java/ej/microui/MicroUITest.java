package ej.microui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The system's MicroUI is the platform's, which prints the error log and the beep on the standard output.
 */
class MicroUITest {

	private static final String NL = System.lineSeparator();

	/**
	 * @return what the action printed on the standard output and on the standard error output
	 */
	private static String[] capture(Runnable action) {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(outBytes, true));
		System.setErr(new PrintStream(errBytes, true));
		try {
			action.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { outBytes.toString(), errBytes.toString() };
	}

	@Test
	void errorLogSendsAThrowablesMessageAndStackOnlyWhenOnAndBeepsEitherWay() {
		boolean mode = MicroUI.MicroUI.errorLog();
		Throwable error = new IllegalStateException("disk full");
		try {
			MicroUI.errorLog(false);
			assertFalse(MicroUI.MicroUI.errorLog());
			assertArrayEquals(new String[] { "BEEP" + NL, "" }, capture(() -> MicroUI.MicroUI.errorLog(error)));

			MicroUI.errorLog(true);
			assertTrue(MicroUI.MicroUI.errorLog());
			String[] printed = capture(() -> MicroUI.MicroUI.errorLog(error));
			assertEquals("BEEP" + NL + "disk full" + NL, printed[0]);
			assertTrue(printed[1].startsWith(error + NL + "\tat "), printed[1]);
			assertEquals("BEEP" + NL + "T=25°C café ok" + NL, capture(() -> MicroUI.MicroUI.errorLog("T=25°C café ok"))[0]);
		} finally {
			MicroUI.errorLog(mode);
		}
	}

	/**
	 * Started in a JVM of its own without the platform's class: prints whether the system started.
	 */
	public static class WithoutPlatform {
		public static void main(String[] args) {
			System.out.println("running " + MicroUI.MicroUI.isRunning);
			System.exit(0);
		}
	}

	@Test
	void withoutThePlatformsClassTheSystemStartsOnAPlainMicroUI() throws Exception {
		Process java = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), WithoutPlatform.class.getName()).redirectErrorStream(true).start();
		String printed = new String(java.getInputStream().readAllBytes());
		assertEquals(0, java.waitFor(), printed);
		assertTrue(printed.endsWith("running true" + NL), printed);
	}

	@Test
	void beepSoundsThePlatformsBeep() {
		assertArrayEquals(new String[] { "BEEP" + NL, "" }, capture(MicroUI::beep));
	}
}
