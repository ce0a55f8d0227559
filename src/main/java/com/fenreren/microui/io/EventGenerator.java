/*
 * Turns a pump notification into Java-side events: the low 24 bits of data give a count of ints to
 * read from the pump, then passed to eventReceived or eventsReceived.
 */
package com.fenreren.microui.io;

import ej.microui.Pump;

public abstract class EventGenerator extends ej.microui.EventGenerator {
	
	/*
	 * 0-24 driver read specific length
	 */
	private static final int DRIVER_LENGTH_SHIFT = 0;
	private static final int DRIVER_LENGTH_MASK = 0xFFFFFF;
	
	
	public final void convert(Pump pump,int data) {
		int driverLength = (data & DRIVER_LENGTH_MASK) >>> DRIVER_LENGTH_SHIFT;	
		
		// A count of 1 avoids an array; a count of 0 reads nothing and passes an empty array.
		if (driverLength == 1) {
			eventReceived(pump.read());
		} else {
			int[] result = new int[driverLength];
			for(int i=0;i<driverLength;i++) {
				result[i] = pump.read();
			}
			eventsReceived(result);
		}
	}

	public abstract void setProperty(String name, String value);
	
	
	protected abstract void eventReceived(int value);
	
	protected abstract void eventsReceived(int[] values);

	
}
