/*
 * Runs by interrupting the thread given at construction.
 */
package ej.microui.io;

public class WaitForEventRunnable implements Runnable {

    public Thread t;

    public WaitForEventRunnable(Thread t) {
        this.t = t;
    }

    public void run() {
        t.interrupt();
    }
}
