/*
 * Starts the game once: sets up the canvas, runs it on its own thread and shows it.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Creates the MIDlet and runs the game canvas
 */
public class game extends MIDlet {
  static public Display disp;
  public static int num_of_alpha_levels = 0;
  private GameCanvas canvas;
  public static boolean main_game_running=false;  
	public void startApp() {
		// Guards against building a second canvas and thread when startApp runs again after a
		// pause.
		if (!main_game_running){
			main_game_running=true;
			  disp=Display.getDisplay(this);
			  num_of_alpha_levels = disp.numAlphaLevels();
			  canvas = new GameCanvas(this);
			  new Thread(canvas).start();
			  disp.setCurrent(canvas);
		}
	}
	public void pauseApp() {}
	public void exit() {
		destroyApp(false);
		notifyDestroyed();
	}
	public void destroyApp(boolean unconditional) {}
}
