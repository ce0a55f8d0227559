/*
 * Abstract keyboard that keeps a text-input mode and a delay, leaving languages and key
 * assignments to subclasses. When send receives cookie 0 in CAP1 mode, the mode moves to an
 * internal CAP1USED state, and getMode hides that state by reporting CAP1.
 */
package ej.microui.io;

import ej.microui.Event;

public abstract class Keypad extends Keyboard {
    public static final int KEY_VALIDATED = 0x08;
    
    public static final int ALPHA = 0;
    public static final int NUM = 1;
    public static final int CAP = 2;
    public static final int CAP1 = 3;

    protected static final int KEYPAD12 = 12;
    
    /**
     * Initial delay; setDelay accepts only positive values.
     */
    protected static final int DEFAULT_DELAY = 750;

    public Keypad(int type) {
        super(type);
    }
    
    public int getEventType() {
        return Event.KEYPAD;
    }

    public void setDelay(int delay) {
        if(delay <= 0) {
            throw new IllegalArgumentException();
        }
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }
 
    public void setMode(int aMode) {
        // Only the four public modes are accepted, so CAP1USED cannot be set directly.
        if ((aMode !=  ALPHA) && (aMode != NUM) && (aMode != CAP) && (aMode != CAP1)) {
            throw new IllegalArgumentException();
        }
        mode = aMode;
    }
    
    public abstract void setLanguage(String language);

    /**
     * Returns the current mode; {@link #CAP1} is reported while it is being used.
     * @return the mode
     */
    public int getMode() {
        if(mode == CAP1USED)
            return CAP1;
        return mode;
    }    
    
    public abstract String getLanguage();

    public String[] supportedLanguages() {
        return getSupportedLanguages();
    }

    public abstract String[] getSupportedLanguages();

    public abstract char[] getAssignment(char key);
    
    protected int mode = ALPHA;

    protected int delay = DEFAULT_DELAY;
    
    // internal state: CAP1 mode once a key has been pressed in it
    public static final int CAP1USED = 4;

	@Override
	public void send(int cookie, char key) {
		// Only cookie 0 marks CAP1 as used, and the mode changes before the key is forwarded to
		// the superclass.
		if(cookie == 0) {
			if(mode == CAP1) {
				mode = CAP1USED;
			}
		}
		super.send(cookie, key);
	}
}
