package pelrezo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import gps.Gps;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/* Starts GPS Golf once per JVM in MicroEmulator's headless host, presses its
 * keys, and reads what the canvas draws (a Graphics that keeps the strings). */
public class Phone extends Graphics {

	/**
	 * There is one MIDlet per JVM, shared by every test class, so its state carries over from
	 * class to class.
	 */
	static synchronized MyCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--appclassloader", "system", "--rms", "memory", "pelrezo.MainCl" });
			// Headless.main returns before the canvas is current, so this polls for it.
			while (MainCl.display == null || !(MainCl.display.getCurrent() instanceof MyCanvas))
				Thread.sleep(50);
			canvas = (MyCanvas) MainCl.display.getCurrent();
			while (canvas.img_screen == null)
				Thread.sleep(50);
		}
		// Two presses are needed because the first may only wake the screen; key 0 does nothing
		// else.
		press(48); // after 15 s without a key the first key only wakes it
		press(48);
		return canvas;
	}

	static void press(int key) {
		canvas.keyPressed(key);
	}

	// what paint() draws now: "text@x,y" for each string
	static Phone screen() {
		Phone g = new Phone();
		canvas.paint(g);
		return g;
	}

	// keeps the canvas awake (key 0 does nothing) until the screen shows text
	static Phone waitFor(String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			press(48);
			Phone g = screen();
			if (g.shows(text))
				return g;
			Thread.sleep(200);
		}
		throw new AssertionError("never shown: " + text);
	}

	// waits until the GPS has parsed the fix of that time (key 0 does nothing)
	static void waitGps(String time) throws Exception {
		// The limit is 2000 × 20 ms = 40 s. A key every 100 rounds (2 s) keeps the screen from
		// blanking after 15 s.
		for (int i = 0; i < 2000 && !Gps.getTime().startsWith(time); i++) {
			if (i % 100 == 0)
				press(48); // keeps the canvas awake
			Thread.sleep(20);
		}
		if (!Gps.getTime().startsWith(time))
			throw new AssertionError("no fix at " + time);
	}

	// the alert on the display (it is shown in the host's own thread)
	static Alert alert() throws Exception {
		// If no alert comes within about 1 s, the cast throws ClassCastException and the test
		// fails.
		for (int i = 0; i < 100 && !(MainCl.display.getCurrent() instanceof Alert); i++)
			Thread.sleep(10);
		return (Alert) MainCl.display.getCurrent();
	}

	// the GPS receiver stand-in, as its own process on the emulated air
	static Process receiver(String track) throws Exception {
		String cp = "";
		String[] jars = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < jars.length; i++)
			if (jars[i].indexOf("bluecove") >= 0)
				cp += jars[i] + File.pathSeparator;
		File log = new File("target/receiver.log");
		// Deleting the log keeps a "ready" line written by an earlier receiver from being read.
		log.delete();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dbluecove.stack=emulator", "-cp", cp, "stubs/GpsReceiver.java", track)
				.redirectErrorStream(true).redirectOutput(log).start();
		while (address == null) {
			Thread.sleep(200);
			BufferedReader out = new BufferedReader(new FileReader(log));
			for (String line; (line = out.readLine()) != null;)
				if (line.endsWith(" ready"))
					address = line.split(" ")[2];
			out.close();
		}
		return p;
	}

	public void drawString(String s, int x, int y, int anchor) {
		// shows() searches for substrings, so "devices found@" also matches "no devices found@".
		texts.addElement(s + "@" + x + "," + y);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
	}

	public void setFont(Font font) {
	}

	public void setClip(int x, int y, int w, int h) {
	}

	public void drawRect(int x, int y, int w, int h) {
	}

	public void setColor(int r, int g, int b) {
		color = (r << 16) | (g << 8) | b;
	}

	public void fillRect(int x, int y, int w, int h) {
		// Only a fill that covers the whole screen counts as the background. -1 means there has
		// been none.
		if (w >= MyCanvas.WIDTH && h >= MyCanvas.HEIGHT)
			background = color;
	}

	// the text drawn at x,y, or null
	String at(int x, int y) {
		for (int i = 0; i < texts.size(); i++) {
			String s = (String) texts.elementAt(i);
			// When two strings share a position, the first one drawn is returned.
			if (s.endsWith("@" + x + "," + y))
				return s.substring(0, s.lastIndexOf('@'));
		}
		return null;
	}

	boolean shows(String text) {
		return texts.toString().indexOf(text) >= 0;
	}

	static MyCanvas canvas;
	static String address;
	Vector texts = new Vector();
	int color;
	int background = -1;
}
