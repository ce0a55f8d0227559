package ej.microui.io;

import ej.microui.Event;

/**
 * A {@link Pointer} represents a pointer.
 * 
 * 
 */
public class Pointer extends Buttons {

    /** A constant field for a pointer moved event. */
    public static final int MOVED = 6;

    /** A constant field for a pointer dragged event. */
    public static final int DRAGGED = 7;

    /**
     * A constant field for a pointer entered event. Note that this event is not
     * associated with a pointer button event.
     */
    public static final int ENTERED = 8;

    /**
     * A constant field for a pointer exited event. Note that this event is not
     * associated with a pointer button event.
     */
    public static final int EXITED = 9;

    /**
     * <code>image</code> is the image to be shown when moving the pointer. It
     * is a "pushable" component, at location (lastX,lastY) plus the anchor
     * offsets [anchorX,anchorY]
     */
    public FlyingImage image;

    /**
     * <code>anchorX</code> is part of an offset value of the upper left corner
     * of the image from the current pointer location
     */
    public int anchorX;

    /**
     * <code>anchorY</code> is the other part of the offset value
     */
    public int anchorY;

    /** <code>lastX, lastY</code> are the coordinates of the current pointer position */
    public int lastX, lastY,

    /** absolute pointer position */
    lastAbsoluteX, lastAbsoluteY,

    /** scaled coordinates system. */
    width, height,

    /** user defined altenate coordinates system. */
    x0, y0,

    /** user defined altenate coordinates system. */
    overX, overY,

    /** Driver coordinates system. */
    driverWidth, driverHeight,

    /** pointer button state */
    buttonsState;

    /**
     * Creates a new pointer attached to the specified button group with the
     * specified width and height.
     * 
     * @param nbOfButtons
     *            the number of buttons of the pointer
     * @param width
     *            the width of the associated display
     * @param height
     *            the height of the assciated display.
     */
    public Pointer(int nbOfButtons, int width, int height) {
        super(nbOfButtons);
        // Scaled and driver sizes start equal, so until setScale is called one driver pixel maps
        // to one scaled unit.
        this.width = driverWidth = width;
        this.height = driverHeight = height;
    }

    /**
     * Creates a new pointer
     * 
     * @param width
     *            the pointer maximum x-value.
     * @param height
     *            the pointer maximum y-value.
     */
    public Pointer(int width, int height) {
        this(0, width, height);
    }

    /**
     * Return the absolute width (as detected by hardware).
     * 
     * @return the absolute width.
     */
    public int getAbsoluteWidth() {
        // Driver sizes are fixed by the constructor; setScale changes only width and height, never
        // these.
        return driverWidth;
    }

    /**
     * Return the absolute height (as detected by hardware).
     * 
     * @return the absolute height.
     */
    public int getAbsoluteHeight() {
        return driverHeight;
    }

    /**
     * {@inheritDoc}
     * <P>
     * <code>Pointer</code> type value is 3.
     * 
     * @see ej.microui.EventGenerator#getEventType()
     */
    public int getEventType() {
        // This type value goes into every event built by this generator, so it must stay distinct
        // from the other generators' types.
        return Event.POINTER;
    }

    /**
     * Return the x-coordinate in the new scaled coordinates system
     * ({@link #setScale(int, int)}).
     * 
     * @return the x-coordinate in the new coordinates system.
     */
    public int getX() {
        return lastX;
    }

    /**
     * Return the y-coordinate in the new scaled coordinates system
     * ({@link #setScale(int, int)}).
     * 
     * @return the y-coordinate in the new coordinates system.
     */
    public int getY() {
        return lastY;
    }

    /**
     * Return the absolute x-coordinate (as detected by hardware).
     * 
     * @return the absolute x-coordinate.
     */
    public int getAbsoluteX() {
        return lastAbsoluteX;
    }

    /**
     * Return the absolute y-coordinate (as detected by hardware).
     * 
     * @return the absolute y-coordinate.
     */
    public int getAbsoluteY() {
        return lastAbsoluteY;
    }

    /**
     * Set the scale to the same of the given <code>Display</code>.
     * 
     * @param display
     *            the display to get its scales.
     */
    public void setScale(Display display) {
        // Copies the display's current size once; later display size changes are not followed.
        setScale(display.getWidth(), display.getHeight());
    }

    /**
     * Sets the scale of the pointer coordinates system. Each pointer position
     * is scaled relatively to these values.
     * 
     * @param width
     *            pointer's width
     * @param height
     *            pointer's height
     */
    public void setScale(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Move a new reference system origin located at the specified position.
     * <P>
     * This new origin is used to compute the x,y positions.
     * 
     * @param x0
     * @param y0
     */
    public void setOrigin(int x0, int y0) {
        // Clamps the origin into [0, driverWidth - 1] x [0, driverHeight - 1]. The upper bound is
        // applied first and the lower bound last, so a driver size of 0 still yields 0 rather than
        // -1.
        this.x0 = x0 < driverWidth ? x0 : driverWidth - 1;
        this.y0 = y0 < driverHeight ? y0 : driverHeight - 1;
        this.x0 = this.x0 < 0 ? 0 : this.x0;
        this.y0 = this.y0 < 0 ? 0 : this.y0;
        // Recomputes lastX and lastY from the stored absolute position so the new origin takes
        // effect at once; no event is sent.
        update(lastAbsoluteX, lastAbsoluteY);
    }

    /**
     * Return flying image attached to this pointer
     * 
     * @return the flying image
     */
    public FlyingImage getFlyingImage() {
        return image;
    }

    /**
     * Attached an image to be shown when moving the pointer at current
     * position.
     * 
     * @param img
     */
    public void setFlyingImage(FlyingImage img) {
        setFlyingImage(img, 0, 0);
    }

    /**
     * Show a transient image attached to the pointer.
     * <P>
     * The image is shown at current location anchored by the offsets
     * [anchorX,anchorY].
     * 
     * @param img
     *            image to show,
     * @param anchorX
     *            position X of the image relative to the pointer position.
     * @param anchorY
     *            position Y of the image relatice to the pointer position.
     */
    public void setFlyingImage(FlyingImage img, int anchorX, int anchorY) {
        // The previous image is hidden before being replaced. Passing null only detaches it, and
        // the anchors are still overwritten.
        if (image != null)
            image.hide();
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.image = img;
        if (image != null) {
            // The image sits at the scaled position plus the anchor offsets, the same rule update
            // applies on every move.
            image.setLocation(lastX + anchorX, lastY + anchorY);
            img.show();
        }
    }

    /**
     * Sets an image that follows the pointer.
     *
     * @param i the image.
     * @param anchorX the x of the image relative to the pointer.
     * @param anchorY the y of the image relative to the pointer.
     */
    public void setCursorImage(Image i, int anchorX, int anchorY) {
        setFlyingImage(new FlyingImage(i), anchorX, anchorY);
    }

    /**
     * Return the width of the scaled coordinates system.
     * 
     * @return the pointer maximum x-value.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Return the height of the scaled coordinates system.
     * 
     * @return the pointer maximum y-value.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Move the pointer backed by its ID to the specified position.
     * 
     * @param x
     *            x coordinate.
     * @param y
     *            y coordinate.
     */
    public void move(int x, int y) {
        update(x, y);
        // Position is updated before the event is sent so listeners read the new coordinates. With
        // any button bit set, the event is DRAGGED rather than MOVED.
        done(buttonsState == 0 ? MOVED : DRAGGED, 0);
    }

    /**
     * Reset the pointer position.
     * 
     * @param x
     *            x coordinate.
     * @param y
     *            y coordinate.
     */
    public void reset(int x, int y) {
        // Changes the position without emitting any event.
        update(x, y);
    }

    /**
     * This method is to support a virtual input peripheral and should not be
     * called directly. To manually send a pointer event for the VM, use the
     * method {@link EventGeneratorModel#send(int, int)} on the
     * corresponding {@link EventGeneratorModel} configured by the platform
     * designer.
     */
    public void send(int action, int buttonID) {
        // buttonsState keeps one bit per button index. Java masks the shift count to 5 bits, so
        // buttonID 32 shares a bit with buttonID 0. The state is updated before super.send, so a move
        // handled afterwards already sees it.
        if (action == PRESSED)
            buttonsState |= 1 << buttonID;
        else if (action == RELEASED)
            buttonsState &= ~(1 << buttonID);
        super.send(action, buttonID);
    }

    /**
     * Checks if the given event has occurred when a pointer was moved.
     * 
     * @param event
     *            the event
     * @return <code>true</code> if a pointer was moved, <code>false</code>
     *         otherwise.
     */
    public static boolean isMoved(int event) {
        return getAction(event) == MOVED;
    }

    /**
     * Checks if the given event has occurred when a pointer was dragged.
     * 
     * @param event
     *            the event
     * @return <code>true</code> if a pointer was dragged, <code>false</code>
     *         otherwise.
     */
    public static boolean isDragged(int event) {
        return getAction(event) == DRAGGED;
    }

    /**
     * Checks if the given event has occurred when a pointer was entered.
     * 
     * @param event
     *            the event
     * @return <code>true</code> if a pointer was entered, <code>false</code>
     *         otherwise.
     */
    public static boolean isEntered(int event) {
        return getAction(event) == ENTERED;
    }

    /**
     * Checks if the given event has occurred when a pointer was exited.
     * 
     * @param event
     *            the event
     * @return <code>true</code> if a pointer was exited, <code>false</code>
     *         otherwise.
     */
    public static boolean isExited(int event) {
        return getAction(event) == EXITED;
    }

    /**
     * Transform from driver's values to user values.
     * 
     * @param x
     *            the x coordinate from the driver.
     * @param y
     *            the y coordinate from the driver.
     */
    protected void update(int x, int y) {
        // transform driver value to local changed origin value
        x = lastAbsoluteX = Math.max(0, Math.min(driverWidth, x));
        // Example: driverWidth 320, width 160, x0 20, raw x 100 gives (100 - 20) * 160 / 320 = 40.
        // Raw values are clamped to [0, driverWidth] inclusive. Points left of the origin give
        // negative results, integer division truncates toward zero, and a driver size of 0 throws
        // ArithmeticException.
        x = (x - x0) * width / driverWidth;
        y = lastAbsoluteY = Math.max(0, Math.min(driverHeight, y));
        y = (y - y0) * height / driverHeight;

        // set values
        lastX = x;
        // Only scaled coordinates are stored here; the absolute ones were already stored during
        // clamping above.
        lastY = y;

        // move associated image
        FlyingImage image = this.image;
        // The field is read once into a local, so the null check and the move act on the same
        // image.
        if (image != null)
            image.setLocation(lastX + anchorX, lastY + anchorY);
    }
}
