/*
 * Replacement for the embedded runtime's ej.bon.ReferenceQueue, which cannot be had here: the JVM's
 * own reference queue does the work.
 */
package ej.bon;

import java.lang.ref.Reference;

/**
 * Queue of the weak references whose referents were collected.
 */
public class ReferenceQueue extends java.lang.ref.ReferenceQueue<Object> {

	/**
	 * How long {@link #poll()} waits for a reference, in milliseconds.
	 */
	private static final long ENQUEUE_DELAY = 50;

	/**
	 * Removes the next enqueued reference. The JVM enqueues the references cleared by a garbage
	 * collection from a thread of its own, a moment after the collection, while the embedded runtime
	 * has enqueued them when the collection returns: so a reference enqueued within a short delay is
	 * waited for.
	 *
	 * @return the reference, or <code>null</code> if none is enqueued.
	 */
	@Override
	public Reference<? extends Object> poll() {
		try {
			return remove(ENQUEUE_DELAY);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return super.poll();
		}
	}
}
