package ej.microui;

import java.util.List;

/**
 * Test listener: logs each call as name(args) into a list shared with other recorders.
 */
class Recorder implements Listener {

	private final List<String> log;
	private final String name;

	Recorder(List<String> log, String name) {
		this.log = log;
		this.name = name;
	}

	public void performAction() {
		log.add(name + "()");
	}

	public void performAction(int data) {
		log.add(name + "(" + data + ")");
	}

	public void performAction(int data, Object source) {
		log.add(name + "(" + data + "," + source + ")");
	}
}
