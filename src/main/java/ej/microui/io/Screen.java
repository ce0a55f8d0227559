package ej.microui.io;

import ej.microui.Listener;
import ej.microui.MicroUI;

/**
 * Generic root class used for managing screens.
 * <p>
 * A {@link Screen} represents a display backed by a screen device and an event
 * framework.
 */
public abstract class Screen {

    /**
     * {@link Listener} of the {@link Screen} to call when an event
     * occurs.
     */
    public Listener eventHandler;

    static {
        // Forces MicroUI initialization before any Screen subclass can be used.
        MicroUI.clinit();
    }
    
    /**
     * Returns the listener's of the displayable screen for receiving events such
     * as pointer or keyboard events.
     * 
     * @return The screen listener for receiving pointer or keyboard events.
     */
    public Listener getEventHandler(){
        return eventHandler;
    }
    
    /**
     * Return the physical width in pixels of the display screen.
     * 
     * @return the number of pixels on the horizontal axis.
     */
    public abstract int getWidth();

    /**
     * Return the physical height in pixels of the display screen.
     * 
     * @return the number of pixels on the vertical axis.
     */
    public abstract int getHeight();

    /**
     * Checks the capability of the display screen to display colors.
     * 
     * @return <code>true</code> if the display screen is capable of displaying
     *         colors, otherwise <code>false</code> if the display screen is
     *         grayscale or black and white.
     */
    public boolean isColor() {
        // The default is non-color; an implementation keeping it must return 2 from
        // getNumberOfColors.
        return false;
    }

    /**
     * Returns the number of colors available on the display screen. If the
     * {@link Screen#isColor()} is <code>false</code> the number returned must
     * be equal to 2.
     * 
     * @return the number of colors of the display.
     */
    public abstract int getNumberOfColors();

    /**
     * Sets the contrast parameter of the display screen.
     * 
     * @param contrast
     *            a value between -128 and 127 representing the contrast. 0 is
     *            the default value and is set at boot.
     */
    public void setContrast(int contrast) {

    }

    /**
     * Returns the contrast parameter current value.
     * 
     * @return the actual value of the contrast (0 by default).
     */
    public int getContrast() {
        // setContrast ignores its argument by default, so this stays 0 unless both are overridden.
        return 0;
    }

    /**
     * Check if the display screen has a backlight to control.
     * 
     * @return <code>true</code> if the display screen has a backlight,
     *         otherwise <code>false</code>.
     */
    public boolean hasBacklight() {
        // With no backlight by default, switchBacklight and setBacklight do nothing, and
        // getBacklight returns 0, as required for an off backlight.
        return false;
    }

    /**
     * Switches on or off the display screen backlight.
     * 
     * @param on
     *            <code>true</code> if the light must be turned on, otherwise
     *            <code>false</code>.
     */
    public void switchBacklight(boolean on) {

    }

    /**
     * Sets the luminosity parameter of the backlight of the display screen.
     * 
     * @param backlight
     *            a signed value between 0 and 100 representing the luminosity.
     */
    public void setBacklight(int backlight) {

    }

    /**
     * Returns the current value of the backlight luminosity parameter. If the
     * back light is switched off, the getBacklight method must return 0.
     * 
     * @return a signed value between 0 and 100 representing the luminosity.
     */
    public int getBacklight() {
        return 0;
    }

    /**
     * Sets the color of the backlight (if supported).
     * 
     * @param color
     *            color using the format 0x00RRGGBB
     */
    public void setBacklightColor(int color) {

    }

    /**
     * Returns the color of the backlight (if supported).
     * 
     * @return the color of the backlight.
     */
    public int getBacklightColor() {
        // The default reports white even though setBacklightColor stores nothing.
        return 0xFFFFFF;
    }

    /**
     * Runs an event of this screen. The default does nothing.
     *
     * @param event the event.
     */
    public void execute(int event) {

    }

}
