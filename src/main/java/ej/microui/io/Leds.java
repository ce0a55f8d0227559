package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemLedsImpl;

import ej.microui.MicroUI;

/**
 * Leds utility class
 *
 */
public class Leds {

    private Leds() {
    }

    /**
     * Lowest LED intensity possible.
     * @see #setLedIntensity(int, int)
     * @see #getLedIntensity(int)
     */
    public static final int MIN_INTENSITY = 0;

    /**
     * Highest LED intensity possible.
     * @see #setLedIntensity(int, int)
     * @see #getLedIntensity(int)
     */
    public static final int MAX_INTENSITY = 255;

    /**
     * Returns the number of LEDs on board.
     * 
     * @return the number of LEDs on board.
     */
    public static int getNumberOfLeds() {
        // Fixed during static initialization and never negative.
        return NbLeds;
    }

    /**
     * The bounds checks read this field on every call.
     */
    public static int NbLeds;

    /**
     * Sets a LED intensity value.
     * 
     * @param  led       the LED to set.
     *        Must be greater than or equal to 0 and smaller than the value returned by
     *        {@link #getNumberOfLeds()}.
     *        If the {@code led} value is out of bounds, no value is set.
     * @param  intensity the intensity value between {@link #MIN_INTENSITY} and {@link #MAX_INTENSITY}.
     *        Bounds are inclusive.
     *        If an intensity out of bounds is provided, this method is equivalent to either
     *        {@link #setLedIntensity(int, int) setLedIntensity}{@code (led, MIN_INTENSITY)} or
     *        {@link #setLedIntensity(int, int) setLedIntensity}{@code (led, MAX_INTENSITY)}.
     */
    public static void setLedIntensity(int led, int intensity) {
        if (led < 0 || led >= NbLeds) {
            return;
        }

        // Clamped rather than rejected, e.g. 300 becomes 255 and -5 becomes 0.
        if (intensity < MIN_INTENSITY) {
            intensity = MIN_INTENSITY;
        } else if (intensity > MAX_INTENSITY) {
            intensity = MAX_INTENSITY;
        }

        NSystemLedsImpl.setLedIntensityNative(led, intensity);
    }

    /**
     * Returns a LED intensity value.
     * 
     * @param  led the LED to read.
     *       Must be greater than or equal to 0 and smaller than the value returned by {@link #getNumberOfLeds()}.
     * @return LED intensity between {@link #MIN_INTENSITY} and {@link #MAX_INTENSITY}.
     *         If the {@code led} value is out of bounds, {@code 0} is returned.
     */
    public static int getLedIntensity(int led) {
        if (led < 0 || led >= NbLeds) {
            // Out-of-range indexes read as MIN_INTENSITY (0) without reaching the native side.
            return MIN_INTENSITY;
        }

        return NSystemLedsImpl.getLedIntensityNative(led);
    }

    /**
     * Turns on a LED with full intensity.
     * 
     * @param  led the LED to set.
     *        Must be greater than or equal to 0 and smaller than the value returned by
     *        {@link #getNumberOfLeds()}.
     *        If the {@code led} value is out of bounds, no value is set.
     */
    public static void ledOn(int led) {
        // Same behaviour as setLedOn.
        setLedIntensity(led, MAX_INTENSITY);
    }

    /**
     * Turns on a LED with full intensity.
     * 
     * @param  led the LED to set.
     *        Must be greater than or equal to 0 and smaller than the value returned by
     *        {@link #getNumberOfLeds()}.
     *        If the {@code led} value is out of bounds, no value is set.
     */
    public static void setLedOn(int led) {
        setLedIntensity(led, MAX_INTENSITY);
    }

    /**
     * Turns off a LED.
     * 
     * @param  led the LED to set.
     *        Must be greater than or equal to 0 and smaller than the value returned by {@link #getNumberOfLeds()}.
     *        If the {@code led} value is out of bounds, no value is set.
     */
    public static void ledOff(int led) {
        setLedIntensity(led, MIN_INTENSITY);
    }

    /**
     * Turns off a LED.
     * 
     * @param led the LED to set.
     *        Must be greater than or equal to 0 and smaller than the value returned by {@link #getNumberOfLeds()}.
     *        If the {@code led} value is out of bounds, no value is set.
     */
    public static void setLedOff(int led) {
        setLedIntensity(led, MIN_INTENSITY);
    }

    static {
        // MicroUI is initialized before the native count is read. A negative count becomes 0,
        // which puts every index out of range and makes all setters no-ops.
        MicroUI.clinit();
        NbLeds = Math.max(0, NSystemLedsImpl.getNbLeds());
    }
}
