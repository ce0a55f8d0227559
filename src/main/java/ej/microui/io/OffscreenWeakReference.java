package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.EnqueuedWeakReference;
import ej.bon.ReferenceQueue;

/**
 * Offscreen weak reference for internal use.
 * 
 * 
 */
public abstract class OffscreenWeakReference extends EnqueuedWeakReference {

    // native offscreen identifier
    public int sd;

    // previous in double chained list
    public OffscreenWeakReference prev;

    // next in double chained list
    public OffscreenWeakReference next;

    public OffscreenWeakReference(Object referent, ReferenceQueue queue, int sd) {
        super(referent, queue);
        this.sd = sd;
    }

    public void initialize() {
    }

    /**
     * Frees the native offscreen through sd alone, which stays usable after the weak referent has
     * been cleared.
     */
    public void delete() {
        NSystemDisplay.closeOffScreen(sd);
    }

    /**
     * Appends "nativeID = " followed by sd, and always returns true.
     */
    protected boolean nativeIDToString(StringBuffer sb) {
        sb.append("nativeID = ");
        sb.append(sd);
        return true;
    }
}
