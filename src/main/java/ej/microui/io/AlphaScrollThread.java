package ej.microui.io;

import com.fenreren.microbsp.microui.natives.NSystemAlphaNumericDisplay;

/**
 * Runnable that calls the native scroll step for one platform id every SCROLL_SLEEP ms. The Thread
 * is created but not started here.
 */
public class AlphaScrollThread implements Runnable {

	public final static int SCROLL_SLEEP = 100;
	
    /**
	 * Keep a reference to the associated Thread.
	 */
	public final Thread thread;
	
	/**
	 * The platform id of the context.
	 */
	public final int platformId;

	/**
	 * Has the thread finished?
	 */
	protected volatile boolean isDone;

	/**
	 * Is this thread running?
	 */
	public volatile boolean isRunning;

    /**
     * Creates an instance of AlphaScrollThread.
     */
	public AlphaScrollThread(int platformId)
	{
        this.thread = new Thread(this);
        this.platformId = platformId;
        // Set here rather than in run(), so that a stop() made before the thread starts holds.
        isRunning = true;
	}
	
    /**
     * Stops the thread.
     */
    public void stop()
    {
        isRunning = false;
    }
    
    /**
     * Used by applications to test if the thread has finished.
     *
     * @return true when the thread has finished.
     */
    public boolean isDone()
    {
        return isDone;
    }


	/**
	 * Moves the scrolls of the display every {@link #SCROLL_SLEEP}
	 * milliseconds until the thread is stopped or interrupted.
	 */
	public void run() {
	    
	    int platformId = this.platformId;

	    while(isRunning)
	    {
	        // Move scrolling with GUI tasks.
	        NSystemAlphaNumericDisplay.moveScrolls(platformId);
	        try
	        {
	            Thread.sleep(SCROLL_SLEEP);
	        }
	        catch (InterruptedException exception)
	        {
	            exception.printStackTrace();
	            // An interrupt ends scrolling just as stop() does.
	            isRunning = false;
	            break;
	        }
	    }

        // Set only after the loop exits, by stop() or by interrupt.
        isDone  = true;        

	}
}
