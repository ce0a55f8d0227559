/*
 * Computes each visited view's absolute position and clip from the incoming rectangle, then
 * returns them as a new rectangle for the visitor.
 */
package ej.microui.io;

import ej.microui.Rectangle;

/**
 * @see ej.microui.io.DisplayableVisitor
 */
public class VisitorComputeXY extends DisplayableVisitor {

    protected Rectangle generate(ComponentView node, Rectangle arg) {
        node.computeAbsoluteXY(arg.transX, arg.transY, arg.x, arg.y, arg.width,
                arg.height);
        // The node's absolute coordinates go in the translation slots, and its clip fills the x,
        // y, width and height slots.
        return new Rectangle(node.absoluteX, node.absoluteY, node.clipX,
                node.clipY, node.clipWidth, node.clipHeight);
    }
}
