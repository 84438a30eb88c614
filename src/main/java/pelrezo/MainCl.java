/*
 * Runs as the MIDlet entry point: startApp shows a MyCanvas once per run, tracked by the static
 * appRunning flag, while later resumes only log the time since pauseApp; exit tears down through
 * the static instance.
 */
package pelrezo;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainCl extends MIDlet {
	
	public MainCl() {
		
	}

	public void startApp() {
		mainCl=this;
		if(appRunning==false) {
			display=Display.getDisplay(this);
			canvas=new MyCanvas(this);
			display.setCurrent(canvas);
			appRunning=true;
		}
		else System.out.println("MAIN wakeUp "+(System.currentTimeMillis()-pauseTime));
	}
	
	public void  destroyApp(boolean unconditional) {
		canvas=null;
		display=null;
		appRunning=false;
    }
	
	public void  pauseApp() {
		pauseTime=System.currentTimeMillis();
		System.out.println("MAIN pause");
    }
	
	/**
	 * Needs startApp to have stored mainCl first, and clears that reference afterwards.
	 */
	public static void exit() {
		mainCl.destroyApp(true);
		mainCl.notifyDestroyed();
		mainCl=null;
	}	
	
	private static boolean appRunning=false;
	private Canvas canvas;
	public static Display display;
	Alert alert;
	private static MainCl mainCl;
	public final static boolean RELEASE=true;
	private long pauseTime;
}
