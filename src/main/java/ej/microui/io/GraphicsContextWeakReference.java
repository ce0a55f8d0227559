package ej.microui.io;

import ej.bon.ReferenceQueue;

/**
 * Weak reference to a {@link GraphicsContext}.
 */
public class GraphicsContextWeakReference extends OffscreenWeakReference {
	
	/**
	 * Create a {@link GraphicsContextWeakReference}.
	 * 
	 * @param graph
	 *            the referenced {@link GraphicsContext}.
	 * @param queue
	 *            the {@link ReferenceQueue}.
	 * @param sd
	 *            the native identifier.
	 */
	public GraphicsContextWeakReference(Object graph, ReferenceQueue queue, int sd) {
		super(graph, queue, sd);
	}
	
	/**
	 * Output is the "GraphicsContext:" label followed by the native identifier appended by
	 * nativeIDToString.
	 */
	public String toString() { 
		StringBuffer buffer = new StringBuffer();
	    
		buffer.append("GraphicsContext:\t"); //$NON-NLS-1$
	    
	    this.nativeIDToString(buffer);
	    
		return buffer.toString(); 
	}

}
