package ej.microui.io;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import com.fenreren.microbsp.microui.natives.NSystemInputPump;

/**
 * A screen of the default display that paints what a test asks and records the events it receives.
 */
public class TestScreen extends Displayable {

	private final LinkedBlockingQueue<Integer> events = new LinkedBlockingQueue<>();

	private final Consumer<GraphicsContext> painter;

	public TestScreen(Consumer<GraphicsContext> painter) {
		super(Display.getDefaultDisplay());
		this.painter = painter;
	}

	@Override
	public void paint(GraphicsContext g) {
		painter.accept(g);
	}

	@Override
	public void performAction(int event) {
		events.add(event);
	}

	/**
	 * Shows this screen and waits until the display has handled it.
	 */
	public TestScreen showNow() {
		show();
		display.waitForEvent();
		return this;
	}

	/**
	 * Posts device words to the input pump.
	 */
	public static void post(int... words) {
		NSystemInputPump.post(words);
	}

	/**
	 * @return the next event received, waiting for it at most 5 s
	 */
	public int nextEvent() throws InterruptedException {
		Integer event = events.poll(5, TimeUnit.SECONDS);
		assertNotNull(event, "no event received");
		return event;
	}

	/**
	 * @return the next event received within 200 ms, or null
	 */
	public Integer pollEvent() throws InterruptedException {
		return events.poll(200, TimeUnit.MILLISECONDS);
	}

	/**
	 * Waits until the panel written by the device shows the given colour at a point.
	 *
	 * @return the colour shown there at the end of the wait, at most 5 s
	 */
	public static int panelPixel(int x, int y, int expectedRgb) throws InterruptedException, IOException {
		int rgb = -1;
		for (int i = 0; i < 100 && rgb != expectedRgb; i++) {
			Thread.sleep(50);
			File png = new File("target/display.png");
			BufferedImage panel = png.exists() ? ImageIO.read(png) : null;
			rgb = panel == null ? -1 : panel.getRGB(x, y) & 0xFFFFFF;
		}
		return rgb;
	}
}
