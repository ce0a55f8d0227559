package ej.microui.io;

import ej.bon.ReferenceQueue;
import ej.microui.MicroUI;

import java.util.Hashtable;

/**
 * Pool containing the weak references of all native offscreens (images and graphics contexts),
 * kept as a single list independently of their type.
 */
public class OffscreenWeakRefPool {

    /**
     * Must run before any add, lookup or removal, since all of them synchronize on queue.
     */
    public static void clinit() {
        queue = new ReferenceQueue();
    }

    /**
     * Create and adds an image weak reference to the pool.
     */
    public static void addImage(Object image, int offscreen) {
        addOffscreen(new ImageWeakReference(image, queue, offscreen));
    }

    /**
     * Create and adds an image loaded from a path weak reference to the pool.
     */
    public static void addImageFromPath(Object image, int offscreen, Display display, String path) {
        addOffscreen(new ImageFromPathWeakReference(image, queue, offscreen, display, path));
    }

    /**
     * Create and adds a flying image weak reference to the pool.
     */
    public static void addFlyingImage(Object flyingImage, int offscreen) {
        addOffscreen(new FlyingImageWeakReference(flyingImage, queue, offscreen));
    }

    /**
     * Create and adds a graphics context weak reference to the pool.
     */
    public static void addGraphicsContext(Object graphics, int offscreen) {
        addOffscreen(new GraphicsContextWeakReference(graphics, queue, offscreen));
    }

    /**
     * Gets the object referenced in the table for the given path, or null.
     */
    public static Object getOffscreen(Hashtable pathToWeakOffscreen, String path) {
        // Uses the same lock as add and remove, so a lookup never sees a reference while it is
        // being unlinked.
        synchronized (queue) {
            Object ref = pathToWeakOffscreen.get(path);
            // A collected referent yields null, and createImage then loads the path again.
            return ref != null ? ((OffscreenWeakReference) ref).get() : null;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Local functions.
    // ------------------------------------------------------------------------------------------

    // Adds a weak reference to the list of weak references.
    private static void addOffscreen(OffscreenWeakReference ref) {
        synchronized(queue) {
            // Inserted at the head of a doubly linked list, which keeps each reference object
            // reachable until removeOffscreens unlinks it.
            ref.prev = null;
            ref.next = offscreensRefs;
            if(offscreensRefs != null)
                offscreensRefs.prev = ref;
            offscreensRefs = ref;

            // initialize runs after linking; a path reference registers in its display's table
            // here.
            ref.initialize();

            if (MicroUI.showLog) {
                System.out.print(addOffscreen);
                System.out.println(ref);
            }
        }
    }

    // Remove the weak reference of the enqueued objects
    public static void removeOffscreens() {
        synchronized(queue) {

            // Drains every enqueued reference: its native resource is deleted and it is unlinked.
            OffscreenWeakReference ref = (OffscreenWeakReference) queue.poll();
            while(ref != null) {

                if (MicroUI.showLog) {
                    System.out.print(deleteOffscreen);
                    System.out.println(ref);
                }

                // delete the associated native resources
                ref.delete();

                // remove the weak reference from the list (update its next and prev references)
                OffscreenWeakReference prev = ref.prev;
                // Removing the head moves offscreensRefs to the next entry.
                OffscreenWeakReference next = ref.next;
                if(prev == null) {
                    offscreensRefs = next;
                } else {
                    prev.next = next;
                }
                if(next != null) {
                    next.prev = prev;
                }

                ref = (OffscreenWeakReference) queue.poll();
            }

            if (MicroUI.showLog) {
                OffscreenWeakReference weak = offscreensRefs;
                System.out.println(availableOffscreens);
                while(weak != null) {
                    System.out.print("\t");
                    System.out.println(weak);
                    weak = weak.next;
                }
            }
        }
    }

    /**
     * Head of the list, newest reference first.
     */
    public static OffscreenWeakReference offscreensRefs;

    private static final String addOffscreen = "[MicroUI LOG: add native object]\t";
    private static final String deleteOffscreen = "[MicroUI LOG: delete native object]\t";
    private static final String availableOffscreens = "[MicroUI LOG: available native object]";

    public static ReferenceQueue queue;
}
