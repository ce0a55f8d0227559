/*
 * Replacement for the embedded runtime's ej.bon.ReferenceQueue, which cannot be had here: the JVM's
 * own reference queue does the work.
 */
package ej.bon;

/**
 * Queue of the weak references whose referents were collected.
 */
public class ReferenceQueue extends java.lang.ref.ReferenceQueue<Object> {
}
