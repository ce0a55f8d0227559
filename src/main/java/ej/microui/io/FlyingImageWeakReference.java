/*
 * Weak reference to a flying image: delete closes its native handle sd before the inherited delete
 * runs, and toString labels it with its id and size.
 */
package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.bon.ReferenceQueue;

public class FlyingImageWeakReference extends ImageWeakReference {

	public FlyingImageWeakReference(Object obj, ReferenceQueue queue, int sd) {
		super(obj, queue, sd);
	}

	/**
	 * Deletes this flying image instance.
	 */
	public void delete() {
		NSystemDisplay.closeFlyingImage(sd);
		super.delete();
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("FlyingImage:\t");
		// The tab before the size is added only when nativeIDToString returns true.
		if (nativeIDToString(sb)) {
			sb.append("\t");
		}
		sizeToString(sb);
		return sb.toString();
	}
}
