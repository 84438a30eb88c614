/*
 * Reads NMEA text from a Bluetooth serial GPS receiver on a background thread and exposes the
 * latest fix, speed, course and satellite table through static getters. All state is static, so
 * every instance and caller shares it. The constructor loads the auto-connect flag, device address
 * and last lat/lon/alt from the "setup_gps" record store, then starts the thread. save_gps and
 * close write those same fields back in the same order. run connects while autoConnect is true,
 * cuts the stream at each '$' and parses GGA, RMC, GSV and GSA sentences; clearing autoConnect
 * drops the link and idles the loop.
 */
package gps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.rms.RecordStore;

public class Gps implements Runnable {
	public Gps() {
		System.out.println("GPS started");
		
		DataInputStream dataInputStream;
		ByteArrayInputStream byteArrayInputStream;
		
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("setup_gps", true);

			if (recordStore.getNumRecords() > 0) {
				System.out.println("record store read");
				byte[] rec = recordStore.getRecord(1);
				byteArrayInputStream = new ByteArrayInputStream(rec);
				dataInputStream = new DataInputStream(byteArrayInputStream);

				// The read order must match the write order in save_gps and close, or stored
				// records decode into the wrong fields.
				autoConnect = dataInputStream.readBoolean();
				url = dataInputStream.readUTF();
				lat = dataInputStream.readInt();
				lon = dataInputStream.readInt();
				alt = dataInputStream.readInt();
			}
			recordStore.closeRecordStore();

		} catch (Exception e) {
			System.out.println("GPS ex reading RecordStore");
			try {
				if (recordStore != null) recordStore.closeRecordStore();
			} catch (Exception ex) {
			}
		}
		
		System.out.println("GPS select: " + url);
		t = new Thread(this);
		t.start();
		t.setPriority(Thread.MAX_PRIORITY);
	}

	public static boolean save_gps() {
		DataOutputStream dos;
		ByteArrayOutputStream bos;

		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore("setup_gps", true);
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			dos.writeBoolean(autoConnect);
			dos.writeUTF(url);
			dos.writeInt(lat);
			dos.writeInt(lon);
			dos.writeInt(alt);

			byte[] b = bos.toByteArray();

			if (recordStore.getNumRecords() == 0) {
				// no record - create one
				recordStore.addRecord(b, 0, b.length);
			} else {
				// Record 1 is the only record the constructor reads back.
				recordStore.setRecord(1, b, 0, b.length);
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("GPS ex writing RecordStore");
			return false;
		}
		return true;
	}

	public static void close() {
		
		// save settings to the record store at application finish
		DataOutputStream dos;
		ByteArrayOutputStream bos;

		RecordStore recordStore;
		try {
			recordStore = RecordStore.openRecordStore("setup_gps", true);
			bos = new ByteArrayOutputStream();
			dos = new DataOutputStream(bos);

			dos.writeBoolean(autoConnect);
			dos.writeUTF(url);
			dos.writeInt(lat);
			dos.writeInt(lon);
			dos.writeInt(alt);

			byte[] b = bos.toByteArray();

			if (recordStore.getNumRecords() == 0) {
				// no record - create one
				recordStore.addRecord(b, 0, b.length);
			} else {
				recordStore.setRecord(1, b, 0, b.length);
			}

			recordStore.closeRecordStore();
		} catch (Exception e) {
			System.out.println("GPS ex writing RecordStore");
		}

		// run checks this flag after every byte, so clearing it makes the reader close the link;
		// the sleeps below give it time, plus one more second when a link is still open.
		setAutoConnect(false);
		System.out.println("GPS stoped");
		
		try {Thread.sleep(500);
		} catch (Exception e) {System.out.println("GPS " + e);}
		
		if (connected) {
			try {Thread.sleep(1000);
			} catch (Exception e) {System.out.println("GPS " + e);}
		}
	}
	
	public static void setUrl(String url) {
		System.out.println("GPS select: " + Gps.url);
		Gps.url = url;
	}

	public static String getTime() {
		return time;
	}

	public static String getUrl() {
		return url;
	}

	public static void setAutoConnect(boolean b) {
		autoConnect = b;
	}
	
	public static boolean isAutoConnect() {
		return autoConnect;
	}

	public static boolean isConnected() {
		return connected;
	}

	public static int getLat() {
		return lat;
	}

	public static int getLon() {
		return lon;
	}

	public static int getAlt() {
		return alt;
	}

	public static int getSpd() {
		return spd;
	}

	public static int getCrs() {
		return crs;
	}

	public static int getSat() {
		return sat;
	}

	public static int getSatView() {
		return satView;
	}

	/**
	 * The satellite getters accept indexes 0 to 11, the size of the arrays.
	 */
	public static int getSatPrn(int i) {
		return satPrn[i];
	}

	public static int getSatSnr(int i) {
		return satSnr[i];
	}

	public static int getSatElev(int i) {
		return satElev[i];
	}

	public static int getSatAzim(int i) {
		return satAzim[i];
	}

	public static int getSatUsed(int i) {
		return satUsed[i];
	}

	
	
	public void run() {
		while (true) {

			if (autoConnect) {
				StreamConnection conn = null;
				InputStream is = null;
				try {
					// open Bluetooth serial connection
					conn = (StreamConnection) Connector.open("btspp://" + url
							+ ":1;authenticate=false;encrypt=false;master=false");
					is = conn.openInputStream();

					connected = true;
					System.out.println("GPS connected");

					String nmeaMessage = "";

					int c = '\0';

					while (true) {
						// read returns -1 at end of stream; it is retried once after 250 ms, and a
						// second -1 ends the connection through the check further down.
						c = is.read();
						if (c == -1) {
							try {Thread.sleep(250);
							} catch (Exception e) {System.out.println("GPS " + e);}
							c = is.read();
						}

						// The '$' that starts a sentence is appended to the previous one, so the
						// buffer holds, e.g., "GPGGA,123519,...*47\r\n$". That is why startsWith
						// matches without the '$', and why fragments of five characters or fewer
						// are skipped.
						nmeaMessage += (char) c;

						if (c == '$') {
							if (nmeaMessage.length() > 5) {
								parseTimeStart = System.currentTimeMillis();
								if (nmeaMessage.startsWith("GPGGA")) {
									// Dropping the five-letter type leaves
									// ",123519,4807.038,N,01131.000,E,1,08,0.9,545.4,...". This
									// gives parts[0]="123519" (time), [1]/[2] latitude and
									// hemisphere, [3]/[4] longitude and side, [6]="08" satellites
									// and [8]="545.4" altitude.
									String parts[] = splitString(nmeaMessage.substring(5, nmeaMessage.length()));
									time = parts[0];
									// Integer.parseInt throws on malformed text, which jumps to
									// the catch and drops the connection.
									if (parts[6].length() > 0)
										sat = Integer.parseInt(parts[6]);
									// Position is updated only when altitude, latitude and
									// longitude are all present, so sentences without a fix keep
									// the last position.
									if (parts[8].length() > 0 && parts[1].length() > 0 && parts[3].length() > 0) {
										alt = (int) (Double.parseDouble(parts[8]) * 1000);
										lat = parseCoordinate(parts[1], parts[2]);
										lat_s = parts[1];
										lon = parseCoordinate(parts[3], parts[4]);
										lon_s = parts[3];
									}
									parseTimeGGA = System.currentTimeMillis() - parseTimeStart;
								}
								if (nmeaMessage.startsWith("GPRMC")) {
									String parts[] = splitString(nmeaMessage.substring(5, nmeaMessage.length()));

									if (parts[6].length() > 0 && parts[7].length() > 0) {
										// Speed is in knots; times 1852 gives metres per hour,
										// e.g. 22.4 knots becomes 41484.
										spd = (int) (Double.parseDouble(parts[6]) * 1852);
										crs = (int) (Double.parseDouble(parts[7]) * GpsMath.DEG);
									}
									parseTimeRMC = System.currentTimeMillis() - parseTimeStart;
								}
								if (nmeaMessage.startsWith("GPGSV")) {
									String parts[] = splitString(nmeaMessage.substring(5, nmeaMessage.length()));
									satView = parseInt(parts[2]);
									// parts[1] is the message number and each message carries up
									// to four satellites (PRN, elevation, azimuth, SNR). Message 2
									// therefore fills slots 4 to 7, messages past the third are
									// ignored, and an unreadable number gives -4 and skips the
									// loop.
									int satIndex = (parseInt(parts[1]) - 1) * 4;
									for (int i = 3; i < 19 && satIndex >= 0 && satIndex < satPrn.length;) {
										satPrn[satIndex] = parseInt(parts[i++]);
										satElev[satIndex] = parseInt(parts[i++]);
										satAzim[satIndex] = parseInt(parts[i++]);
										satSnr[satIndex] = parseInt(parts[i++]);

										satIndex++;
									}
									parseTimeGSV = System.currentTimeMillis() - parseTimeStart;
								}
								if (nmeaMessage.startsWith("GPGSA")) {
									String parts[] = splitString(nmeaMessage.substring(5, nmeaMessage.length()));
									int prn;
									// GSA lists up to twelve PRNs in parts[2] to [13]. Each slot
									// among the first satView whose PRN appears there is marked 1,
									// after all those slots are reset.
									int satCount = Math.min(satView, satUsed.length);

									for (int i = 0; i < satCount; i++) {
										satUsed[i] = 0;
									}
									for (int i = 2; i < 14; i++) {
										prn = parseInt(parts[i]);
										for (int j = 0; j < satCount; j++) {
											if (satPrn[j] == prn) {
												satUsed[j] = 1;
											}
										}
									}
									parseTimeGSA = System.currentTimeMillis() - parseTimeStart;
								}
							}
							// The buffer restarts after every '$', whether or not the sentence was
							// recognised.
							nmeaMessage = "";
						}

						if ((c == -1) || !autoConnect) {
							break;
						}

					}

					is.close();
					conn.close();

				} catch (Exception ex) {
					System.out.println("GPS error" + ex);
					// release the link, else the reconnection finds it still taken
					try {
						if (is != null) is.close();
						if (conn != null) conn.close();
					} catch (Exception e) {System.out.println("GPS " + e);}
				}

				System.out.println("GPS disconected");
				connected = false;
				// Waits 1.5 s before reconnecting; when auto-connect is off the loop polls once a
				// second instead.
				if (autoConnect) {
					System.out.println("GPS reconnecting...");
					try {Thread.sleep(1500);
					} catch (Exception e) {System.out.println("GPS99 " + e);}
				}
			} else {
				try {Thread.sleep(1000);
				} catch (Exception e) {System.out.println("GPS " + e);}
			}
		}
	}

	/**
	 * Takes ddmm.mmmm text, e.g. "4807.038","N": (int)c/100 gives 48 degrees, plus 7.038/60
	 * minutes, about 48.1173, which is negated for S or W.
	 */
	private static int parseCoordinate(String coor, String dir) {
		double c = Double.parseDouble(coor);
		int deg = (int) c / 100;
		c = deg + ((c - deg * 100) / 60);
		if (dir.compareTo("S") == 0 || dir.compareTo("W") == 0) {
			c *= -1;
		}
		return GpsMath.degToInt(c);
	}

	/**
	 * Null, empty or non-numeric fields yield 0, so missing GSV or GSA entries become zeros.
	 */
	private static int parseInt(String n) {
		try {
			return Integer.parseInt(n);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Splitting starts at index 1 to skip the comma left after the sentence type. Fields end at
	 * ',' or, for the last one, '*'. Unfilled slots stay null, text after the last separator is
	 * dropped, and splitting stops after 25 fields.
	 */
	private static String[] splitString(String str) throws Exception {
		String[] parts = new String[25];
		int pos = 1;
		int i = 0;
		for (;;) {
			int ii = str.indexOf(",", pos); // pozicia dalsieho ,
			if (ii < 0) {
				ii = str.indexOf("*", pos); // bud nasiel , alebo *
				if (ii < 0)
					return parts;
			}

			parts[i++] = str.substring(pos, ii);
			pos = ii + 1;

			if (i >= parts.length) {
				System.out.println("GPS to big nmea cmd");
				return parts;
			}
		}

	}

	/**
	 * Milliseconds spent parsing the most recent sentence of each type, measured from
	 * parseTimeStart.
	 */
	public static long parseTimeGGA = 0;
	public static long parseTimeRMC = 0;
	public static long parseTimeGSV = 0;
	public static long parseTimeGSA = 0;
	public static long parseTimeStart = 0;
	
	/**
	 * Raw time field of the last GGA sentence, as sent.
	 */
	public static String time = "";

	private static int sat = 0;
	private static int lat = 0;
	private static int lon = 0;
	/**
	 * Altitude field times 1000, truncated toward zero; lat and lon come from GpsMath.degToInt.
	 */
	private static int alt = 0;
	private static int spd = 0;
	private static int crs = 0;

	private static int satView = 0;
	/**
	 * Parallel per-satellite tables, indexed by the satellite's order across the GSV messages.
	 */
	private static int[] satPrn = new int[12];
	private static int[] satSnr = new int[12];
	private static int[] satElev = new int[12];
	private static int[] satAzim = new int[12];
	private static int[] satUsed = new int[12];

	/**
	 * Device address placed into the btspp URL, channel 1.
	 */
	private static String url = "";
	private static boolean connected = false;
	private static boolean autoConnect = true;

	private static Thread t = null;

	/**
	 * Raw ddmm text of the last GGA fix.
	 */
	private static String lat_s = "00.00";
	private static String lon_s = "00.00";
	
	public static String getLat_s() {
		return lat_s;
	}

	public static String getLon_s() {
		return lon_s;
	}
}
