/*
 * Single input pump: the constructor rejects a second instance and records itself in InputPump
 * only if native initialization succeeds, and start and stop act only once it is recorded. For
 * each event, the top byte picks an EventGenerator from the system pool, which may pull more words
 * through read() from the native side. Runtime errors raised during conversion are logged, so one
 * bad event does not stop the pump.
 */
package com.fenreren.microbsp.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemInputPump;

import ej.error.Message;
import ej.microui.EventGenerator;
import ej.microui.MicroUI;
import ej.microui.Pump;
import ej.microui.err.MicroUIErrorMessages;

/**
 * Input Pump which is able to retrieve input events.
 *
 */
public class SystemInputPump
extends Pump {

	public static SystemInputPump InputPump; // Set once the native pump is initialized

	public SystemInputPump() {
		if (InputPump != null) {
			throw new RuntimeException(Message.at(new MicroUIErrorMessages(), MicroUIErrorMessages.OnlyOneInputPump));
		}
		if (NSystemInputPump.initialize()) {
			InputPump = this;
		}
	}

	@SuppressWarnings("deprecation")
	public final void execute(int event) {
		try {
			EventGenerator converterFromInputEvent = getConverterFromInputEvent(event);
			if (converterFromInputEvent!=null)
				callConverterConvert(event, converterFromInputEvent);
		} catch (RuntimeException e) {
			MicroUI.MicroUI.errorLog(e);
		}
	}

	/**
	 * Reads the next event from the native input pump.
	 */
	@Override
	public int read() {
		return NSystemInputPump.getEvent();
	}

	public EventGenerator getConverterFromInputEvent(int nextEvent) {
		try {
			// The top 8 bits are the pool index, so 0x03000010 selects entry 3; a null pool or an
			// out-of-range index returns null, and execute then drops the event.
			return EventGenerator.SystemPool[nextEvent >>> 24];
		} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
			return null;
		}
	}

	public void printStackUsage() {

	}

	@Override
	public void start() {
		if (InputPump != null) {
			super.start();
		}
	}

	@Override
	public void stop() {
		if (InputPump != null) {
			super.stop();
			this.thread.interrupt();
			NSystemInputPump.interrupt();
		}
	}

	public void callConverterConvert(int h, EventGenerator converter) {
		converter.convert(this, h);
	}

	@Override
	public String getName() {
		return "SYSINpmp";
	}
}
