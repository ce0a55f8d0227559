/*
 * Replacement for the embedded runtime's ej.bon.EnqueuedWeakReference, which cannot be had here:
 * the JVM's own weak reference does the work.
 */
package ej.bon;

import java.lang.ref.WeakReference;

/**
 * A weak reference enqueued in its queue once its referent is collected.
 */
public class EnqueuedWeakReference extends WeakReference<Object> {

	/**
	 * Creates a weak reference.
	 *
	 * @param referent the referent.
	 * @param queue the queue.
	 */
	public EnqueuedWeakReference(Object referent, ReferenceQueue queue) {
		super(referent, queue);
	}
}
