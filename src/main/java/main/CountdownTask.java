package main;

import java.util.TimerTask;

/**
 * The CountdownTask is responsible for handling the background timer
 * and keeping the current remaining time as text for display.
 */
public final class CountdownTask extends TimerTask {
	/**
	 * Decremented before display, so the first tick shows 20, and the task cancels itself on the
	 * tick that reaches 0.
	 */
	public static int remaining = 21;
	public static String remainingText = "";
    public final void run(){
        //update time
        remaining--;
        System.out.println("Timer :"+remaining);
        remainingText = "" +remaining ;
        //stop timer if time ran out
        if (remaining <1){ 
           super.cancel();
        }
    }
}
