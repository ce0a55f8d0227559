/*
 * Paints each visited view on one graphics context, given at construction, and returns either null
 * or the clip that was in place after the view's pre-paint step.
 */
package ej.microui.io;

import ej.microui.Rectangle;

/**
 * @see ej.microui.io.DisplayableVisitor
 */
public class VisitorPaint extends DisplayableVisitor {

    private GraphicsContext g;

    public VisitorPaint(GraphicsContext g) {
        this.g = g;
    }

    protected Rectangle generate(ComponentView node, Rectangle arg) {
        Rectangle save;
        // A null area means the whole view is painted, so no clip is saved.
        if (arg == null) {
            save = null;
            node.beforePaint(g);
        } else {
            node.beforePaint(g, arg.x - node.getX(), arg.y
                    - node.getY(), arg.width, arg.height);
            // Save the current clip
            save = new Rectangle(0, 0, g.clipX - g.translateX, g.clipY
                    - g.translateY, g.clipWidth, g.clipHeight);
        }
        node.paintComponentView(g);
        return save;
    }
}
