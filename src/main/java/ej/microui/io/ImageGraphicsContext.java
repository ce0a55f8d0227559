package ej.microui.io;

/**
 * Graphics context of a mutable image that holds a reference to that image.
 */
public class ImageGraphicsContext extends GraphicsContext {

    // allows to get the image from graphics
    public final Image image;

    public ImageGraphicsContext(Image image, Display display, int nativeId, int width, int height) {
        super(display, nativeId, width, height);
        this.image = image;
    }
}
