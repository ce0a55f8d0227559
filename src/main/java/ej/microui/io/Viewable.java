package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.microui.Command;
import ej.microui.Event;
import ej.microui.Listener;
import ej.microui.MicroUI;
import ej.microui.Rectangle;

/**
 * A viewable is a container of view.
 * <p>
 * 
 * The method {@link #performAction(int)} is used to execute internal tasks.
 * First, when the display's size changes the viewable updates the size of the
 * view. Then, it forwards the event to its associated listener.
 * 
 * @see Displayable
 */
public class Viewable extends Displayable {

    /**
     * The listener to called when an event occurs
     */
    Listener eventListener;

    /**
     * The component view to show.
     */
    public ComponentView view;

    // max depth appears when computing XY
    private static int MaxDepth = 5;

    // pattern visitor to walk on all views
    private DisplayableVisitor computeXYVisitor, paintVisitor;

    /**
     * Create a new viewable.
     * 
     * @param dis
     *            the associated display.
     */
    public Viewable(Display dis) {
        // Visitors are built after super, and the paint visitor is bound to the display's graphics
        // context as it is at construction.
        super(dis);
        // MaxDepth is static, so all viewables share it; it only grows, whenever a walk reports a
        // deeper tree.
        computeXYVisitor = new VisitorComputeXY();
        paintVisitor = new VisitorPaint(dis.graphics);
    }

    /**
     * Set the listener of this viewable. The listener is supposed to perform
     * action depending on the embedded view.
     * 
     * @param listener
     *            o this viewable
     */
    public void setEventListener(Listener listener) {
        eventListener = listener;
    }

    /**
     * Return the event listener attached to this viewable. The returned
     * <code>Listener</code> could be null.
     * 
     * @return the eventListener
     */
    public Listener getEventListener() {
        return eventListener;
    }

    /**
     * Called when an event occurs.
     * <p>
     * 
     * This implementation checks whether the display size has changed. If so,
     * the view is resized to the display and repainted. Then, the event is
     * forwarded to the listener of this viewable.
     * 
     * @param event
     *            an event
     */
    public void performAction(int event) {
        // display event
        if ((Event.getType(event) == Event.COMMAND)
                && (Event.getData(event) == Command.DISPLAY)) {
            // Reached only for COMMAND events with data Command.DISPLAY. The root view is resized to
            // the display's current size and repainted before the listener sees the event.
            final Display dis = getDisplay();
            // A local copy, so the null check and the calls act on the same view.
            final ComponentView view = this.view;
            if (view != null) {
                // Single view in the viewable:
                // We set its size to the size of the displays
                // It is considered as dirty we paint it
                // if no view:, nothing to be done
                view.updateSize(dis.getWidth(), dis.getHeight());
                view.repaint();
            }
        }

        final Listener eventListener = this.eventListener;
        if (eventListener != null) {
            // Listener throwables are logged and swallowed, so the caller of performAction never
            // sees them.
            try {
                eventListener.performAction(event);
            } catch (Throwable t) {
                MicroUI.MicroUI.errorLog(t);
            }
        }
    }

    /**
     * Called when the viewable needs to be painted. Calls
     * {@link ComponentView#paintComponentView(GraphicsContext)} on the
     * composite view[s] using the visitor pattern.
     * 
     * @param g
     *            the graphics on which to paint.
     */
    public void paint(GraphicsContext g) {
        // Passing true for updateBackground means no clip rectangle, so the whole view is painted.
        if (view != null)
            paintComponentView(g, view, true, 0, 0, view.getWidth(), view
                    .getHeight());
    }

    /**
     * Return the top level view of this viewable.
     * 
     * 
     * @return the root view of this viewable.
     */
    public ComponentView getComponentView() {
        return view;
    }

    /**
     * Creates a new full composite view and set it as the embedded view.
     * <p>
     * Calls the setComponentView method with dimension is the same as the
     * device.
     * 
     * @return the newly created view.
     */
    public CompositeView newCompositeView() {
        // The new view starts at 0,0 with the display's size; the cast returns the view just
        // stored.
        setComponentView(new CompositeView(0, 0, display.getWidth(), display
                .getHeight()));
        return (CompositeView) view;
    }

    /**
     * Set the top level view of this viewable.
     * <p>
     * If the given view is null, no view is shown. If there is a view, the
     * absolute locations of the view and its sub-views are computed.
     * 
     * @param componentView
     *            the root view to show.
     */
    public void setComponentView(ComponentView componentView) {
        // The old view is detached before the new one is attached. Setting the current view again
        // leaves it attached, because detach comes first.
        if (view != null) {
            view.setViewable(null);
        }
        if (componentView != null) {
            componentView.setViewable(this);
        }
        // The field is assigned before computeAbsoluteXY, which reads view; with null it does
        // nothing.
        view = componentView;
        // update xys
        computeAbsoluteXY();
    }

    /**
     * Post a repaint request event for this viewable.
     * 
     * @param comp
     *                the view to repaint.
     * @param x
     *                1st area to repaint
     * @param y
     *                2nd area to repaint
     * @param width
     *                3rd area to repaint
     * @param height
     *                4th area to repaint
     */
    public final void repaintView(ComponentView comp, int x, int y, int width,
            int height) {
        // Only queues a request on the pump; painting happens when that event is processed.
        pump.addViewPaintPartEvent(comp, x, y, width, height);
    }

    /**
     * Post a repaint request event for this viewable.
     * 
     * @param comp
     *                the view to repaint.
     */
    public final void repaintView(ComponentView comp) {
        pump.addViewPaintAllEvent(comp);
    }

    /**
     * Paints the view and its sub-views using
     * {@link ComponentView#beforePaint(GraphicsContext)} and
     * {@link ComponentView#paintComponentView(GraphicsContext)}.
     * <p>
     * Nothing is painted if the viewable of the view is not shown.
     * <p>
     * The native background management is enabled while painting.
     * <br>
     * You can overwide this method but it is NOT RECOMMANDED.
     * 
     * @param g
     *                the graphics context to paint.
     * @param comp
     *                the view to paint.
     * @param updateBackground
     *                true if the background must be updated.
     * @param x
     *                left coordinate of the area to paint.
     * @param y
     *                top coordinate of the area to paint.
     * @param width
     *                width of the area to paint.
     * @param height
     *                height of the area to paint.
     */
    public void paintComponentView(GraphicsContext g, ComponentView comp,
            boolean updateBackground, int x, int y, int width, int height) {
        // Nothing is painted unless the view's viewable is shown.
        if (isShown(comp.viewable)) {
            try {
                // Background mode is switched on for the paint and always switched off in finally,
                // even when a paint throws.
                NSystemDisplay.changeBackground(g.sd, true);

                paintComponentViewNonRec(g, comp, updateBackground, x, y,
                        width, height);
            } finally {
                NSystemDisplay.changeBackground(g.sd, false);
            }
        }
    }

    /**
     * Overwrite this to perform action when a {@link ComponentView} is
     * repainted.<BR>
     * Default implementation does nothing.
     * 
     * @see #computeAbsoluteXY()
     * @param g
     *                to paint.
     * @param comp
     *                the modified area.
     * @param x
     *                left coordinate of the area.
     * @param y
     *                top coordinate of the area.
     * @param width
     *                width of the area.
     * @param height
     *                height of the area.
     */
    public void paintFromComponentView(GraphicsContext g, ComponentView comp,
            int x, int y, int width, int height) {
    }

    /**
     * Root view has been set for this Viewable. We compute all the
     * <code>absolutsX x absolutsY</code> and <code>widths x heights</code>
     * values for all views.<BR>
     * Does nothing if no view was set for this Viewable.
     * 
     * 
     */
    public void computeAbsoluteXY() {
        if (view != null) {
            // The root rectangle has no translation, origin 0,0, and the display's size as its
            // clip.
            int depth = computeXYVisitor.generate(view,
                    new Rectangle(0, 0, 0, 0, display.getWidth(), display.getHeight()), MaxDepth);
            // Raises the shared depth hint so later walks start with a large enough value.
            if (depth > MaxDepth)
                MaxDepth = depth;
        }
    }

    /**
     * A null clip means the whole view is painted. Otherwise the area is shifted by the view's
     * position, for example x 5 and view x 10 give clip x 15, and width and height are used
     * as is.
     */
    private void paintComponentViewNonRec(GraphicsContext g,
            ComponentView comp, boolean updateBackground, int x, int y,
            int width, int height) {
        // no clip area when the whole view is painted
        Rectangle clip = (updateBackground) ? null : new Rectangle(0, 0, x
                + comp.getX(), y + comp.getY(), width, height);
        int depth = paintVisitor.generate(comp, clip, MaxDepth);
        if (depth > MaxDepth)
            MaxDepth = depth;
    }
}
