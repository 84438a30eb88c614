/*
 * Drives a full-screen golf distance display. A worker thread picks a layout from the screen size
 * and loads saved settings from a record store. It then copies the latest Gps fix every 100 ms and
 * forces a repaint about every 1.2 s. paint shows the help page, a black screen after 15 s without
 * keys, or the coordinates, the distance from a marked spot and the distance to the current hole's
 * stored point. keyPressed either forwards keys to the Menu on top of a shared static stack and
 * acts on the id it returns, or handles direct keys itself. Both threads share the static fields,
 * and the thread's Bluetooth block and keyPressed lock on this instance.
 */
package pelrezo;

import bluetooth.Bt;

import gps.GPSPoint;
import gps.Gps;
import gps.GpsMath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import ui.Menu;

public class MyCanvas extends Canvas implements Runnable {
	public MyCanvas(MIDlet app) {
		t = null;
		midlet = app;
		setFullScreenMode(true);

		// WIDTH and HEIGHT are static and read after full-screen mode is set, so menus sized from
		// them cover the whole display.
		WIDTH = getWidth();
		HEIGHT = getHeight();

		myFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_SMALL);
		infoFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
				Font.SIZE_LARGE);

		// lon, lat, lonW, latH and zoom are only defaults; run may overwrite zoom from the stored
		// settings.
		lon = 0;
		lat = 0;
		lonW = 60000;
		latH = 60000;
		zoom = 20;
		// start thread
		t = new Thread(this);
		t.start();
		t.setPriority(Thread.NORM_PRIORITY);

		// Seeds the idle timer so the 15 s blanking in paint counts from construction until the
		// first key press.
		lastTimeKeyPressed = (int) (System.currentTimeMillis());
		sleeping = false;

		// One Alert is reused for every message; each use sets its own title, text, type and, in
		// most cases, timeout before it is shown.
		alert = new Alert("a", "b", null, null);

	}

	/**
	 * Loads a bundled image and returns null if the resource cannot be read, so callers get no
	 * exception.
	 */
	static Image createImage(String filename) {
		Image image = null;
		try {
			image = Image.createImage(filename);
		} catch (IOException err) {
		}

		return image;
	}

	/**
	 * Draws the key help page on a white background in twelve rows spaced getHeight()/12 apart,
	 * for example 13 px on a 160 px screen. The contact lines are drawn in red in rows 8 to 11.
	 */
	public void paint_help(Graphics g) {

		/* print text */
		int font_spacing = getHeight() / 12;
		Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setFont(font2);
		g.setColor(0, 0, 255);
		g.drawString("Keyboard for GPSGolf", 1, 1, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("* Exit Help", 1, font_spacing * 1, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("# change screen resolution ", 1, font_spacing * 2,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("5 select golf course ", 1, font_spacing * 3,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("6 switch yards/meter", 1, font_spacing * 4,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("Left select : reset distance marker", 1,
				font_spacing * 5, Graphics.TOP | Graphics.LEFT);
		g.drawString("Middle select : Open Setup menu", 1, font_spacing * 6,
				Graphics.TOP | Graphics.LEFT);
		g.drawString("Right select : Go to next hole", 1, font_spacing * 7,
				Graphics.TOP | Graphics.LEFT);

		g.setColor(255, 0, 0);

		g.drawString("Email:", 1, font_spacing * 10, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("info@caddie.example", 1, font_spacing * 11,
				Graphics.TOP | Graphics.LEFT);

		g.drawString("WebSite: ", 1, font_spacing * 8, Graphics.TOP
				| Graphics.LEFT);
		g.drawString("www.caddie.example", 1, font_spacing * 9,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws the six values into the layout cells x1/x2 by y1/y2/y3 chosen for the current
	 * resolution. Distances arrive in meters and are converted here for display only.
	 */
	public void draw_values(Graphics g, String lat, String lon, int dist,
			int mid_green, String course_name, int hole) {
		String unit = "m";

		g.setFont(myFont);
		g.drawString(lat, x1, y1, Graphics.TOP | Graphics.LEFT);

		g.drawString(lon, x2, y1, Graphics.TOP | Graphics.LEFT);

		g.setFont(infoFont);

		if (meters) {
			unit = "m";
		} else {
			// Integer meters-to-yards conversion that truncates. For example, 100 m gives 1000000
			// / 9144 = 109 y.
			dist = (dist * 10000) / 9144;
			mid_green = (mid_green * 10000) / 9144;
			unit = "y";
		}
		g.drawString(dist + unit, x1, y2, Graphics.TOP | Graphics.LEFT);
		if (!meters) {
			dist = (dist * 9144) / 10000;

		}
		g.drawString(mid_green + unit, x2, y2, Graphics.TOP
				| Graphics.LEFT);

		g.drawString(course_name, x1, y3, Graphics.TOP
				| Graphics.LEFT);
		g.drawString(hole + "", x2, y3, Graphics.TOP | Graphics.LEFT);

	}

	/**
	 * The checks run in a fixed order. The hazards flag suppresses all drawing, help comes next,
	 * and a sleeping screen is left as it is. Only after these is the idle timeout checked and the
	 * live values drawn.
	 */
	public void paint(Graphics g) {
		int dist = 0;
		double x_lon;
		double x_lat;
		long ii;
		int mid_green = 0;

		if (disp_hazards) {
			return;
		}

		if (disp_help) {
			paint_help(g);
			return;
		}

		if (sleeping)
			return;

		// Absolute difference of two int-truncated millisecond stamps, so the sign of the
		// subtraction does not matter.
		int t2 = (lastTimeKeyPressed - (int) (System.currentTimeMillis()));
		t2 = Math.abs(t2);

		// blank the screen after 15 s without a key press
		if (t2 > 15000) {
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Requests a full redraw for the next wake-up. While sleeping stays true, later paints
			// return at once until keyPressed clears it.
			first_paint = 1;
			sleeping = true;
			return;
		}

		// A full redraw clears to white and draws the background image for the current layout.
		// Without it, only the value text is drawn over what is already on screen.
		if (first_paint == 1) {
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setFont(myFont);

			g.setColor(0, 0, 191);
			g.drawImage(img_screen, 0, 0, Graphics.TOP | Graphics.LEFT);

		}
		first_paint = 0;
		if (setupCoordinates) {
			g.setColor(0, 0, 255);
			if (Gps.isConnected()) {
				// Distance from the marked position (lat_d, lon_d) to the current fix, which is
				// parsed from the NMEA strings each time.
				dist = (int) (GpsMath.calc_distance(lat_d, lon_d, GpsMath
						.nmeaToDec(lat_s), GpsMath.nmeaToDec(lon_s)));
				// curr_mid holds two values per hole. Index 2h-1 goes into the latitude slot and
				// 2h-2 into the longitude slot, so hole 1 uses entries 1 and 0 and hole 18 uses 35
				// and 34.
				mid_green = (int) (GpsMath.calc_distance(curr_mid[hole * 2 - 1],
						curr_mid[hole * 2 - 2], GpsMath.nmeaToDec(lat_s),
						GpsMath.nmeaToDec(lon_s)));
			} else {
				g.setColor(255, 0, 0);

			}
			g.setFont(infoFont);

			// Without a GPS connection the marker distance is shown as 0 in red, but the hole
			// distance keeps its initial 0 as well.
			if (!(Gps.isConnected())) {
				dist = 0;
				g.setColor(255, 0, 0);
			}

			// truncate to five decimals
			ii = (long) (GpsMath.nmeaToDec(lat_s) * 100000);
			x_lat = ii / 100000.0;

			ii = (long) (GpsMath.nmeaToDec(lon_s) * 100000);
			x_lon = ii / 100000.0;

			draw_values(g, Double.toString(x_lat), Double.toString(x_lon),
					dist, mid_green, course_name, hole);

		}

		// Picks a status color: grey when auto-connect is off or no connection exists, green with
		// three or more satellites, red otherwise. The color stays set on g when the top menu is
		// painted.
		if (Gps.isAutoConnect()) {
			g.setColor(255, 0, 0);

			if (Gps.isConnected()) {
				if (Gps.getSat() >= 3) {
					g.setColor(0, 255, 0);
					if (Gps.getSat() <= 3) {
						g.setColor(0, 255, 0);

					}
				} else
					g.setColor(255, 0, 0);

			} else {
				g.setColor(191, 191, 191);
			}

		} else {
			g.setColor(191, 191, 191);
		}

		// An open menu is painted last, over the value display.
		if (!menu.empty()) {
			System.out.println("menu peek");
			((Menu) menu.peek()).paint(g);
		}
	}

	/**
	 * Draws a two-pixel-thick frame with a label. The top edge leaves a gap from x1+3 to x1 plus
	 * 10 px per character, where the label is drawn 6 px above the edge.
	 */
	private void kasten(int x1, int y1, int x2, int y2, String s, Graphics g) {
		g.setColor(0, 0, 255);
		g.drawLine(x1, y1, x1, y2);
		g.drawLine(x1 + 1, y1, x1 + 1, y2);
		g.drawLine(x1, y1, x1 + 3, y1);
		g.drawLine(x1, y1 + 1, x1 + 3, y1 + 1);
		g.drawLine(x1 + s.length() * 10, y1, x2, y1);
		g.drawLine(x1 + s.length() * 10, y1 + 1, x2, y1 + 1);
		g.drawLine(x2, y2, x2, y1);
		g.drawLine(x2 - 1, y2, x2 - 1, y1);
		g.drawLine(x2, y2, x1, y2);
		g.drawLine(x2, y2 - 1, x1, y2 - 1);
		g.drawString(s, x1 + 5, y1 - 6, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Layout selection tests exact sizes before the general rule. 240x320 is matched before the
	 * "both sides above 207" case, and anything unmatched falls back to the 128x128 layout.
	 */
	public void run() {
		int w = this.getWidth();
		int h = this.getHeight();

		if (w == 128 && h == 128) {
			resolution = 1;
			x1 = 10;
			x2 = 73;
			y1 = 12;
			y2 = 51;
			y3 = 91;

			img_screen = createImage("/res/128_128.png");
		} else if (w == 128 && h == 160) {
			resolution = 2;
			x1 = 10;
			x2 = 73;
			y1 = 15;
			y2 = 63;
			y3 = 113;

			img_screen = createImage("/res/128_160.png");
		} else if (w == 240 && h == 320) {
			resolution = 4;
			x1 = 18;
			x2 = 136;
			y1 = 30;
			y2 = 127;
			y3 = 227;

			img_screen = createImage("/res/240_320.png");

		} else if (w > 207 && h > 207) {
			resolution = 3;
			x1 = 16;
			x2 = 118;
			y1 = 19;
			y2 = 82;
			y3 = 147;

			img_screen = createImage("/res/200_200.png");
		} else {
			resolution = 1;
			x1 = 10;
			x2 = 73;
			y1 = 12;
			y2 = 51;
			y3 = 91;

			img_screen = createImage("/res/128_128.png");
		}

		// Paints once with the chosen layout before the slower record store load.
		repaint();
		System.out.println("resolution is " + resolution);
		try {
			// open recordstore
			myStore = RecordStore.openRecordStore("setup_main", true);
			if (myStore.getNumRecords() > 0) {
				byte[] ba;
				ByteArrayInputStream bais;
				DataInputStream dis;

				// load values from recordstore
				ba = myStore.getRecord(1);
				bais = new ByteArrayInputStream(ba);
				dis = new DataInputStream(bais);
				setupShowDebug = dis.readBoolean();
				setupBackLight = dis.readBoolean();
				setupSchemeDay = dis.readBoolean();
				setupSatList = dis.readBoolean();
				setupSatMap = dis.readBoolean();
				navigateTo = dis.readBoolean();
				latTo = dis.readInt();
				lonTo = dis.readInt();
				navigateToStr = dis.readUTF();
				setupCoordinates = dis.readBoolean();
				setupWorkDir = dis.readUTF();
				zoom = dis.readInt();
				setupBlHack = dis.readBoolean();
				setupLastTrace = dis.readBoolean();
				setupDM = dis.readBoolean();
				setupFormat = dis.readInt();
				setupLastBluetoothUrl = dis.readUTF();
				setupLastBluetoothName = dis.readUTF();
			}
			myStore.closeRecordStore();
		} catch (Exception e) {
			// On a read failure, fields read before the error keep their loaded values and the
			// rest keep their defaults.
			System.out.println("record store " + e);
			try {
				if (myStore != null) myStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}

		// Debug display is forced off on every start, whatever the stored setting says.
		setupShowDebug = false;
		gps = new Gps();
		gpsMath = new GpsMath();
		String deviceList = "";
		int[] deviceCntList = new int[5];
		boolean connectionNeeded = false;
		boolean connectionAvailable = false;
		boolean doRepaint = true;
		antiStbyTimer = 0;
		dispRefresh = 1;
		while (true) {
			// dispRefresh is compared before it is incremented, so a forced repaint happens on
			// every twelfth pass. With the 100 ms sleep that is roughly every 1.2 s, plus any time
			// the work takes.
			if (dispRefresh++ > 10) {
				dispRefresh = 0;
				doRepaint = true;
			}

			// Copies both numeric and NMEA string forms of the fix. paint and the key handlers use
			// the strings.
			if (autoTrack) {
				lat = Gps.getLat();
				lat_s = Gps.getLat_s();
				lon = Gps.getLon();
				lon_s = Gps.getLon_s();
			}
			// keyPressed may end the search and pop its menu meanwhile
			synchronized (this) {
				if (btConnecting) {
					// draw bluetooth devices
					if (btDevices < btConnect.getSize()) {
						btDeviceNames = btConnect.getDeviceNames();
						btDeviceAddress = btConnect.getDeviceAddress();
						for (; btDevices < btConnect.getSize(); btDevices++) {
							((Menu) menu.peek()).addMItem(1000 + btDevices,
									btDevices, 2, 0, true, btDeviceNames[btDevices]
											+ "(" + btDeviceAddress[btDevices]
											+ ")", 0, 0);
						}
						doRepaint = true;
					}
					// Once discovery has finished, the title is updated on every pass, which also
					// keeps triggering repaints.
					if (btConnect.doneSearchingDevices()) {
						if (btDevices > 0) {
							((Menu) menu.peek()).setMenuTitle("devices found");
						} else {
							((Menu) menu.peek()).setMenuTitle("no devices found");
						}
						doRepaint = true;
					}
				}
			}

			if (doRepaint) {
				// Loop-driven repaints always do a full redraw with the background image.
				first_paint = 1;
				repaint();
				doRepaint = false;
				System.gc();
			}

			try {
				// wait just a little to give other threads time to run
				Thread.sleep(100);
			} catch (Exception ex) {
				System.out.println("MY " + ex);
			}
		}
	}

	/**
	 * Runs under the same lock as the thread's Bluetooth block, so btConnect, btConnecting and the
	 * menu stack cannot change halfway through that block.
	 */
	public synchronized void keyPressed(int keyCode) {
		String e;
		FileConnection fc;
		Enumeration en;

		/*
		 * -1 up -2 down -3 left -4 right -5 fire -6 left select -7 right select
		 */
		System.out.println("Key Pressed>>" + keyCode + "<<");

		// Every key, even one that only wakes the screen, restarts the 15 s idle timer.
		lastTimeKeyPressed = (int) (System.currentTimeMillis());

		// when sleeping, just wakeup
		if (sleeping) {
			// A key pressed on a sleeping screen only wakes it and is not acted on.
			sleeping = false;
			return;
		}

		// While help is shown, only the star key has an effect: it closes help.
		if ((disp_help) && (keyCode == KEY_STAR)) {
			disp_help = false;
			return;
		}

		if (disp_help)
			return;

		lastKey = keyCode;
		antiStbyTimer = 0;

		if (!menu.empty()) {
			// it has to be a Menu object..
			menuId = ((Menu) menu.peek()).keyPressed(keyCode);
			System.out.println("Men id >>" + menuId + "<<");

			switch (menuId) {
			// -2 closes the top menu and cancels a running device discovery or waypoint search.
			// Clearing btConnecting first stops the thread's Bluetooth block from using the
			// dropped Bt object.
			case -2:
				if (btConnecting) {
					btConnecting = false;
					btConnect = null;
				}
				if (searching) {
					searching = false;
				}

				menu.pop();
				break;

			case 101:
				// Reads the check state of item 101 from the menu that produced it.
				setupCoordinates = ((Menu) menu.peek()).getMItemCheck(menuId);
				break;

			case 200:
				// start setup menu
				menu.push(new Menu(200, WIDTH * 9 / 10, HEIGHT * 8 / 10,
						15, "Setup"));
				((Menu) menu.peek()).addMItem(202, 2,
						2, 0, true,
						"Find Bluetooth GPS..", 0, 0);
				((Menu) menu.peek()).addMItem(203, 3,
						1, 0, false, "Bluetooth address:", 0, 0);
				((Menu) menu.peek()).addMItem(204, 4,
						5, 0, false, Gps.getUrl(), 0,
						12);
				((Menu) menu.peek()).addMItem(205, 5,
						3, 0, true, "Save", 0, 0);
				break;

			case 201:
				Gps.setAutoConnect(((Menu) menu.peek()).getMItemCheck(menuId));
				break;

			// Starts Bluetooth discovery into an empty menu that the run loop fills. searchGPS
			// true means the chosen address goes straight to Gps.
			case 202:
				// Bluetooth discovery
				menu.push(new Menu(1000, WIDTH * 9 / 10,
						HEIGHT * 8 / 10, 15, "discovering.."));
				searchGPS = true;
				btConnect = new Bt();
				btConnecting = true;
				btDevices = 0;
				break;

			// Same discovery, but searchGPS false makes a device choice run a service search for a
			// connection URL.
			case 367:
				// IRDA discovery
				menu.push(new Menu(1000, WIDTH * 9 / 10,
						HEIGHT * 8 / 10, 15, "discovering.."));
				((Menu) menu.peek()).addMItem(370, 9999,
						2, 0, true, "IRDA", 0, 0);
				searchGPS = false;
				btConnect = new Bt();
				btConnecting = true;
				btDevices = 0;
				break;

			case 204:
				Gps.setUrl(((Menu) menu.peek()).getMItemText(menuId));
				break;

			case 205:
				// save setup
				save_config();
				menu.pop();
				break;

			case 400:
				// start select waypoint menu
				menu.push(new Menu(300, WIDTH * 9 / 10,
						HEIGHT * 8 / 10, 15, "Waypoint"));

				((Menu) menu.peek()).addMItem(201, 1,
						3, 0, Gps.isAutoConnect(),
						"Record!", 0, 0);
				((Menu) menu.peek()).addMItem(302, 1,
						2, 0, true, "Select..", 0, 0);
				((Menu) menu.peek()).addMItem(303, 2,
						5, 0, false, searchText, 0,
						10);
				break;

			case 302:
				// start search-for-waypoint menu
				menu.push(new Menu(10000, WIDTH * 9 / 10, HEIGHT * 8 / 10,
						1000, "Searching"));
				searchIndex = 0;
				searching = true;
				break;

			case 303:
				// search for waypoint according to string and start
				// search menu with result
				searchText = ((Menu) menu.peek())
						.getMItemText(303);
				menu.push(new Menu(10000, WIDTH * 9 / 10, HEIGHT * 8 / 10,
						1000, "Searching"));
				searchIndex = 0;
				searching = true;
				break;

			default:
				break;
			}

			// Ids 1000 to 1999 are discovered devices. Popping the device list leaves the Setup
			// menu on top, whose address item 204 receives the chosen address.
			if ((menuId >= 1000) && (menuId <= 1999)) {
				try {
					btConnecting = false;

					e = ((Menu) menu.peek()).getMItemText(menuId);
					menu.pop();

					((Menu) menu.peek()).setMItemText(
							204,
							btDeviceAddress[menuId - 1000]);

					if (!searchGPS) {
						// bt is done, we can use the bt object now for
						// service search
						System.out.println("MY service search "
								+ btDeviceAddress[menuId - 1000]);
						// The service search waits in a yield loop while this synchronized method
						// holds the lock. Key handling and the run loop's Bluetooth block wait
						// until it finishes.
						btConnect.connect(menuId - 1000, 5);

						while (!btConnect.doneSearchingServices())
							Thread.yield();

						// now we have the url if one was found
						if (!btConnect.getUrl().equals("")) {
							setupLastBluetoothUrl = btConnect.getUrl();
							setupLastBluetoothName = e;
						}
					} else {
						Gps.setUrl(btDeviceAddress[menuId
								- 1000]);
					}

					btConnect = null;

				} catch (Exception ex) {
					System.out.println("E" + btDeviceAddress.length + " "
							+ (menuId - 1000));
					System.out.println("E" + ex);
				}
			}

			// Ids 2000 to 2998 pick a subdirectory from the current listing, which is replaced. Id
			// 2999 reopens the current directory without changing the path.
			if ((menuId >= 2000) && (menuId <= 2999)) {
				// get selected directory..
				String dir = "";

				if (menuId < 2999) {
					dir = ((Menu) menu.peek()).getMItemText(menuId);
					menu.pop();
				}

				menu.push(new Menu(menuId, WIDTH * 9 / 10, HEIGHT * 8 / 10,
						15, shortText(selectedFile + dir)));

				((Menu) menu.peek()).addMItem(650, 0,
						2, 0, true, "Select this dir",
						0, 0);
				((Menu) menu.peek()).addMItem(620, 1, 2, 0,
						true, "..", 0, 0);

				System.out.println("FS " + selectedFile);
				fc = null;
				try {
					fc = (FileConnection) Connector.open("file:///"
							+ selectedFile + dir);

					// list the sub directories
					if (fc.isDirectory()) {
						en = fc.list();

						int idx = 2000;
						// Lists only entries ending in "/", with ids 2000 to 2997, so ids stay
						// below the 2998 and 2999 values used above.
						while (en.hasMoreElements() && idx < 2998) {
							String params = (String) en.nextElement();
							if (params.endsWith("/")) {
								((Menu) menu.peek()).addMItem(idx, idx,
										2, 0, true,
										params, 0, 0);
								idx++;
							}
						}
					}
					fc.close();
					// The path is extended only after the listing succeeded; on an exception
					// selectedFile keeps its old value.
					selectedFile += dir;
				} catch (Exception ex) {
					System.out.println("FS " + ex);
					try {
						if (fc != null) fc.close();
					} catch (Exception ex2) {
					}
				}
			}

			if ((menuId >= 3000) && (menuId <= 3999)) {
				menu.pop();
			}

			// Ids 811 to 828 pick holes 1 to 18, and the current fix becomes the new distance
			// marker.
			if ((menuId >= 811) && (menuId <= 828))
			{
				/* set platz nummer */
				hole = menuId - 810;
				e = "New hole is  " + hole;
				alert.setString(e);
				alert.setTitle("Hole");
				alert.setTimeout(1500);
				alert.setType(AlertType.CONFIRMATION);
				MainCl.display.setCurrent(alert);

				lat_d = GpsMath.nmeaToDec(lat_s);
				lon_d = GpsMath.nmeaToDec(lon_s);
			}

			if ((menuId >= 901) && (menuId <= 902)) {
				/* set course */
				e = "";
				// Switching course changes the name, the id and the per-hole point table, and
				// resets the marker. The hole number is kept.
				if (menuId == 901) {
					course = 901;
					course_name = "StLeon";
					e = "New course is StLeon";
					curr_mid = stleon_platz;
				} else {
					course_name = "Rot";
					e = "New course is Rot";
					curr_mid = rot_platz;
					course = 902;
				}
				lat_d = GpsMath.nmeaToDec(lat_s);
				lon_d = GpsMath.nmeaToDec(lon_s);

				/* set golf course */
				alert.setTitle("Course");
				alert.setString(e);
				alert.setTimeout(2500);
				alert.setType(AlertType.CONFIRMATION);
				MainCl.display.setCurrent(alert);

				menu.pop();

			}
			if (menuId == 800) {
				// open about dialog
				e = "GPS Golf v1.0 by jsmith";
				alert.setString(e);
				alert.setTitle("Author");
				alert.setType(AlertType.INFO);
				MainCl.display.setCurrent(alert);
			}

			// Exit saves the settings and closes Gps before the MIDlet ends.
			if (menuId == 1000000)
			{
				// terminate program
				menu.pop();
				save_config();
				Gps.close();
				midlet.notifyDestroyed();
			}

		} else
		/* menu finished */
		{
			switch (keyCode) {
			// disp_help is always false here, because help mode returns earlier, so this branch
			// only turns help on.
			case KEY_STAR: // help key
				if (disp_help)
					disp_help = false;
				else
					disp_help = true;
				break;
			// Marks the current position and turns on copying of the fix in the run loop.
			case KEY_NUM1:
				lat_d = GpsMath.nmeaToDec(lat_s);
				lon_d = GpsMath.nmeaToDec(lon_s);
				autoTrack = true;
				break;
			case KEY_NUM5:
				menu.push(new Menu(910, WIDTH * 9 / 20, HEIGHT * 8 / 8,
						18, "Course"));
				((Menu) menu.peek()).addMItem(901, 1, 2,
						0, true, "StLeon", 0, 0);
				((Menu) menu.peek()).addMItem(902, 2, 2,
						0, true, "Rot", 0, 0);
				break;

			// The message names the unit that applies after the toggle, so it is chosen before
			// meters flips.
			case KEY_NUM6: // 6
				if (meters) {
					e = "Distances are given in YARDS";
				} else {
					e = "Distances are given in METERS";
				}
				/* set meter or yard */
				alert.setTitle("Distances");
				alert.setString(e);
				meters = !meters;
				alert.setTimeout(1500);
				alert.setType(AlertType.INFO);
				MainCl.display.setCurrent(alert);
				repaint();
				break;

			// Cycles the layout 1 to 2 to 3 to 4 and back to 1, using the same coordinates and
			// images as run.
			case KEY_POUND: // #
				// set resolution
				if (resolution == 4) {
					resolution = 1;
					x1 = 10;
					x2 = 73;
					y1 = 12;
					y2 = 51;
					y3 = 91;

					img_screen = createImage("/res/128_128.png");

				} else if (resolution == 1) {
					resolution = 2;
					x1 = 10;
					x2 = 73;
					y1 = 15;
					y2 = 63;
					y3 = 113;

					img_screen = createImage("/res/128_160.png");
				} else if (resolution == 2) {
					resolution = 3;
					x1 = 16;
					x2 = 118;
					y1 = 19;
					y2 = 82;
					y3 = 147;

					img_screen = createImage("/res/200_200.png");
				} else if (resolution == 3) {

					resolution = 4;
					x1 = 18;
					x2 = 136;
					y1 = 30;
					y2 = 127;
					y3 = 227;

					img_screen = createImage("/res/240_320.png");
				}

				repaint();

				e = "Resolution changed to " + resolution;
				alert.setTitle("Pin Position");
				alert.setString(e);
				alert.setTimeout(2500);
				alert.setType(AlertType.INFO);
				MainCl.display.setCurrent(alert);

				break;
			// Saves the position, and the altitude when tracking is on (-9999000 otherwise),
			// before opening the main menu.
			case -5:
				// open main menu
				lonSave = lon;
				latSave = lat;
				if (autoTrack) {
					altSave = Gps.getAlt();
				} else {
					altSave = -9999000;
				}
				menu.push(new Menu(10, WIDTH * 9 / 20, HEIGHT * 8 / 10,
						15, "Menu"));
				((Menu) menu.peek()).addMItem(200, 3,
						2, 0, true, "Setup..", 0, 0);
				((Menu) menu.peek()).addMItem(800, 5, 6, 0,
						true, "About..", 0, 0);
				((Menu) menu.peek()).addMItem(1000000, 5,
						6, 0, true, "Exit..", 0, 0);

				break;
			case -7:
				// next hole, reset distance marker

				lat_d = GpsMath.nmeaToDec(lat_s);
				lon_d = GpsMath.nmeaToDec(lon_s);

				hole++;
				// Holes wrap from 18 back to 1, matching the two points per hole in curr_mid.
				if (hole == 19) {
					hole = 1;
				}

				break;
			case -6:
				/* set current position as point for distance calculation */
				lat_d = GpsMath.nmeaToDec(lat_s);
				lon_d = GpsMath.nmeaToDec(lon_s);

				e = "Position marked";
				alert.setTitle("Position");
				alert.setString(e);

				alert.setTimeout(1500);
				alert.setType(AlertType.INFO);
				MainCl.display.setCurrent(alert);

				break;
			default:
				break;
			}
		}
		// Every handled key ends with a full redraw.
		first_paint = 1;
		repaint();
	}

	/**
	 * Writes the settings in the same order run reads them. Record 1 is created on the first save
	 * and overwritten after that.
	 */
	public void save_config() {
		String e = "Configuration not saved";
		try {

			myStore = RecordStore.openRecordStore("setup_main", true);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);

			dos.writeBoolean(setupShowDebug);
			dos.writeBoolean(setupBackLight);
			dos.writeBoolean(setupSchemeDay);
			dos.writeBoolean(setupSatList);
			dos.writeBoolean(setupSatMap);
			dos.writeBoolean(navigateTo);
			dos.writeInt(latTo);
			dos.writeInt(lonTo);
			dos.writeUTF(navigateToStr);
			dos.writeBoolean(setupCoordinates);
			dos.writeUTF(setupWorkDir);
			dos.writeInt(zoom);
			dos.writeBoolean(setupBlHack);
			dos.writeBoolean(setupLastTrace);
			dos.writeBoolean(setupDM);
			dos.writeInt(setupFormat);
			dos.writeUTF(setupLastBluetoothUrl);
			dos.writeUTF(setupLastBluetoothName);

			byte[] ba = baos.toByteArray();
			if (myStore.getNumRecords() == 0)
				myStore.addRecord(ba, 0, ba.length);
			else
				myStore.setRecord(1, ba, 0, ba.length);

			myStore.closeRecordStore();

			// Success is reported only if the Gps settings also saved. Any exception leaves the
			// "not saved" message.
			if (Gps.save_gps())
				e = "Configuration saved";

		} catch (Exception ex) {
		}
		alert.setString(e);
		alert.setTitle("Save");
		alert.setTimeout(1500);
		alert.setType(AlertType.INFO);
		MainCl.display.setCurrent(alert);
	}

	public void keyRepeated(int keyCode) {

	}

	public void keyReleased(int keyCode) {
		// Called when a key is released
	}

	/**
	 * Values under 1000 are shown as meters. Up to 999999 they are shown in km with three
	 * decimals, so 1005 becomes "1.005 km" because the last three digits keep their zeros. At
	 * 1000000 and above the decimals are dropped, so 2000000 becomes "2000 km".
	 */
	private String distToStr(int cm) {
		if (cm < 1000)
			return cm + " m";
		String mil = cm + "";
		if (cm < 1000000)
			mil = (cm / 1000) + "." + mil.substring(mil.length() - 3) + " km";
		else
			mil = (cm / 1000) + " km";
		return mil;
	}

	/**
	 * setupDM selects degrees with four-digit decimal minutes, or degrees, minutes and seconds
	 * with two decimals. Each part is zero-padded by intToStr.
	 */
	private String latToStr(int lat) {
		if (setupDM) {
			return intToStr(2, GpsMath.degOf(lat)) + "°"
					+ intToStr(2, GpsMath.minOf(lat)) + "."
					+ intToStr(4, GpsMath.uminOf(lat) / 100) + "'"
					+ GpsMath.snOf(lat);
		} else {
			return intToStr(2, GpsMath.degOf(lat)) + "°"
					+ intToStr(2, GpsMath.minOf(lat)) + "'"
					+ intToStr(2, GpsMath.secOf(lat)) + "."
					+ intToStr(2, GpsMath.mscOf(lat) / 10) + "\""
					+ GpsMath.snOf(lat);
		}
	}

	private String lonToStr(int lon) {
		if (setupDM) {
			return intToStr(2, GpsMath.degOf(lon)) + "°"
					+ intToStr(2, GpsMath.minOf(lon)) + "."
					+ intToStr(4, GpsMath.uminOf(lon) / 100) + "'"
					+ GpsMath.weOf(lon);
		} else {
			return intToStr(2, GpsMath.degOf(lon)) + "°"
					+ intToStr(2, GpsMath.minOf(lon)) + "'"
					+ intToStr(2, GpsMath.secOf(lon)) + "."
					+ intToStr(2, GpsMath.mscOf(lon) / 10) + "\""
					+ GpsMath.weOf(lon);
		}
	}

	/**
	 * A sign prefix or S suffix negates the result, and N is stripped. Prefixes are tested before
	 * suffixes, and the remaining text goes to strToDeg.
	 */
	private int strToLat(String lat) {
		if (lat.startsWith("S") || lat.startsWith("-"))
			return -strToDeg(lat.substring(1));
		if (lat.endsWith("S"))
			return -strToDeg(lat.substring(0, lat.length() - 1));
		if (lat.startsWith("N"))
			return strToDeg(lat.substring(1));
		if (lat.endsWith("N"))
			return strToDeg(lat.substring(0, lat.length() - 1));
		return strToDeg(lat);
	}

	private int strToLon(String lon) {
		if (lon.startsWith("W") || lon.startsWith("-"))
			return -strToDeg(lon.substring(1));
		if (lon.endsWith("W"))
			return -strToDeg(lon.substring(0, lon.length() - 1));
		if (lon.startsWith("E"))
			return strToDeg(lon.substring(1));
		if (lon.endsWith("E"))
			return strToDeg(lon.substring(0, lon.length() - 1));
		return strToDeg(lon);
	}

	/**
	 * Parses text before ° as degrees, then text before ' as minutes, then text before " (or any
	 * trailing text) as seconds. Each part is scaled by the GpsMath unit constants and added up.
	 * With no °, the whole string is decimal degrees.
	 */
	private int strToDeg(String deg) {
		int ret = 0;
		int pos = 0;
		int lpos = 0;

		pos = deg.indexOf("°");

		if (pos > 0) {
			ret += ((int) (Double.parseDouble(deg.substring(lpos, pos)) * GpsMath.DEG));
			lpos = pos + 1;
			pos = deg.indexOf('\'');
			if (pos > 0) {
				ret += ((int) (Double.parseDouble(deg.substring(lpos, pos)) * GpsMath.MIN));
				lpos = pos + 1;
				pos = deg.indexOf('"');
				if (pos > 0)
					ret += ((int) (Double.parseDouble(deg.substring(lpos, pos)) * GpsMath.SEC));
				else if (lpos < deg.length())
					ret += ((int) (Double.parseDouble(deg.substring(lpos)) * GpsMath.SEC));
			} else if (lpos < deg.length())
				ret += ((int) (Double.parseDouble(deg.substring(lpos)) * GpsMath.MIN));
		} else {
			ret += ((int) (Double.parseDouble(deg) * GpsMath.DEG));
		}

		return ret;
	}

	/**
	 * Left-pads with zeros to the given width. Longer values are left as they are, and "-5"
	 * already has width 2.
	 */
	private String intToStr(int size, int i) {
		String str = i + "";
		while (str.length() < size)
			str = "0" + str;
		return str;
	}

	/**
	 * Strings over 20 characters become the first 5, "..", and the last 13, for 20 characters in
	 * total.
	 */
	String shortText(String st) {
		int l = st.length();
		if (l > MAX_DIRS * 2)
			return st.substring(0, 5) + ".."
					+ st.substring(st.length() - 13, l);
		else
			return st;
	}

	private static RecordStore myStore = null;
	private static boolean setupShowDebug = false;
	private static boolean setupBackLight = false;
	private static boolean setupSchemeDay = false;
	private static boolean setupSatList = false;
	private static boolean setupSatMap = false;
	private static boolean setupCoordinates = true;
	private static boolean setupBlHack = false;
	private static boolean setupLastTrace = false;
	private static boolean setupDM = false;
	private static int setupFormat = 0;
	private static String setupLastBluetoothUrl = "", setupLastBluetoothName = "";
	private static String setupWorkDir = "";

	private static boolean autoTrack = true;
	private static boolean autoCourse = true;
	private static boolean navigateTo = false;

	public static int WIDTH;
	public static int HEIGHT;
	private static final int PTR_SZ = 20;
	private static final int MAX_DIRS = 10;
	private static MIDlet midlet = null;
	private static int tmpi;
	private static int lonSave;
	private static int latSave;
	private static int altSave;
	private static int latTo = 0;
	private static int lonTo = 0;
	private static long lonW;
	private static long latH;
	private static int zoom;
	private static int dir;
	private static int lat;
	private static int lon;
	/**
	 * Latest fix in NMEA text form. It is converted with nmeaToDec wherever a decimal value is
	 * needed.
	 */
	private static String lat_s = "00.00";
	private static String lon_s = "00.00";

	/**
	 * Marked position that the first distance is measured from. It is reset by the mark,
	 * next-hole, hole-choice and course-choice actions.
	 */
	private static double lat_d = 0.01;
	private static double lon_d = 0.01;
	private static int downOffset = 0;

	private static String navigateToStr = "";
	private static String nameSave = "";

	private static Font myFont;
	private static Font infoFont;

	private static long drawTime = 0;
	private static long drawTimeStart = 0;

	private static boolean btConnecting = false;
	/**
	 * Number of discovered devices already added to the menu; it is also the next index into the
	 * name and address arrays.
	 */
	private static int btDevices;
	private static String[] btDeviceNames;
	private static String[] btDeviceAddress;
	private static Bt btConnect;

	private static boolean searchGPS;
	private static Gps gps;
	private static GpsMath gpsMath;

	private static String searchText = "Search";

	private static int searchIndex;
	private static int selectedWaypoint;

	private static boolean searching = false;

	private static int antiStbyTimer;
	private static int dispRefresh;

	private Thread t = null;

	/**
	 * Stack of open Menu objects. Only the top one receives keys and is painted, and ids returned
	 * from it drive keyPressed.
	 */
	private static Stack menu = new Stack();

	private static int menuId;

	private static String selectedFile = "";

	private static int lastKey = 0;

	private static int hole = 1;

	/**
	 * 1 asks paint for a full redraw with background. paint sets it back to 0 after each drawing
	 * pass.
	 */
	private int first_paint = 1;
	private int course = 901;
	private String course_name = "StLeon";

	/**
	 * Time of the last key press, truncated to int, used for the 15 s blanking.
	 */
	private int lastTimeKeyPressed = 0;
	public Image img_screen;

	public GPSPoint[] gp1;
	public boolean disp_hazards = false;
	public boolean disp_help = false;
	public Alert alert;
	
	
	double[] stleon_platz = {8.6248398182138,49.24760416384278,8.620033481593708,
			49.25098359327517,8.614343874657735,49.24886947252859,8.612352690606757,
			49.24744268339378,8.612789453690851,49.24353583114065,8.612039063164246,
			49.24575107874692,8.616528878391307,49.24902445050394,8.618467162930855,
			49.25015767165866,8.622780226642277,49.24768399154752,8.61778581865373,
			49.24638384405688,8.619873588164694,49.24853955003117,8.615367658804203,
			49.24566051447989,8.615432935984673,49.24740542371231,8.613758676466745,
			49.24571633322135,8.613711485703064,49.2429328802474,8.614810190498304,
			49.24512680792867,8.62298136499146,49.24689560867988,8.629741034955941,
			49.24423869642905};
	
	double[] rot_platz = {8.629583333333333,49.24885833333333,
			8.624939730211096,49.24934007424596,
			8.621049727217923,49.25216566014012,8.624570273476976,
			49.25235165942201,8.627305972175279,
			49.24968012469105,8.623267263523005,49.25237760018626,8.625448833483318,49.24968401230733,
			8.628240467562406,49.24874476976614,8.630105774479219,49.24543931329828,8.624881701164966,49.24530059705941,
			8.618079519206916,49.2442755488202,8.61479620244296,49.24190830753071,8.618284333958513,49.24383023165439,8.619473074974692,
			49.24450477924037,8.617285834883432,49.24195091754395,8.622196609393939,
			49.2452853600175,8.623044849586563,49.24365671934102,8.629311136648369,
			49.24373985271578};
	
	/**
	 * Point table of the selected course, two values per hole. It is swapped by the course menu.
	 */
	double curr_mid[] = stleon_platz;
	

	/**
	 * Set by paint when the screen is blanked, and cleared by the next key press.
	 */
	boolean sleeping = false;

	// display variables
	public int x1, x2, y1, y2, y3;
	public int pin_position = 1;

	/**
	 * Layout index 1 to 4, set from the screen size in run and cycled by the # key.
	 */
	public int resolution = 1;
	public boolean meters = true;

}
