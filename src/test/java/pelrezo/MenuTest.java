/*
 * Drives Menu through keyPressed alone and checks what it returns: an item id, −1 when no item is
 * given, or −2 for cancel. It also covers selection wrapping, item deletion and the editor's keys.
 */
package pelrezo;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import ui.Menu;

public class MenuTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start(); // fonts and screen size come from the host
	}

	/**
	 * The items are added in the order 3, 1, 4, 5, but key moves follow the positions 1, 3, 4, 5,
	 * and the menu starts on the text-only "one".
	 */
	static Menu menu() {
		Menu m = new Menu(10, 100, 200, 5, "Test");
		m.addMItem(3, 3, Menu.ITEM_SELECT, 0, true, "three", 0, 0);
		m.addMItem(1, 1, Menu.ITEM_TEXT, 0, false, "one", 0, 0);
		m.addMItem(4, 4, Menu.ITEM_CHECK, 0, false, "four", 0, 0);
		m.addMItem(5, 5, Menu.ITEM_EDIT, Menu.EDIT_TEXT, false, "ab", 0, 4);
		return m;
	}

	@Test
	public void movesWrapAndFireGivesTheItemInPositionOrder() {
		Menu m = menu();
		assertEquals(-1, m.keyPressed(-5)); // "one" is text only
		m.keyPressed(-2);
		assertEquals(3, m.keyPressed(-5));
		assertEquals(3, m.getSelected());
		// From "three", up reaches "one", wraps to "ab" at the end, then lands on "four", whose
		// check −6 turns on.
		m.keyPressed(-1);
		m.keyPressed(-1); // from the first to the last
		m.keyPressed(-1);
		assertEquals(4, m.keyPressed(-6));
		assertEquals(true, m.getMItemCheck(4));
		m.keyPressed(-2);
		m.keyPressed(-2);
		m.keyPressed(-2); // from the last to the first, then "three"
		assertEquals(3, m.keyPressed(-5));
	}

	@Test
	public void deletingTheSelectedLastItemSelectsTheOneBefore() {
		Menu m = menu();
		m.setSelect(5);
		m.delMItem(5);
		assertEquals(4, m.keyPressed(-5));
	}

	@Test
	public void rightSoftKeyCancelsTheMenuButDeletesInTheEditor() throws Exception {
		Menu m = menu();
		assertEquals(-2, m.keyPressed(-7));
		m.keyPressed(-1);
		m.keyPressed(-5); // edit "ab"
		assertEquals(-1, m.keyPressed(-7));
		assertEquals(5, m.keyPressed(-5));
		assertEquals("a", m.getMItemText(5));
	}

	@Test
	public void keypadTypesByMultiTap() throws Exception {
		Menu m = menu();
		m.setSelect(5);
		m.keyPressed(-5);
		// Taps of one key before the pause change the same character, so "ab" becomes "abB". Then
		// "w" makes four characters, so "abBw" is kept and the later keys add nothing.
		m.keyPressed(50);
		m.keyPressed(50); // upper case first: A B
		Thread.sleep(450); // the cursor moves on
		m.keyPressed(42); // lower case
		m.keyPressed(57); // w
		m.keyPressed(51); // the text is full
		m.keyPressed(52);
		assertEquals(5, m.keyPressed(-5));
		assertEquals("abBw", m.getMItemText(5));
	}

	@Test
	public void setEditOpensTheEditorOfTheItem() {
		Menu m = menu();
		m.setEdit(5);
		m.paint(new Phone());
		m.keyPressed(-7);
		assertEquals(5, m.keyPressed(-5));
		assertEquals("a", m.getMItemText(5));
	}

	@Test
	public void aDigitTypedTwiceInsideTheTextIsKeptTwice() {
		Menu m = new Menu(10, 100, 200, 1, "Test");
		m.addMItem(6, 1, Menu.ITEM_EDIT, Menu.EDIT_NUM, false, "12", 0, 8);
		m.keyPressed(-5);
		// −3 puts the cursor before the 2, so both 7s land between 1 and 2, giving "1772". In
		// EDIT_NUM a repeated digit is typed again rather than cycled.
		m.keyPressed(-3);
		m.keyPressed(55);
		m.keyPressed(55);
		m.keyPressed(-5);
		assertEquals("1772", m.getMItemText(6));
	}
}
