package com.fenreren.microbsp.microui;

import ej.error.Message;
import ej.microui.EventGenerator;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Base MicroUI implementation of the system.
 */
public abstract class SystemMicroUI extends MicroUI {
	
	/**
	 * Gets the MicroUI instance.
	 * 
	 * @return the MicroUI.
	 */
	public static SystemMicroUI getInstance() {
		// Casts the shared MicroUI instance; a ClassCastException results if that instance is
		// another MicroUI subclass.
		return (SystemMicroUI) MicroUI;
	}
	
	/**
	 * Instantiates the MicroUI implementation.
	 */
	public SystemMicroUI() {
		super(false);
	}
	
	@Override
	public abstract void init();
	
	@Override
	public void systemStart() {
		// Nothing to do.
	}

	@Override
	public void systemStop() {
		// Nothing to do.
	}

	@Override
	public void systemClose() {
		// Nothing to do.
	}
		
	@Override
	public void systemBeep() {
		System.out.println("BEEP");
	}

	@Override
	public boolean errorLog() {
		return errorLog;
	}

	@Override
	public void errorLog(byte[] buf, int offset, int len) {
		int bufLen = buf.length;
		// The last test catches int overflow: offset = len = Integer.MAX_VALUE sums to -2, which
		// passes the upper-bound test.
		if (offset < 0 || len < 0 || offset + len > bufLen || offset + len < 0) {
			throw new IndexOutOfBoundsException();
		} else {
			System.out.write(buf, offset, len);
			System.out.println();
		}
	}

	@Override
	public void errorLog(Throwable error) {
		super.errorLog(error);
	}

	// To manage resources.
	
	@Override
	public boolean canAllocateMemoryForImage() {
		return false;
	}

	@Override
	public boolean canDecodeImage(int format) {
		return false;
	}

	@Override
	protected EventGenerator newCustomEventGenerator(String classLabel) {
		EventGenerator result;
		try {
			// Any failure, such as an unknown class, no public no-arg constructor or a wrong type,
			// falls back to an InvalidEventGenerator so startup continues.
			result = (EventGenerator) Class.forName(classLabel).newInstance();
		} catch (Throwable t) {
			// Error in the class label, avoid stopping the program.
			MicroUI.errorLog(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.InvalidCustomEventGeneratorClassname)
					+ classLabel);
			result = new InvalidEventGenerator();
		}
		return result ;
	}
}
