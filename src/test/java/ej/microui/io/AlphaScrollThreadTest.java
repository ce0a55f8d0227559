package ej.microui.io;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class AlphaScrollThreadTest {

	@Test
	void scrollThreadStoppedBeforeItRunsEnds() throws InterruptedException {
		AlphaScrollThread scroll = new AlphaScrollThread(0);
		scroll.stop(); // as a MicroUI.stop() made right after MicroUI.start() may do
		scroll.thread.start();
		scroll.thread.join(2000);
		assertTrue(scroll.isDone());
	}
}
