/*
 * Weak reference to a native offscreen owned by an image, with a readable description used in the
 * pool's log.
 */
package ej.microui.io;

import ej.bon.ReferenceQueue;

public class ImageWeakReference extends OffscreenWeakReference {

    public ImageWeakReference(Object referee, ReferenceQueue referenceQueue, int sd) {
        super(referee, referenceQueue, sd);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Image:\t");
        if(nativeIDToString(buffer))
            buffer.append("\t");
        sizeToString(buffer);
        return buffer.toString();
    }

    protected boolean sizeToString(StringBuffer buffer) {
        Object referent = get();
        // The referent may be a FlyingImage, whose skin then gives the size. After collection
        // get() is null, nothing is appended, and false tells callers to skip the separator.
        Image image = referent instanceof FlyingImage ? ((FlyingImage) referent).skin : (Image) referent;
        if(image != null) {
            buffer.append(image.getWidth());
            buffer.append("*");
            buffer.append(image.getHeight());
            return true;
        }
        return false;
    }
}
