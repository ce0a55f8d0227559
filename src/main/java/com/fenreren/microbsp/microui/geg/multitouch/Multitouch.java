package com.fenreren.microbsp.microui.geg.multitouch;

import com.fenreren.microbsp.microui.geg.SystemPointer;

import ej.microui.Listener;
import ej.microui.Pump;
import ej.microui.io.Display;
import ej.microui.io.FlyingImage;
import ej.microui.io.Image;
import ej.microui.io.Pointer;

/**
 * Class which manages a set of touch pointers. The number of {@link Pointer} used to
 * interact with the user is limited by the number given at creation.
 * 
 * There can not be more enabled pointers than the limit. For each native touch pressed down,
 * a {@link Pointer} should be enabled. When a native touch is released
 * a {@link Pointer} should be disabled.
 */
public class Multitouch extends SystemPointer {

	protected Object pointersMonitor;

	/**
	 * All the pointers managed by this class
	 */
	protected TouchPointer[] pointers;

	/**
	 * All the enabled native pointer ids.
	 */
	protected int[] enabledPointers;

	/**
	 * This is the index of the last enabled slot. Slots 0..enabledPointersPtr are enabled, and -1
	 * means none is.
	 */
	protected int enabledPointersPtr;

	/**
	 * The current displayed image
	 */
	protected Image currentImage;

	private Display display;

	/**
	 * @param display The display where this pointer is reporting events on.
	 * @param nbPointer The number of pointers to manage
	 */
	public Multitouch(Display display, int nbPointer) {
		super(nbPointer, display.getWidth(), display.getHeight());
		this.display = display;
		this.pointersMonitor = new Object();
		this.pointers = new TouchPointer[nbPointer];
		this.enabledPointers = new int[nbPointer];
		this.enabledPointersPtr = -1;
	}

	/**
	 * Implementation to set a listener
	 */
	@Override
	public void setListener(Listener l) {
		super.setListener(l);

		// Set the listener on all pointers
		synchronized (pointersMonitor) {
			// Pointers fill slots from 0 and disabled ones stay after the enabled ones, so the
			// first null marks the end of created pointers.
			for (Pointer eachPointer : pointers) {
				if(eachPointer == null) {
					break;
				}
				eachPointer.setListener(l);				
			}
		}
	}

	/**
	 * Implementation to set a flying image.
	 */
	public void setFlyingImage(FlyingImage image, int anchorX, int anchorY) {
		setCursorImage(image.getImage(), anchorX, anchorY);
	}

	@Override
	public void setCursorImage(Image i, int anchorX, int anchorY) {
		currentImage  = i;
		this.anchorX = anchorX;
		this.anchorY = anchorY;

		// Set the new image on all pointer slot
		synchronized (pointersMonitor) {
			for (Pointer eachPointer : pointers) {
				if(eachPointer == null) {
					break;
				}
				eachPointer.setFlyingImage(new FlyingImage(currentImage), anchorX, anchorY);				
			}
		}
	}

	/**
	 * Convert native events into a pointer event. Conversion mainly involves finding out which slot the native pointer is assigned to.
	 * Pointers are enabled or disabled through {@link Multitouch#enablePointer(int)} resp. {@link Multitouch#disablePointer(int)}.
	 */
	public void convert(Pump p, int descriptor) {
		// The low 16 bits carry x, and bit 16 set means x and y are signed 16-bit offsets from the
		// last absolute position. For example, 0x0001FFFE with lastAbsoluteX 100 gives x 98.
		int currentX = (descriptor & DRIVER_DATA_MASK) >>> DRIVER_DATA_SHIFT;
		boolean isAbsolute = (descriptor & DRIVER_TYPE_MASK) >>>DRIVER_TYPE_SHIFT == 0;
		
		if (!isAbsolute) {
			currentX = this.lastAbsoluteX + (short) currentX;
		}
		
		// the second event word holds the event type, the native pointer id and the y coordinate
		int currentY = p.read();
		// The second word packs the native id in bits 16-23 and the event type in bits 24-27. For
		// example, 0x01030040 gives type 1, id 3 and y 64.
		int pointerId = (currentY & 0xFF0000) >>>16;
		int eventType = (currentY & DRIVER_CMD_MASK) >>>DRIVER_CMD_SHIFT;

		currentY = (currentY & DRIVER_DATA_MASK) >>> DRIVER_DATA_SHIFT;
		if (!isAbsolute) {
			currentY = this.lastAbsoluteY + (short) currentY;
		}

		int pointerIndex = 0;

		switch (eventType) {
		case DRIVER_CMD_MOVE:
			try {
				pointerIndex = nativePointerIdToPointerIndex(pointerId);
				pointers[pointerIndex].move(currentX, currentY);
				// Only slot 0 drives the inherited single-pointer position.
				if (pointerIndex == 0) {
					update(currentX, currentY);
				}
			} catch(IllegalArgumentException e) {
				// Touch move event received from a currently disabled pointer!!!
			}
			break;
		case DRIVER_CMD_PRESS:
			try {
				pointerIndex = nativePointerIdToPointerIndex(pointerId);
				Pointer pointer = pointers[pointerIndex];
				pointer.reset(currentX, currentY);
				pointer.send(PRESSED, 0);
				if (pointerIndex == 0) {
					update(currentX, currentY);
				}
			} catch(IllegalArgumentException e) {
				// Event received from a currently disabled pointer!!!
			}
			break;
		case DRIVER_CMD_RELEASE:
			try {
				pointerIndex = nativePointerIdToPointerIndex(pointerId);
				Pointer pointer = pointers[pointerIndex];
				pointer.reset(currentX, currentY);
				pointer.send(RELEASED, 0);
				if (pointerIndex == 0) {
					update(currentX, currentY);
				}
			} catch(IllegalArgumentException e) {
				// Event received from a currently disabled pointer!!!
			}
			break;
		case DRIVER_CMD_DESTROY:
			try {
				disablePointer(pointerId);
			} catch(IllegalArgumentException e2) {
				// This pointer does not exist
			}
			break;
		case DRIVER_CMD_CREATE:
			try {
				enablePointer(pointerId);
			} catch(TooManyAlivePointersException e) {
				// No free pointer slot: the event is ignored
			}
			break;
		case DRIVER_CMD_UPDATE:
			width  = currentX;
			driverWidth = currentX;
			height = currentY;
			driverHeight = currentY;

			// update every created pointer until the end of the array or the first empty slot
			try {
				// The loop ends on the first NullPointerException (an uncreated slot) or
				// ArrayIndexOutOfBoundsException (array end).
				for(int i=0;;i++) {
					pointers[i].width = currentX;
					pointers[i].driverWidth = currentX;
					pointers[i].height = currentY;
					pointers[i].driverHeight = currentY;
				}
			} catch(Exception e) {
				// done
			}
			break;
		}
	}

	/**
	 * Enable a pointer and assign an event source to it.
	 * By enabling a pointer, we add a pointer to this {@link Multitouch}.
	 * If no such pointer existed, a new pointer is created.
	 * @param sourceId The native unique ID of the touch pointer. This ID is linked to the new enabled pointer.
	 */
	public void enablePointer(int sourceId) {
		synchronized (pointersMonitor) {

			// Find a pointer		
			TouchPointer pointer = null;
			try {
				// The slot is claimed by pre-incrementing. On overflow the counter is restored
				// before throwing, so it stays at the last valid slot.
				pointer = pointers[++enabledPointersPtr];
			} catch (ArrayIndexOutOfBoundsException e) {
				enabledPointersPtr--;
				throw new TooManyAlivePointersException();
			}

			int ptr = enabledPointersPtr;

			// A pointer is created only the first time its slot is used, so it must pick up the
			// current image and listener here.
			if (pointer == null) {
				// set spot to created pointer
				pointer = new TouchPointer(width, height, ptr);
				pointer.setScale(display);
				pointer.addToSystemPool();
				pointers[ptr] = pointer;
				if(currentImage != null) {
					pointer.setFlyingImage(new FlyingImage(currentImage), anchorX, anchorY);
				}
				if(listener != null) {
					pointer.setListener(listener);
				}
			}

			pointer.enable();

			// create an association between enabled slice and source id.
			enabledPointers[ptr] = sourceId;
		}
	}

	/**
	 * Disable the pointer that is associated to the given source
	 * @param sourceId The source identifier to disable. If several enabled pointers are associated
	 * to this source, the latest one added is disabled.
	 */
	public void disablePointer(int sourceId) {
		synchronized (pointersMonitor) {

			int index = nativePointerIdToPointerIndex(sourceId);

			// get pointer to delete
			TouchPointer pointerToDisable = pointers[index];

			// move all other pointers to fill the gap
			if (index < enabledPointersPtr) {
				// Later slots shift left so that enabled slots stay contiguous from 0. For
				// example, with the pointer at 2 and index 0, range 2 moves slots 1..2 to 0..1.
				int range = enabledPointersPtr - index;
				System.arraycopy(enabledPointers, index + 1, enabledPointers, index, range);
				System.arraycopy(pointers, index + 1, pointers, index, range);
			}

			// put that pointer at the end of the array
			enabledPointers[enabledPointersPtr] = -1;
			// The disabled pointer is parked just past the enabled range, so the next
			// enablePointer reuses it instead of creating one.
			pointers[enabledPointersPtr] = pointerToDisable;

			// Finally disable that pointer
			pointerToDisable.disable();

			enabledPointersPtr--;
		}
	}

	/**
	 * Find the pointer index with the given native pointer identifier.
	 * @throws IllegalArgumentException In case the native pointer identifier was not found
	 */
	protected int nativePointerIdToPointerIndex(int sourceId) {
		synchronized (pointersMonitor) {
			// Slots are searched from newest to oldest, so a duplicated native id resolves to the
			// most recently enabled slot.
			for (int i = enabledPointersPtr + 1; --i >=0;) {
				if (enabledPointers[i] == sourceId) {
					return i;
				}
			}
		}

		// Callers in convert catch this to drop events for ids that are not enabled.
		throw new IllegalArgumentException();
	}
}
