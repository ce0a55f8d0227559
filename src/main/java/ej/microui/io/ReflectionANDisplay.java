package ej.microui.io;

import ej.microui.MicroUI;

/**
 * Drives the scroll threads of all {@link AlphaNumericDisplay}s, one step per
 * instantiation.
 * <br>
 * It should not be used directly.
 * 
 * 
 */
public class ReflectionANDisplay extends AlphaNumericDisplay { 
    
    /**
     * Each call of the public constructor advances one step: 0 starts all scroll threads, 1 asks
     * them to stop, 2 polls until they are done.
     */
    private static int State ; // 0 = startAll; 1 = stop1All; 2 = WaitAll
    
    /**
     * Unlike the public constructor, this one does not touch State.
     */
    private ReflectionANDisplay(boolean b) {
        super(b);
    }
 
    public static void createReflectionANDisplay(){
        new ReflectionANDisplay(false);
    }
    
    public ReflectionANDisplay(){
        super(false);
        switch(State){
        case 0 : startAll(); break;
        case 1 : stop1All(); break;
        case 2 : stop2All();
            // stay in wait state while some threads are still running
            if (!MicroUI.MicroUI.allDone)
                State -- ;
            break;
        default : MicroUI.MicroUI.errorLog("STATE AN");
        } // end switch
        
        // increment state for next instantiation
        State ++ ;
    }
 
    public static void startAll(){
        if (Displays != null){
            int i = Displays.length;
            while (--i >= 0){
                AlphaScrollThread scrollThread = Displays[i].scrollThread;
                if (scrollThread != null) {
                    scrollThread.thread.start();
                }
            } 
        }
    }
    
    public static void stop1All(){
        if (Displays != null){
            int i = Displays.length;
            while (--i >= 0){
                AlphaScrollThread scrollThread = Displays[i].scrollThread;
                if (scrollThread != null) {
                    scrollThread.stop();
                }
            } 
        }
    }
    
    /**
     * Scans from the last display. It returns without touching allDone when every scroll thread is
     * absent or done, and only ever clears the flag.
     */
    public static void stop2All(){
        if (Displays != null){
            int i = Displays.length;
            do {
                if (--i < 0) return;
            } while ((Displays[i].scrollThread == null) || (Displays[i].scrollThread.isDone()));
            // a scroll thread is still running
            MicroUI.MicroUI.allDone = false;
        }
    }
}
