package com.fenreren.microbsp.microui.geg;

import com.fenreren.microbsp.microui.geg.touch.CalibrationSaver;
import com.fenreren.microbsp.microui.geg.touch.NativeCalibrationSaver;
import com.fenreren.microbsp.microui.natives.NTouchScreenPointer;

import ej.microui.io.Display;
import ej.microui.io.ExplicitFlush;
import ej.microui.io.Image;

/**
 * A touch screen pointer with calibration support.
 */
public class TouchScreenPointer extends SystemPointer {
	
	/**
	 * A transition makes STEPS - 1 = 9 intermediate moves, each followed by a SLEEP of 10 ms, so
	 * about 90 ms plus drawing.
	 */
	public static final int STEPS = 10;
	public static final int SLEEP = 10;
	
	/** The display. */
	private final Display display;
	/** The saver. */
	private final CalibrationSaver saver;
	/** The pointer's native ID. */
	private int id;
	
	/**
	 * Instantiates a TouchScreenPointer associated with the specified display,
	 * using the default calibration saver.
	 * 
	 * @param display
	 *            the Display.
	 */
	public TouchScreenPointer(final Display display) {
		this(display, null);
	}
	
	/**
	 * TouchScreenPointer.
	 * 
	 * @param display
	 *            The display.
	 * @param saver
	 *            The saver.
	 */
	public TouchScreenPointer(final Display display, final CalibrationSaver saver) {
		// The pointer has 1 button and takes its initial size from the display.
		super(1, display.getWidth(), display.getHeight());
		// A null saver falls back to a NativeCalibrationSaver.
		this.saver = saver != null?saver:new NativeCalibrationSaver();
		this.display = display;
	}
	
	@Override
	public int addToSystemPool() {
		int id = super.addToSystemPool();
		// Stored before any calibration call, because calibrate and isCalibrated pass it to the
		// native side.
		this.id = id;
		// Action 0 decides whether calibration runs at all. Both paths return the same id, so a
		// failed calibration does not undo registration.
		if (NTouchScreenPointer.performAction(id, (byte) 0)) {
			// Check if it is necessary to calibrate the touch screen
			if (calibrate()) {
			    return id;
			}
		}
		return id;
	}
	
	
	/**
	 * Calibrates the touch screen. Unless the native side requests a new
	 * calibration, use the current calibration values if they exist.
	 * Otherwise, try to use the calibration data from the saver if they have
	 * been previously saved. Eventually, launch the forced calibration.
	 * 
	 * @return <code>true</code> if the calibration succeeded;
	 *         <code>false</code> otherwise.
	 */
	public boolean calibrate() {
	    // Action 2 forces a new calibration. Otherwise current values are tried first, then saved
	    // ones, then the interactive procedure.
	    boolean forced = NTouchScreenPointer.performAction(id, (byte) 2);
	    if (!forced && isCalibrated()) {
			return true;
	    }
	    if (!forced && this.saver.restore(id)) {
		    // Restored data still must pass the native check; if it fails, false is returned
		    // without an interactive calibration.
		    return isCalibrated();
		}
		return forceCalibration();
	}

	/**
	 * Tells whether the touch screen is currently calibrated or not.
	 * 
	 * @return <code>true</code> if the calibration was succeeded;
	 *         <code>false</code> otherwise.
	 */
	public boolean isCalibrated() {
        return NTouchScreenPointer.performAction(id, (byte) 1);
	}
	
	/**
	 * Forces the calibration of the touch panel.
	 * 
	 * @return <code>true</code> if the calibration succeeded;
	 *         <code>false</code> otherwise.
	 */
	public boolean forceCalibration() {
		// Get the screen geometry and the id of the screen
		int width = display.getWidth();
		int height = display.getHeight();
		int id = this.id;
		
		// First calibration point: top center of the screen
		int xInitialPos = width >> 1;
		// On a 320x240 display the points are (160,50), (20,210) and (290,220).
		int yInitialPos = 50;
		// Second and third calibration points: bottom left and bottom right
		int xLeftPos = 20;
		int yLeftPos = height - 30;
		int xRightPos = width - 30;
		int yRightPos = height - 20;
		
		ExplicitFlush buffer = null;
		boolean done = false;
		// Creates a full screen buffer
		try {
			// If no buffer can be created, the method returns false and nothing is saved.
			buffer = display.getNewExplicitFlush();
		} catch (Throwable e) {
			return false;
		}
		// Initialize the screen with white background
		buffer.setColor(0xffffff);
		buffer.fillRect(0, 0, width, height);
		// Display start up touch calibration message
		buffer.setColor(0x000000);
		buffer.drawString("Click on screen to start the calibration...",
		        width >> 1, height >> 1, 3);
		// Repeats until the native side reports a valid calibration; there is no attempt limit.
		do {
	        // Flush the drawing in the buffer onto the screen.
	        buffer.flush();
		    NTouchScreenPointer.calibratePoint(id, 0, 0, 0);
		    // Do a complete calibration over the three points.
		    for (int cs = -1; ++cs <= 2;) {
		        // next calibration position
		        int nextX = 0;
		        int nextY = 0;
		        switch (cs) {
		            case 0: // calibration start at screen center
		                nextX = xInitialPos;
		                nextY = yInitialPos;
		                // move to first position
		                transition(buffer, width, height, width >> 1, height >> 1,
		                        xInitialPos, yInitialPos);
		                break;
		            case 1:// second position is moved on the screen with a
		                    // small pause between each update.
		                nextX = xLeftPos;
		                nextY = yLeftPos;
		                // move to second position with small pause between each position update.
		                transition(buffer, width, height, xInitialPos, yInitialPos, xLeftPos,
		                        yLeftPos);
		                break;
		            case 2: // Third position is moved on the screen with a
		                    // small pause between each update.
		                nextX = xRightPos;
		                nextY = yRightPos;
		                // move to third position.
		                transition(buffer, width, height, xLeftPos, yLeftPos, xRightPos, yRightPos);
		                break;
		            default:
		                // Nothing to do.
		                break;
		        }
		        // Send the calibration instruction.
		        buffer.setColor(0x000000);
		        buffer.drawString("Calibrating, touch marked picture...",
		                width >> 1, 10, 17);
		        // Send the drawing instructions to the screen.
		        buffer.flush();
		        // Ask for calibration at the current position on the screen.
		        NTouchScreenPointer.calibratePoint(id, cs, nextX, nextY);
		    }
		    // Check if the calibration is valid.
		    buffer.setColor(0xffffff);
		    buffer.fillRect(0, 0, width, height);
		    // The screen is cleared before the check, so a failed attempt shows only the retry
		    // message at the next flush.
		    done = isCalibrated();
		    if (!done) {
		        buffer.setColor(0x000000);
		        buffer.drawString("Invalid calibration. Click to start a new calibration...",
		                width >> 1, height >> 1, 3);
		    }
		} while (!done);
		// Refresh the screen
		buffer.flush();
		// Save calibration.
		this.saver.save(id);
		// Reached only after a valid calibration has been saved, so the result is always true
		// here.
		return true;
	}
	
	/**
	 * Moves the cursor step by step from the start to the end position.
	 * 
	 * @param buffer
	 *            The buffer.
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 * @param xStart
	 *            The start x.
	 * @param yStart
	 *            The start y.
	 * @param xEnd
	 *            The end x.
	 * @param yEnd
	 *            The end y.
	 */
	private void transition(ExplicitFlush buffer, int width, int height, int xStart, int yStart,
	        int xEnd, int yEnd) {
	    int loopCalibrationCount = STEPS;
	    
	    int x = xStart;
	    int y = yStart;
	    // Integer division drops the remainder: 160 to 20 gives dx = -14, nine steps reach 34,
	    // then the final draw jumps to 20.
	    int dx = (xEnd - xStart) / STEPS;
	    int dy = (yEnd - yStart) / STEPS;
	    while(--loopCalibrationCount >= 1) {
	        x += dx;
	        y += dy;
	        drawCursor(buffer, width, height, x, y);
	        buffer.flush();
	        sleep(SLEEP);
	    }
	    // Not flushed here; the caller flushes after drawing the instruction text.
	    drawCursor(buffer, width, height, xEnd, yEnd);
	}

    /**
     * Sleeps for the given duration, ignoring interruptions.
     * 
     * @param duration
     *            The duration.
     */
    private void sleep(int duration) {
        try {
            // An interruption only shortens the pause; it is swallowed.
            Thread.sleep(duration);
        } catch (InterruptedException e) {
        }
    }
	
	
	/**
	 * Clears the screen and draws the cursor at the given position.
	 * 
	 * @param buffer
	 *            The buffer.
	 * @param width
	 *            The width.
	 * @param height
	 *            The height.
	 * @param x
	 *            The x.
	 * @param y
	 *            The y.
	 */
	private void drawCursor(ExplicitFlush buffer, int width, int height, int x, int y){
        buffer.setColor(0xffffff);
        buffer.fillRect(0, 0, width, height);
        buffer.setColor(0x000000);
        Image cursor = null;
        if (cursor != null) {
            buffer.drawImage(cursor, x,y,3);
        } else {
            // Draw a cross
            buffer.fillRect(x - 11, y - 1, 22, 3);
            buffer.fillRect(x - 1, y - 11, 3, 22);
            buffer.setColor(0xffffff);
            buffer.fillRect(x - 1, y - 1, 3, 3);
        }
    }
	
}
