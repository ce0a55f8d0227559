package example;

import ej.microui.Command;
import ej.microui.Event;
import ej.microui.MicroUI;
import ej.microui.io.AlphaNumericDisplay;
import ej.microui.io.Buttons;
import ej.microui.io.Display;
import ej.microui.io.Displayable;
import ej.microui.io.GraphicsContext;
import ej.microui.io.Leds;

/**
 * A short application: it shows a screen with a few shapes and a line of text, prints each input
 * event, lights LED 0 while a button is pressed, writes a line on the character display, and stops
 * the system on the command EXIT.
 */
public class ExampleApplication extends Displayable {

	/**
	 * Creates the screen.
	 * 
	 * @param display
	 *            the display that shows it.
	 */
	public ExampleApplication(Display display) {
		super(display);
	}

	@Override
	public void paint(GraphicsContext g) {
		int width = display.getWidth();
		int height = display.getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, width, height);
		g.setColor(0x2060C0);
		g.fillRect(20, 20, 120, 80);
		g.setColor(0xC02020);
		g.fillCircle(230, 60, 40);
		g.setColor(0x20A040);
		g.drawLine(20, 120, width - 20, 120);
		g.setColor(0x000000);
		g.drawString("Hello from the device", width / 2, 160, GraphicsContext.HCENTER | GraphicsContext.TOP);
	}

	@Override
	public void performAction(int event) {
		int type = Event.getType(event);
		int data = Event.getData(event);
		System.out.println("EVENT type=" + type + " generator=" + Event.getGeneratorID(event) + " data=0x"
				+ Integer.toHexString(data));
		if (type == Event.BUTTON) {
			if (Buttons.isPressed(data)) {
				Leds.setLedOn(0);
			} else if (Buttons.isReleased(data)) {
				Leds.setLedOff(0);
			}
		} else if (type == Event.COMMAND && data == Command.EXIT) {
			// Stops once the display has handled what is queued before this command: a paint still
			// queued, then the flush that this paint queues.
			display.callSerially(() -> display.callSerially(MicroUI::stop));
		}
	}

	/**
	 * Starts the application. The screen is shown before the system starts, so that the first input
	 * words already reach it.
	 * 
	 * @param args
	 *            unused.
	 */
	public static void main(String[] args) {
		new ExampleApplication(Display.getDefaultDisplay()).show();
		AlphaNumericDisplay.getDefaultDisplay().drawString("Hello, device!", 0, 0, 0);
		MicroUI.start();
	}
}
