package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.tools.ArrayTools;

import ej.bon.Immortals;
import ej.bon.Util;
import ej.error.Message;
import ej.microui.Event;
import ej.microui.MicroUI;
import ej.microui.MicroUIException;
import ej.microui.err.MicroUIErrorMessages;

import java.util.Hashtable;

/**
 * The Display's class is an abstraction of a screen device.
 * <p>
 * A Display is the target of a set of {@link GraphicsContext GC}s.<br>
 * Each display is uniquely associated to one GC. A GC can be uniquely
 * associated with only one Display. Additional GC may be created on request but
 * need to be linked to a Display.
 * <p>
 * The first display is the default one of the system. It provides the default
 * GC of the system.
 * <p>
 * Offscreen graphics contexts can be obtained using the method
 * {@link #getNewGraphicsContext()}.
 */

public class Display extends Screen {
	/**
	 * Minimum time between two screen flushes requested (in ms).
	 */
	public static final int FLUSH_TIME_LIMIT = 10;

	/**
	 * Array of displays.
	 */
	public static Display[] Displays;

	/**
	 * Default display id
	 */
	public static int DefaultDisplayId;

	/**
	 * store offscreen graphics context so they can be reused.
	 *
	 * @see OffscreenWeakRefPool
	 */
	public final Hashtable pathToWeakOffscreen;

	/** Display identifier on the platform */
	public final int platformId;

	/** Variable which keep in memory the timeout define */
	public final long timeOut;

	/** Variable which keep in memory the dropOnFull define */
	public final boolean dropOnFull;

	/**
	 * Index of this display in the displays array.
	 */
	public final int arrayIndex;

	/**
	 * The graphics context of the display.
	 */
	public final GraphicsContext graphics;

	/**
	 * The display pump, handling the Display priority.
	 */
	public final DisplayPump pump;

	/** Previous time flush was done */
	public long previousFlushTime;

	/** Is a flush pending in the event manager? */
	public boolean pendingFlush;

	/**
	 *
	 * The displayable actually started which this display is bound.
	 */
	public Displayable currentDisplayable;

	/**
	 * Returns the height of the display, in pixels.
	 *
	 * @return the height
	 */
	public int getHeight() {
		// Getters below read live values from the native display through the main graphics context
		// id.
		return NSystemDisplay.getHeight(graphics.sd);
	}

	/**
	 * Returns the width of the display, in pixels.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return NSystemDisplay.getWidth(graphics.sd);
	}

	/**
	 * Returns the number of bits per pixel.
	 *
	 * @return the bpp
	 * @see BPP
	 */
	public int getBPP() {
		return NSystemDisplay.getNbBitsPerPixel(graphics.sd);
	}

	/**
	 * Tells if the screen is colored or not Return true if the Screen is
	 * colored, false in all other cases.
	 *
	 * @return true if the screen is colored.
	 */
	public boolean isColor() {
		return NSystemDisplay.isColor(graphics.sd);
	}

	/**
	 * Returns the number of colors.
	 *
	 * @return the number of colors
	 */
	public int getNumberOfColors() {
		return NSystemDisplay.getNumberOfColors(graphics.sd);
	}

	/**
	 * Returns the number of alpha levels available.
	 *
	 * @return the number of alpha levels
	 */
	public int getNumberOfAlphaLevels() {
		return NSystemDisplay.getNumberOfAlphaLevels(graphics.sd);
	}

	/**
	 * Tells the double buffering capability of the screen.
	 *
	 * @return true if double buffered
	 */
	public boolean isDoubleBuffered() {
		return NSystemDisplay.isDoubleBuffered(graphics.sd);
	}

	/**
	 * Tells if the screen has a backlight Return true if the screen has a
	 * backlight or false in all other cases.
	 *
	 * @return true if the screen has a backlight.
	 */
	public boolean hasBacklight() {
		return NSystemDisplay.hasBacklight(graphics.sd);
	}

	/**
	 * Sets the contrast of the display.
	 *
	 * @param contrast number between 0 and 100, clamped to this range.
	 */
	public void setContrast(int contrast) {
		// Out-of-range values are clamped rather than rejected. For example, -5 becomes 0 and 150
		// becomes 100.
		if (contrast < 0) {
			contrast = 0;
		} else if (contrast > 100) {
			contrast = 100;
		}
		NSystemDisplay.setContrast(graphics.sd, contrast);
	}

	/**
	 * Gets the value of contrast on the display.
	 *
	 * @return number between 0 and 100
	 */
	public int getContrast() {
		return NSystemDisplay.getContrast(graphics.sd);
	}

	/**
	 * Sets the backlight state on or off.
	 * <p>
	 * To set a back light level, use
	 * {@link #setBacklight(int)}.
	 *
	 * @param on if <code>true</code> then turn on, else turn off.
	 */
	public void switchBacklight(boolean on) {
		NSystemDisplay.backlightOn(graphics.sd, on);
	}

	/**
	 * Sets the ratio of backlight on the display.
	 * <p>
	 * To switch the backlight, use {@link #switchBacklight(boolean)}.
	 *
	 * @param backlight number between 0 and 100, clamped to this range.
	 */
	public void setBacklight(int backlight) {
		// Clamped like contrast, so the native call only ever receives a value from 0 to 100.
		if (backlight < 0) {
			backlight = 0;
		} else if (backlight > 100) {
			backlight = 100;
		}
		NSystemDisplay.setBacklight(graphics.sd, backlight);
	}

	/**
	 * Gets the value of backlight on the display.
	 *
	 * @return number between 0 and 100.
	 */
	public int getBacklight() {
		return NSystemDisplay.getBacklight(graphics.sd);
	}

	/**
	 * This implementation does nothing.
	 *
	 * @param color the color.
	 */
	@Override
	public void setBacklightColor(int color) {
		// not supported
	}

	/**
	 * Returns the backlight color of the screen.
	 *
	 * @return the backlight color
	 */
	@Override
	public int getBacklightColor() {
		return super.getBacklightColor();
	}

	/**
	 * Obtain all the different display on the board.
	 *
	 * No duplicate.
	 *
	 * @return an array of <code>Display</code>.
	 */
	public static Display[] getAllDisplays() {
		// add a copy so modifications can't be done to the internal
		// array
		return (Display[]) ArrayTools.copy(Displays);
	}

	/**
	 * Obtain the default display on the board.
	 *
	 * @return the default display, or null if there is none
	 *
	 * @see #getAllDisplays()
	 */
	public static Display getDefaultDisplay() {
		// check if the Display construction has already been attempted.
		if (DefaultDisplayId >= Displays.length)
			return null;
		// Reached only when an entry exists at DefaultDisplayId. Before any Display is constructed
		// the array length is 0 and null is returned above.
		return Displays[DefaultDisplayId];
	}

	/**
	 * Returns the current displayable on the display if any, null otherwise.
	 *
	 * @return the current displayable
	 *
	 * @see #isShown(Displayable)
	 */
	public Displayable getDisplayable() {
		return currentDisplayable;
	}

	/**
	 * Associate a new GraphicsContext to the display.
	 *
	 * @return the GC associated to the display
	 */
	public GraphicsContext getNewGraphicsContext() {
		return getNewGraphicsContext(false);
	}

	/**
	 * Associate a new ExplicitFlush to the display.
	 *
	 * @return the GC already linked to the display.
	 */
	public ExplicitFlush getNewExplicitFlush() {
		// With true the created context is an ExplicitFlush, so this cast holds.
		return (ExplicitFlush) getNewGraphicsContext(true);
	}

	/**
	 * Executes the runnable
	 * {@link Runnable#run()} method in
	 * the Display thread.
	 * <p>
	 * <code>callSerially</code> posts the <code>run()</code> method of the
	 * <code>runnable</code> to a displays event queue. The call is asynchronous
	 * - it does not block the caller.
	 * <p>
	 * A <code>null</code> runnable is ignored.
	 *
	 * @param runnable the runnable object containing the method to execute.
	 */
	public void callSerially(Runnable runnable) {
		// Null is filtered here so the queue never carries a runnable that execute would call
		// run() on as null.
		if (runnable != null) {
			pump.sendDisplayEventWithEventData(DisplayEventData.CALL_SERIALLY_MASK, runnable);
		}
	}

	/**
	 * Posts an action then waits for the running thread to be woken by the
	 * display thread.
	 *
	 * @param action the action to post.
	 *
	 * @throws RuntimeException if it is called from the display thread.
	 *
	 * @see #waitForEvent()
	 */
	public void waitForEvent(int action) {
		// The action is posted before the waiting runnable, so it is handled first in the same
		// queue.
		pump.performAction(action);
		waitForEvent();
	}

	/**
	 * Waits for the running thread to be woken by the display thread.
	 * <p>
	 * If the wait times out, an exception is logged using
	 * {@link MicroUI#errorLog(Throwable)}.
	 *
	 * @throws RuntimeException if it is called from the display thread.
	 */
	public void waitForEvent() {
		// prevent from calling the method from the display thread
		final Thread thread = Thread.currentThread();

		// The pump thread must run the waking runnable itself; sleeping on it would block until
		// the delay expires.
		if (thread == pump.thread)
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.WaitForEvent));

		// enqueue the waiting code
		callSerially(new WaitForEventRunnable(thread));

		// wait for the event
		try {
			// The wait is bounded only when a timeout is set and the queue has a size limit. For
			// example, timeOut 100 and queue length 20 give 2000 ms.
			final long delay;

			if (timeOut > 0 && pump.getMaxSize() >= 0) {
				delay = timeOut * pump.eventQueueLength;
			} else {
				delay = Long.MAX_VALUE;
			}

			// A normal return from sleep means no interrupt arrived within the delay, so it is
			// logged as a timeout.
			Thread.sleep(delay);
			MicroUI.MicroUI.errorLog(new RuntimeException("Wait for an event timeout"));
		} catch (final InterruptedException e) {
			// woken up by the display thread
		}
	}

	/**
	 * Change the pump priority
	 *
	 * @param priority priority requested
	 *
	 * @see Thread#setPriority(int)
	 */
	public void setPriority(int priority) {
		pump.setPriority(priority);
	}

	/**
	 * Handles the current displayable in its event thread.
	 *
	 * @param action to perform.
	 */
	public void handleEvent(int action) {
		pump.performAction(action);
	}

	static {
		// The array is created first, so code running from MicroUI.clinit() sees an empty array
		// rather than null.
		clinit();
		MicroUI.clinit();
	}

	/**
	 * Initializes the displays array if needed.
	 */
	public static void clinit() {
		// Only the first call allocates, so the static block and the constructor can both call
		// this without losing registered displays.
		if (Displays == null) {
			Displays = new Display[0];
		}
	}

	/**
	 * Construct the Display
	 *
	 * @param platformId display identifier on the platform
	 * @param eventsLength number of events the display pump can queue.
	 * @param timeOut Timeout which keeps a task awake
	 * @param dropOnFull specify if action are dropped of not
	 */
	public Display(int platformId, int eventsLength, long timeOut, boolean dropOnFull) {
		clinit();
		final int sd = NSystemDisplay.initAndGetNextGraphicsContextId(platformId);
		// -1 means no graphics context was obtained. The constructor fails before registering, so
		// Displays never holds this instance.
		if (sd == -1) {
			throw new RuntimeException();
		}
		this.platformId = platformId;

		this.timeOut = timeOut;
		this.dropOnFull = dropOnFull;

		pathToWeakOffscreen = new Hashtable();
		graphics = new GraphicsContext(this, sd, NSystemDisplay.getWidth(sd), NSystemDisplay.getHeight(sd), false);
		pump = new DisplayPump(this, eventsLength, timeOut, dropOnFull);
		eventHandler = pump;
		pump.addToSystemPool();
		currentDisplayable = null;

		// Registration comes after the context and pump exist. The index is the array length
		// before adding.
		arrayIndex = addDisplay(this);

		// The main context and the pump are kept immortal for the life of the display.
		Immortals.setImmortal(graphics);
		Immortals.setImmortal(pump);
		Immortals.setImmortal(eventHandler);
	}

	/**
	 * Display application events action.
	 * <p>
	 * In event thread.
	 *
	 * @param event to run. Automatically called by the Display.
	 */
	@Override
	public void execute(int event) {
		// Display events are built from DisplayEventData masks. Every other event goes to the
		// current displayable and is dropped when none is set.
		if (Event.getType(event) == Event.DISPLAY) {
			// For example, event 0x0F210005 gives type 2 (repaint), sub 1 (paint all view) and
			// data 5.
			final int type = (event & DisplayEventData.EVENT_MASK) >>> DisplayEventData.EVENT_SHIFT;
			final int sub = (event & DisplayEventData.SUB_MASK) >>> DisplayEventData.SUB_SHIFT;
			final int data = (event & DisplayEventData.DATA_MASK) >>> DisplayEventData.DATA_SHIFT;

			final GraphicsContext graphics = this.graphics;
			final int sd = graphics.sd;
			Displayable displayable;
			final DisplayPump pump = this.pump;

			switch (type) {
				case DisplayEventData.DISPLAYABLE_VAL:
					// data is a 16-bit key handed back to the pump to fetch the object posted with
					// the event.
					displayable = (Displayable) pump.getEventData(data, true);
					switch (sub) {
						case DisplayEventData.DISP_SHOW_EVENT_VAL:
							// The previous displayable is hidden before the switch, and the
							// context is reset before the new one becomes current.
							if (currentDisplayable != null)
								currentDisplayable.becomeHidden();
							currentDisplayable = displayable;
							graphics.reset();
							displayable.becomeCurrent();
							break;
						case DisplayEventData.DISP_HIDE_EVENT_VAL:
							// A hide request for a displayable that is no longer current is
							// ignored. currentDisplayable is not changed here.
							if ((currentDisplayable != null) && (currentDisplayable == displayable)) {
								displayable.becomeHidden();
							}
							break;
						default:
							break;
					}
					break;
				case DisplayEventData.REPAINT_VAL:
					switch (sub) {
						case DisplayEventData.PAINTALLVIEW_EVENT_VAL:
							sendViewPaintMessage((ComponentView) pump.getEventData(data, true), true, 0, 0, 0, 0);
							break;
						case DisplayEventData.PAINTPARTVIEW_EVENT_VAL:
							final RepaintView v = (RepaintView) pump.getEventData(data, true);
							sendViewPaintMessage(v.view, false, v.x, v.y, v.width, v.height);
							break;
						case DisplayEventData.PAINTDISPLAYABLE_EVENT_VAL:
							displayable = (Displayable) pump.getEventData(data, true);
							displayable.paintDisplayable(graphics);
							break;
						case DisplayEventData.PAINTFLYI_EVENT_VAL:
							sendFlyImagePaintMessage(graphics, (FlyingImage) pump.getEventData(data, true));
							break;
						case DisplayEventData.PAINTALLFROM_EVENT_VAL:
							final RepaintView v2 = (RepaintView) pump.getEventData(data, true);
							sendViewPaintFromMessage(v2.view, v2.x, v2.y, v2.width, v2.height);
							break;
						default:
							break;
					}
					// flush will be called after the paint
					addPendingFlush();
					break;

				case DisplayEventData.CALL_SERIALLY_VAL:
					final Runnable r = (Runnable) pump.getEventData(data, true);
					// Runs synchronously on the pump thread, so a long runnable delays every later
					// event.
					r.run();

					break;
				case DisplayEventData.FLYING_VAL:
					final FlyingImage img = (FlyingImage) pump.getEventData(data, true);
					switch (sub) {
						case DisplayEventData.FLYI_SHOW_EVENT_VAL:
							img.setShown(sd, true);
							break;
						case DisplayEventData.FLYI_HIDE_EVENT_VAL:
							img.setShown(sd, false);
							break;
						default:
							break;
					}
					// Showing or hiding a flying image changes the screen, so a flush is queued as
					// for repaints.
					addPendingFlush();
					break;
				case DisplayEventData.FLUSH_VAL:
					flush();
					break;
				default:
					break;
			}
		} else {
			if (currentDisplayable != null) {
				currentDisplayable.performAction(event);
			}
		}
	}

	/**
	 * Adds a pending flush to event manager.
	 */
	private void addPendingFlush() {
		// Coalesces flushes: any number of repaints before the flush event is handled produce a
		// single FLUSH event.
		if (!pendingFlush) {
			pendingFlush = true;
			// display event type (15) in the high byte, flush event below
			pump.performAction(0x0F000000 | DisplayEventData.FLUSH_MASK);
		}
	}

	/**
	 * Do a flush of the screen.
	 */
	private void flush() {
		// ok can do the flush : reset the pending flush flag.
		pendingFlush = false;

		// check the time
		if ((Util.platformTimeMillis() - previousFlushTime) < FLUSH_TIME_LIMIT) {
			// force the flush to an other dates
			addPendingFlush();
		} else {
			// ok do the flush with the graphics of the display
			NSystemDisplay.flushScreen(graphics.sd);

			// save the flush time
			previousFlushTime = Util.platformTimeMillis();
		}
	}

	/**
	 * Tells if the given displayable is shown on this display.
	 *
	 * @param displayable to check
	 *
	 * @return true if shown, false otherwise
	 */
	public boolean isShown(Displayable displayable) {
		// Identity comparison. Passing null returns true when nothing is shown.
		return currentDisplayable == displayable;
	}

	/**
	 * Paints a component view through the current displayable.
	 *
	 * @param view the view to paint
	 * @param all true to paint the whole view
	 * @param x the x coordinate of the area
	 * @param y the y coordinate of the area
	 * @param width the width of the area
	 * @param height the height of the area
	 */
	public void sendViewPaintMessage(ComponentView view, boolean all, int x, int y, int width, int height) {
		// Paints for a view whose viewable is not shown are skipped.
		if (!Displayable.isShown(view.viewable))
			return;
		// The current displayable must be a Viewable here, otherwise the cast throws.
		final Viewable viewable = (Viewable) currentDisplayable;
		if (viewable != null) {
			viewable.paintComponentView(graphics, view, all, x, y, width, height);
		}
	}

	/**
	 * Paints from a component view through the current displayable.
	 *
	 * @param view the view to paint from
	 * @param x the x coordinate of the area
	 * @param y the y coordinate of the area
	 * @param width the width of the area
	 * @param height the height of the area
	 */
	public void sendViewPaintFromMessage(ComponentView view, int x, int y, int width, int height) {
		if (!Displayable.isShown(view.viewable))
			return;
		final Viewable viewable = (Viewable) currentDisplayable;
		if (viewable != null) {
			viewable.paintFromComponentView(graphics, view, x, y, width, height);
		}
	}

	/**
	 * Is a main graphics context.
	 *
	 * @param id GC identifier.
	 *
	 * @return true is main graphics context, false otherwise.
	 */
	static boolean isAMainGraphics(int id) {
		// Ids below the number of displays are main contexts. For example, with two displays, ids
		// 0 and 1 are main and anything higher is offscreen.
		return id < Displays.length;
	}

	/**
	 * Get a new offscreen graphics context.
	 *
	 * @param explicitFlush true for specialized flush.
	 *
	 * @return the created graphics context.
	 */
	private GraphicsContext getNewGraphicsContext(final boolean explicitFlush) {
		final int id = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.linkOffscreen(Display.this.graphics.sd, explicitFlush);
			}
		}.callRun();
		// A negative id means linking failed; the value is kept in the exception message.
		if (id < 0)
			throw new MicroUIException("getNewGraphicsContext " + id);
		final GraphicsContext gc;
		if (explicitFlush)
			gc = new ExplicitFlush(this, id, getWidth(), getHeight());
		else
			gc = new GraphicsContext(this, id, getWidth(), getHeight());
		// Every offscreen context is registered in the pool under its native id.
		OffscreenWeakRefPool.addGraphicsContext(gc, id);
		return gc;
	}

	/**
	 * Handles a flying image paint event.
	 *
	 * @param gc The Graphics Context used
	 * @param img the flying image
	 */
	private void sendFlyImagePaintMessage(GraphicsContext gc, FlyingImage img) {
		// the previous areas are saved now and must be restored later for the next isShown action
		NSystemDisplay.changeBackground(gc.sd, true);

		// restore the background, the flying is no more displayed on
		NSystemDisplay.changeBackground(gc.sd, false);
	}

	private static int addDisplay(Display display) {
		// Appends to the end, so existing indices never move. With one display registered, the
		// next gets index 1.
		Displays = (Display[]) ArrayTools.add(Displays, display);
		return Displays.length - 1;
	}

	private Display() {
		// Platform 0, priority 0, timeout 0 (so waitForEvent waits unbounded) and no dropping.
		this(0, 0, 0, false);
		previousFlushTime = Long.MIN_VALUE;
	}

}
