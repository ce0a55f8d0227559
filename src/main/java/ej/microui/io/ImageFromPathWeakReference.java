package ej.microui.io;

import ej.bon.ReferenceQueue;

/**
 * Keeps display.pathToWeakOffscreen in step with the pool: initialize adds the path entry and
 * delete removes it, while it is still this reference, together with the native offscreen.
 */
public class ImageFromPathWeakReference  extends ImageWeakReference {

    public Display display;

    public String path;

    public ImageFromPathWeakReference(Object referee, ReferenceQueue referenceQueue, int sd, Display display, String path) {
        super(referee, referenceQueue, sd);
        this.display = display;
        this.path = path;
    }

    public void initialize() {
        super.initialize();
        display.pathToWeakOffscreen.put(path, this);
    }

    public void delete() {
        super.delete();
        if (display.pathToWeakOffscreen.get(path) == this)
            display.pathToWeakOffscreen.remove(path);
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Image from path:\t");
        if(nativeIDToString(buffer))
            buffer.append("\t");
        if(sizeToString(buffer))
            buffer.append("\t");
        buffer.append(path);
        return buffer.toString();
    }
}
