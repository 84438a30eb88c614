/*
 * Checks the main screen's keypad jobs on the one MIDlet from Phone.start, reading the text
 * paint() draws at fixed positions. Tests run in name order, each leaving the main screen as the
 * next expects, and z_exit ends the MIDlet.
 */
package pelrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pelrezo.Phone.alert;
import static pelrezo.Phone.press;
import static pelrezo.Phone.screen;

import gps.Gps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/* The keypad jobs of the main screen; Exit comes last, as it ends the MIDlet */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MidletKeysTest {

	@BeforeClass
	public static void start() throws Exception {
		canvas = Phone.start();
	}

	@Test
	public void a_mainScreenInTheLayoutOfItsSize() throws Exception {
		press(48);
		Phone g = screen();
		// In layout 1 the two coordinates are drawn at y 12 and the two distances at y 51. The
		// course name is at (10,91) and the hole number at (73,91).
		assertEquals(1, canvas.resolution); // 176x220: the 128x128 layout
		assertEquals(128, canvas.img_screen.getWidth());
		assertEquals(128, canvas.img_screen.getHeight());
		Double.parseDouble(g.at(10, 12));
		Double.parseDouble(g.at(73, 12));
		assertTrue(g.at(10, 51).endsWith("m"));
		assertTrue(g.at(73, 51).endsWith("m"));
		assertEquals("StLeon", g.at(10, 91));
		Integer.parseInt(g.at(73, 91));
	}

	@Test
	public void b_courseMenu() throws Exception {
		// Key 5 opens the Course menu, where the second entry is Rot, and == checks that curr_mid
		// is then the very array rot_platz.
		press(Canvas.KEY_NUM5);
		assertTrue(screen().shows("Course@"));
		press(-2);
		press(-5); // Rot
		assertEquals("New course is Rot", alert().getString());
		assertFalse(screen().shows("Course@"));
		assertEquals("Rot", screen().at(10, 91));
		assertTrue(canvas.curr_mid == canvas.rot_platz);
		press(Canvas.KEY_NUM5);
		press(-5); // StLeon
		assertEquals("StLeon", screen().at(10, 91));
		assertTrue(canvas.curr_mid == canvas.stleon_platz);
		press(Canvas.KEY_NUM5);
		press(-7);
		assertFalse(screen().shows("Course@"));
	}

	@Test
	public void c_metresAndYards() throws Exception {
		press(Canvas.KEY_NUM6);
		assertEquals("Distances are given in YARDS", alert().getString());
		assertTrue(screen().at(10, 51).endsWith("y"));
		assertTrue(screen().at(73, 51).endsWith("y"));
		Phone g = new Phone();
		// Drawing 100 and 200 in yards gives 109 and 218, matching metres / 0.9144 truncated: 200
		// / 0.9144 ≈ 218.7 → 218.
		canvas.draw_values(g, "49.2", "8.6", 100, 200, "StLeon", 1);
		assertEquals("109y", g.at(10, 51));
		assertEquals("218y", g.at(73, 51));
		press(Canvas.KEY_NUM6);
		assertEquals("Distances are given in METERS", alert().getString());
		assertTrue(screen().at(10, 51).endsWith("m"));
	}

	@Test
	public void d_screenLayouts() throws Exception {
		// Each row holds the layout number, screen width and height, then where the course name is
		// drawn. # steps through 1→2→3→4→1, so the loop ends back in layout 1.
		int[][] layouts = { { 2, 128, 160, 10, 113 }, { 3, 200, 200, 16, 147 }, { 4, 240, 320, 18, 227 },
				{ 1, 128, 128, 10, 91 } };
		for (int i = 0; i < layouts.length; i++) {
			press(Canvas.KEY_POUND);
			assertEquals("Resolution changed to " + layouts[i][0], alert().getString());
			Phone g = screen();
			assertEquals(layouts[i][1], canvas.img_screen.getWidth());
			assertEquals(layouts[i][2], canvas.img_screen.getHeight());
			assertEquals("StLeon", g.at(layouts[i][3], layouts[i][4]));
		}
	}

	@Test
	public void e_help() throws Exception {
		press(Canvas.KEY_STAR);
		assertTrue(screen().shows("Keyboard for GPSGolf"));
		// Key 5 opens the Course menu from the main screen, so after it the second * must leave
		// neither help nor Course showing.
		press(Canvas.KEY_NUM5); // no job behind the help screen
		press(Canvas.KEY_STAR);
		Phone g = screen();
		assertFalse(g.shows("Keyboard"));
		assertFalse(g.shows("Course@"));
	}

	@Test
	public void f_menuAndAbout() throws Exception {
		press(-5);
		Phone g = screen();
		assertTrue(g.shows("Setup..@") && g.shows("About..@") && g.shows("Exit..@"));
		press(-2);
		// About.. is the second entry of the menu.
		press(-5);
		assertEquals("Author", alert().getTitle());
		assertEquals("GPS Golf v1.0 by jsmith", alert().getString());
		press(-7);
		assertFalse(screen().shows("About..@"));
	}

	@Test
	public void g_blankAfter15sWithoutAKey() throws Exception {
		press(48);
		Thread.sleep(15200);
		Phone g = screen(); // the host may have painted it black first
		assertTrue(canvas.sleeping);
		// −1 is Phone's value when no full-screen fill was drawn, and 0 is a full-screen fill in
		// colour 0.
		assertTrue(g.background == 0 || g.background == -1);
		assertEquals(0, g.texts.size());
		press(Canvas.KEY_NUM6); // only wakes it
		// meters still being true shows that key 6 did not also switch to yards.
		assertTrue(canvas.meters);
		assertTrue(screen().shows("StLeon"));
	}

	@Test
	public void z_exit() throws Exception {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(MIDletBridge.getMIDletContext(midlet) != null);
		press(-5);
		// Two down presses reach Exit.., the third entry after Setup.. and About..
		press(-2);
		press(-2);
		press(-5); // Exit..
		assertFalse(Gps.isAutoConnect());
		// Exit writes setup_main before ending the MIDlet, which removes its context from
		// MIDletBridge.
		RecordStore rs = RecordStore.openRecordStore("setup_main", false); // saved
		assertEquals(1, rs.getNumRecords());
		rs.closeRecordStore();
		assertNull(MIDletBridge.getMIDletContext(midlet)); // ended
	}

	static MyCanvas canvas;
}
