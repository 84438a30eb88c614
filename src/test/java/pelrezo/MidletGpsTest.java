/*
 * Runs in name order on the one emulated MIDlet, and each test starts where the one before
 * stopped. b finds a receiver process on the emulated Bluetooth air, c retypes and saves its
 * address, and d to h read the fixes it replays, waiting on each fix's time. i moves the
 * connection to a second receiver.
 */
package pelrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pelrezo.Phone.press;
import static pelrezo.Phone.screen;
import static pelrezo.Phone.waitFor;
import static pelrezo.Phone.waitGps;

import gps.Gps;
import gps.GpsMath;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/* Setup's Bluetooth GPS and the GPS jobs, with the receiver stand-in as the peer */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletGpsTest {

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.start();
	}

	/**
	 * Either process can still be null if an earlier test failed before starting it.
	 */
	@AfterClass
	public static void stop() {
		if (receiver != null)
			receiver.destroy();
		if (brokenReceiver != null)
			brokenReceiver.destroy();
	}

	static void findBluetoothGps() {
		press(-5); // Menu
		press(-5); // Setup..
		press(-5); // Find Bluetooth GPS..
		assertTrue(screen().shows("discovering..@"));
	}

	/**
	 * No receiver process exists yet, so discovery finds nothing; the three right soft key presses
	 * must leave Setup.
	 */
	@Test
	public void a_findWithNoDeviceOnTheAir() throws Exception {
		findBluetoothGps();
		waitFor("no devices found@");
		press(-7);
		press(-7);
		press(-7);
		assertFalse(screen().shows("Setup@"));
	}

	@Test
	public void b_findTheReceiverAndConnect() throws Exception {
		receiver = Phone.receiver("src/test/resources/track.nmea");
		findBluetoothGps();
		waitFor("devices found@");
		Phone g = waitFor("(" + Phone.address + ")@");
		assertFalse(g.shows("no devices"));
		press(-5);
		g = screen();
		assertTrue(g.shows("Setup@"));
		assertTrue(g.shows(Phone.address + "@"));
		assertEquals(Phone.address, Gps.getUrl());
		waitGps("1000");
		assertTrue(Gps.isConnected());
	}

	@Test
	public void c_typeTheAddressAndSave() throws Exception {
		press(-2);
		press(-2);
		press(-5); // edit the address
		// Twelve deletions clear the address discovery filled in, a Bluetooth address being twelve
		// hex digits.
		for (int i = 0; i < 12; i++)
			press(-7);
		String[] rows = { "+()0", ".,-/:;1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
		String address = Phone.address;
		// Each character takes (its index in its key's row) + 1 presses. For example, 'C' is index
		// 2 of "ABC2", so key 2 is pressed three times, and '7' takes five presses of key 7.
		for (int i = 0; i < address.length(); i++) {
			int key = 0;
			while (rows[key].indexOf(address.charAt(i)) < 0)
				key++;
			for (int n = 0; n <= rows[key].indexOf(address.charAt(i)); n++)
				press('0' + key);
			Thread.sleep(450); // the cursor moves on
		}
		press(-5);
		assertEquals(address, Gps.getUrl());
		press(-2);
		press(-5); // Save
		assertEquals("Configuration saved", Phone.alert().getString());
		// Save writes record 1 of setup_gps as a boolean followed by the address in UTF, and
		// setup_main then holds a single record.
		RecordStore rs = RecordStore.openRecordStore("setup_gps", false);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
		assertTrue(in.readBoolean());
		assertEquals(address, in.readUTF());
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("setup_main", false);
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		press(-7);
		assertFalse(screen().shows("Menu@"));
	}

	// distance to the middle of the current hole's green from where the GPS is
	static int toGreen(int hole) {
		// Holes count from 1, and hole h's green middle sits at indices 2h−1 and 2h−2, with the
		// odd index passed first as the GPS latitude is; the GPS's NMEA text goes through
		// nmeaToDec.
		return (int) GpsMath.calc_distance(canvas.curr_mid[hole * 2 - 1], canvas.curr_mid[hole * 2 - 2],
				GpsMath.nmeaToDec(Gps.getLat_s()), GpsMath.nmeaToDec(Gps.getLon_s()));
	}

	static int metres(String shown) {
		return Integer.parseInt(shown.substring(0, shown.length() - 1));
	}

	@Test
	public void d_markThePositionAndWalk() throws Exception {
		waitGps("100002");
		Thread.sleep(200);
		press(-6);
		assertEquals("Position marked", Phone.alert().getString());
		waitGps("100008");
		Thread.sleep(200);
		press(48);
		Phone g = screen();
		assertEquals(60, metres(g.at(10, 51)), 12); // six fixes of 10 m
		assertEquals(toGreen(Integer.parseInt(g.at(73, 91))), metres(g.at(73, 51)), 12);
		// Gps.getLat and getLon count in 1/3600000 of a degree, as the g test checks, so dividing
		// gives the decimal degrees drawn.
		assertEquals(Gps.getLat() / 3600000.0, Double.parseDouble(g.at(10, 12)), 0.0001);
		assertEquals(Gps.getLon() / 3600000.0, Double.parseDouble(g.at(73, 12)), 0.0001);
	}

	@Test
	public void e_keyOneMarksAndTracks() throws Exception {
		waitGps("100009");
		// Key 1 (code 49) marks the current position again, so the next reading from the mark is
		// close to zero.
		press(49);
		assertTrue(metres(screen().at(10, 51)) < 12);
	}

	@Test
	public void f_nextHole() throws Exception {
		waitGps("100003");
		press(-7);
		Phone g = screen();
		assertEquals("2", g.at(73, 91));
		assertEquals(toGreen(2), metres(g.at(73, 51)), 12);
		for (int hole = 3; hole <= 18; hole++)
			press(-7);
		assertEquals("18", screen().at(73, 91));
		press(-7);
		assertEquals("1", screen().at(73, 91));
	}

	@Test
	public void g_sentencesAndTheirFields() throws Exception {
		waitGps("100005");
		assertEquals((49 + 14.8216 / 60) * 3600000, Gps.getLat(), 1);
		assertEquals((8 + 37.49 / 60) * 3600000, Gps.getLon(), 1);
		assertEquals("4914.8216", Gps.getLat_s());
		assertEquals("00837.4900", Gps.getLon_s());
		assertEquals(115500, Gps.getAlt());
		assertEquals(6, Gps.getSat());
		// The expected speed is knots × 1852, truncated: 19.4 × 1852 = 35928.8 → 35928.
		assertEquals((int) (19.4 * 1852), Gps.getSpd()); // RMC
		assertEquals(0, Gps.getCrs());
		assertEquals(8, Gps.getSatView()); // GSV, two pages
		int[] prn = { 3, 6, 9, 12, 17, 19, 22, 28 };
		for (int i = 0; i < 8; i++) {
			assertEquals(prn[i], Gps.getSatPrn(i));
			assertEquals(prn[i] == 12 || prn[i] == 19 ? 0 : 1, Gps.getSatUsed(i)); // GSA
		}
		// Index 4 is PRN 17 in the list above and index 7 is PRN 28, so their GSV values are
		// checked here.
		assertEquals(55, Gps.getSatElev(4));
		assertEquals(305, Gps.getSatAzim(4));
		assertEquals(41, Gps.getSatSnr(4));
		assertEquals(25, Gps.getSatSnr(7));
		waitGps("100010");
		int lat = Gps.getLat();
		waitGps("100011"); // no latitude: the position stays
		assertEquals(lat, Gps.getLat());
		assertEquals(5, Gps.getSat());
		waitGps("100012"); // south and west
		assertEquals(-(49 + 14.8 / 60) * 3600000, Gps.getLat(), 1);
		assertEquals(-(8 + 37.49 / 60) * 3600000, Gps.getLon(), 1);
	}

	@Test
	public void h_reconnectsAtTheEndOfTheTrack() throws Exception {
		// Polls for up to 200 × 20 ms = 4 s while the receiver closes the link at the end of its
		// track; fix 100001 then comes from the track replayed after reconnecting.
		for (int i = 0; i < 200 && Gps.isConnected(); i++)
			Thread.sleep(20);
		assertFalse(Gps.isConnected());
		waitGps("100001");
		assertTrue(Gps.isConnected());
	}

	@Test
	public void i_reconnectsAfterABrokenSentence() throws Exception {
		// receiver() waits only while Phone.address is null, so clearing it makes receiver() wait
		// for the second process's address.
		Phone.address = null;
		brokenReceiver = Phone.receiver("src/test/resources/broken.nmea");
		Gps.setUrl(Phone.address); // taken at the end of the first receiver's track
		waitGps("200002"); // its fix is cut short
		waitGps("200001"); // the link was closed, so it connects again
	}

	static MyCanvas canvas;
	static Process receiver, brokenReceiver;
}
