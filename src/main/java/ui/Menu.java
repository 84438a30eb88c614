/*
 * Keeps a fixed-capacity list of menu entries in parallel arrays sorted by position. It draws them
 * as a centered box with a title bar and a scrolling page of rows, and turns key codes into
 * navigation, toggles or in-place text editing. Callers add items with addMItem, then route paint
 * and key events to paint, keyPressed and keyRepeated; keyPressed returns the id of the item acted
 * on. Editing is multi-tap: digit keys cycle through a row of EDIT_KEY, and the shown character
 * stays pending until the same key repeats or EDIT_KEY_TIME passes. That timeout is checked both
 * in paint and in the next keyPressed, and both share select, scroll and the edit fields.
 */
package ui;

import pelrezo.MyCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

	/**
	 * Item kinds stored in itemType. paint draws no text for ITEM_DISABLED, though the row still
	 * takes space and can be highlighted, and firing on it does nothing.
	 */
	public static final int ITEM_DISABLED = 0;
	public static final int ITEM_TEXT = 1;
	public static final int ITEM_SELECT = 2;
	public static final int ITEM_CHECK = 3;// filled box if checked
	public static final int ITEM_RADIO = 4;
	public static final int ITEM_EDIT = 5;
	public static final int ITEM_SELECT_IMAGE=6;
	
	/**
	 * Input modes stored in itemGroup of ITEM_EDIT items; keyPressed maps them to EDIT_KEY row
	 * offsets 11, 22, 33, 44 and 55.
	 */
	public static final int EDIT_TEXT	= 0;// Aa
	public static final int EDIT_NUM	= 1;// 0-9
	public static final int EDIT_PHONE	= 2;// + 0-9 # *
	public static final int EDIT_COORD	= 3;// . ° ' " 0-9 + - E N S W
	public static final int EDIT_HEXA	= 4;// 0-9 A B C D E F

	/**
	 * itemsCount is the capacity of every parallel array, while the field of the same name starts
	 * at 0. hcenter is already set here because field initializers run before this body.
	 * maxPageItems leaves one row for the title, e.g. screenHeight 160 with rows of 20 gives 7
	 * items per page.
	 */
	public Menu(int id, int width, int screenHeight, int itemsCount, String title) {
		this.id = id;
		this.title = title;
		this.width = width;
		left = hcenter - width/2;
		itemId		= new int[itemsCount];
		itemPossition	= new int[itemsCount];
		itemType	= new int[itemsCount];
		itemGroup	= new int[itemsCount];
		itemNumber	= new int[itemsCount];
		itemMaxLen	= new int[itemsCount];
		itemCheck	= new boolean[itemsCount];
		itemText	= new String[itemsCount];
		itemImage	= new Image[itemsCount];
		selected = -1;
		select = 0;
		scroll = 0;
		this.itemsCount = 0;
		edit = -1;
		maxPageItems = (screenHeight/MENU_ITEM_HEIGHT)-1;
	}
	
	public void setMenuTitle(String title){this.title=title;}
	
	/**
	 * Linear scan that returns the first index holding the id, so a duplicate id added later is
	 * never found. It uses the shared field i as its loop counter.
	 */
	private int findId(int findedId) {
		for (i=-1; ++i<itemsCount;)
			if (itemId[i]==findedId) return i;
		return -1;// not found
	}
	
	// last pressed item (-1 = none)
	public int getSelected(){return selected;}
	
	/**
	 * Same as the full overload with no image.
	 */
	public boolean addMItem(int id, int isAt, int type, int group, boolean checked,
			String text, int defaultIndex, int maxlength) {
		return addMItem(id,isAt,type,group,checked,text,defaultIndex,maxlength,null);
	}
	// items are kept sorted by their position
	public boolean addMItem(int id, int isAt, int type, int group, boolean checked,
			String text, int defaultIndex, int maxlength, Image img) {
		// Shifts every entry whose position is greater than isAt up one slot, then inserts in the
		// gap. Because the test is strictly greater, items with equal positions keep insertion
		// order. Example: positions 1,3,5 plus a new 4 moves 5 to index 3 and stores 4 at index 2.
		// A full menu returns false and changes nothing.
		if (itemsCount < itemId.length) {
			for (i=itemsCount; i>0 && itemPossition[i-1]>isAt; i--) {
				itemId		[i]=itemId		[i-1];
				itemPossition[i]=itemPossition[i-1];
				itemType	[i]=itemType	[i-1];
				itemGroup	[i]=itemGroup	[i-1];
				itemNumber	[i]=itemNumber	[i-1];
				itemMaxLen	[i]=itemMaxLen	[i-1];
				itemCheck	[i]=itemCheck	[i-1];
				itemText	[i]=itemText	[i-1];
				itemImage	[i]=itemImage	[i-1];
			}
			itemId		[i]=id;
			itemPossition[i]=isAt;
			itemType	[i]=type;
			itemGroup	[i]=group;
			itemNumber	[i]=defaultIndex;
			itemMaxLen	[i]=maxlength;
			itemCheck	[i]=checked;
			itemText	[i]=text;
			itemImage	[i]=img;
			itemsCount++;
			return true;
		} else return false;
	}

	/**
	 * Moves the highlight and drops any edit in progress without saving it.
	 */
	public boolean setSelect(int id) {
		if ((i=findId(id))<0) return false;
		select = i;
		edit = -1;
		return true;
	}
	/**
	 * With edit cleared, keyPressed(-5) takes the not-editing branch. An ITEM_EDIT item enters
	 * edit mode, but any other type gets its fire action (select, toggle), and the returned id is
	 * dropped.
	 */
	public boolean setEdit(int id) {
		if ((i=findId(id))<0) return false;
		select = i;
		edit = -1;
		keyPressed(-5);// starts the edit as the fire key does
		return true;
	}

	public boolean setMItemText(int item_id, String text) {
		if ((i=findId(item_id))<0) return false;
		itemText[i] = text;
		return true;
	}

	public boolean setMItemCheck(int item_id, boolean check) {
		if ((i=findId(item_id))<0) return false;
		itemCheck[i] = check;
		return true;
	}

	/**
	 * An unknown id gives "", which looks the same as an item with empty text.
	 */
	public String getMItemText(int item_id) {
		if ((i=findId(item_id))<0) return "";
		return itemText[i];
	}

	public boolean getMItemCheck(int item_id) {
		if ((i=findId(item_id))<0) return false;
		return itemCheck[i];
	}
	
	/**
	 * Later entries shift down one slot. The freed last slot is not cleared, only excluded by
	 * itemsCount.
	 */
	public boolean delMItem(int item_id) {
		if ((i=findId(item_id))<0) return false;
		while (i<itemsCount-1) { itemId		[i]=itemId		[i+1]; 
			itemPossition[i]=itemPossition[i+1];
			itemType	[i]=itemType	[i+1];
			itemGroup	[i]=itemGroup	[i+1];
			itemNumber	[i]=itemNumber	[i+1];
			itemMaxLen	[i]=itemMaxLen	[i+1];
			itemCheck	[i]=itemCheck	[i+1];
			itemImage	[i]=itemImage	[i+1];
			itemText	[i]=itemText	[i+1];
			i++;
		}
		itemsCount--;
		// Keeps select on a valid index after removing the last row. scroll is corrected on the
		// next paint.
		if (select >= itemsCount && select > 0) select--;
		return true;
	}
	
	public void paint(Graphics g) {
		// Overwritten below once height for this frame is known.
		top = MyCanvas.HEIGHT/2-height/2;
		if (itemsCount > maxPageItems){
			this.height=(maxPageItems+1)*MENU_ITEM_HEIGHT;
			// Keeps one row of context below and above the highlight when possible. Example: 20
			// items, maxPageItems 7, select 10, scroll 0 gives scroll 5, showing items 5..11 with
			// item 11 below the highlight. The next two lines clamp scroll to the list end and
			// start.
			if (select > scroll+maxPageItems-2) scroll = select-maxPageItems+2;
			if (scroll+maxPageItems > itemsCount) scroll = itemsCount-maxPageItems;
			if (select < scroll+1 ) scroll = select-1;
			if (scroll < 0) scroll = 0;

		}else{
			this.height=(itemsCount+1)*MENU_ITEM_HEIGHT;
			scroll = 0;
		}
		// Recomputed because height may have changed above, which moves the box's vertical center.
		top = MyCanvas.HEIGHT/2-height/2;
		// menu
		g.setColor(0xa0, 0xa0, 0xa0);
		g.fillRect(left, top, width, height);
		// title
		g.setColor(63, 63, 127);
		g.fillRect(left+2, top+2, width-4, MENU_ITEM_HEIGHT-4);

		// title colors & alignment horizontal
		g.setColor(0xff, 0xff, 0xff);
		g.setFont(fontBold);
		g.drawString(title, hcenter, top+2, Graphics.HCENTER | Graphics.TOP);

		// Status box at the right of the title: characters of the pending key, a mode letter, and
		// how many characters can still be added. A timed-out pending character is committed here
		// by moving the cursor past it.
		if (edit > -1) {
			// edit status: characters of the last key, input mode, remaining length
			tmps = "";
			if (editLast > -1) {
				if ((int)(System.currentTimeMillis() - editTime) > EDIT_KEY_TIME) {
					editIndex = 0;
					editLast = -1;
					if (editCursor < editText.length()) editCursor++;
				} else {
					// Row editShift+editLast-47 is the character cycle of the pending key.
					for (int i=0; i<EDIT_KEY[editShift+editLast-47].length; i++)
						tmps += EDIT_KEY[editShift+editLast-47][i];
					tmps += "  ";
				}
			}
			switch(editShift) {
				case 0:  tmps += "a"; break;
				case 11: tmps += "A"; break;
				case 22: tmps += "1"; break;
				case 33: tmps += "#"; break;
				case 44: tmps += "°"; break;
				case 55: tmps += "0F"; break;
			}
			tmps += "  "+(itemMaxLen[select]-editText.length());
			g.setColor(255, 255, 191);
			g.fillRect(left+width-fontBold.stringWidth(tmps)-8, top+3,
						fontBold.stringWidth(tmps)+4, MENU_ITEM_HEIGHT-6);
			if (editLast > -1) {
				g.setColor(255, 63, 63);
				// Marks the pending character in the cycle shown at the start of tmps. Offset
				// editIndexLast lines up because each EDIT_KEY entry is one character.
				g.fillRect( left+width + fontBold.substringWidth(tmps,0,editIndexLast)
							- fontBold.stringWidth(tmps)-7, top+3,
							fontBold.substringWidth(tmps,editIndexLast,1)+1, MENU_ITEM_HEIGHT-6);
			}
			g.setColor(0, 0, 0);
			g.drawString(tmps,
						left+width-6, top+2,
						Graphics.TOP | Graphics.RIGHT);
		}
		
		

		// items
		j=scroll;
		// Row 0 of the box is the title, so item rows are drawn at drawedItems+1.
		int drawedItems = 0;
		for (; j<itemsCount&&drawedItems<maxPageItems; j++,drawedItems++) {
			// selected item highlight
			if (j==select)
				switch (itemType[j]) {
					case ITEM_SELECT:
					case ITEM_CHECK:
					case ITEM_RADIO:
					case ITEM_SELECT_IMAGE:
						g.setColor(0, 0, 0);
						g.drawRect(left+2, top+(drawedItems+1)*MENU_ITEM_HEIGHT,width-5, MENU_ITEM_HEIGHT-3);
					case ITEM_DISABLED:
					case ITEM_TEXT:
						g.setColor(191, 191, 191);
						g.fillRect(left+3, top+(drawedItems+1)*MENU_ITEM_HEIGHT+1, width-6, MENU_ITEM_HEIGHT-4);
						break;
					case ITEM_EDIT:
						g.setColor(0, 0, 0);
						g.drawRect(left+2, top+(drawedItems+1)*MENU_ITEM_HEIGHT,width-5, MENU_ITEM_HEIGHT-3);
						break;
				}
			// Clips each row's drawing to its interior. Afterwards the clip is reset to the whole
			// canvas, not to any earlier clip.
			g.setClip(left+3, top+(drawedItems+1)*MENU_ITEM_HEIGHT+1, width-6, MENU_ITEM_HEIGHT-4);
			switch (itemType[j]) {
			case ITEM_DISABLED:
				break;
			case ITEM_TEXT:
			case ITEM_SELECT:
			case ITEM_SELECT_IMAGE:
				// For text and select rows itemCheck only picks bold.
				if (itemCheck[j]) g.setFont(fontBold);else g.setFont(fontPlain);
				// text colors
				g.setColor(0, 0, 0);
				if(itemType[j]==ITEM_SELECT_IMAGE && itemImage[j]!=null){
					g.drawImage(itemImage[j], left+ileft, top + MENU_ITEM_HEIGHT/2 + (drawedItems+1)*MENU_ITEM_HEIGHT, Graphics.LEFT|Graphics.VCENTER);
					g.drawString(
						itemText[j], left+ileft + itemImage[j].getWidth() +1, top+2 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
				}else g.drawString(
						itemText[j], left+ileft, top+1 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
				break;
			case ITEM_EDIT:
				g.setFont(fontBold);
				// text colors
				g.setColor(255, 255, 255);
				g.fillRect(left+3, top+(drawedItems+1)*MENU_ITEM_HEIGHT+1, width-6, MENU_ITEM_HEIGHT-4);
				// tmpi is the cursor's pixel offset in the text, and editDrawShift (never
				// positive) scrolls the text left so the cursor stays between 10 and width-15.
				// Example: width 120, tmpi 130, shift 0 gives shift -25, so the cursor is drawn
				// 105 px in.
				if (this.edit == j) {
					this.tmpi = fontBold.substringWidth(this.editText, 0, this.editCursor);
					// scroll the text so the cursor stays visible
					if (this.tmpi+this.editDrawShift > width-15) this.editDrawShift = width-15-this.tmpi;
					if (this.tmpi+this.editDrawShift < 10) this.editDrawShift = 10-this.tmpi;
					if (this.editDrawShift > 0) this.editDrawShift = 0;
					// input cursor color
					if (this.itemMaxLen[this.select] > this.editText.length()) g.setColor(0, 191, 0);
					else g.setColor(191, 0, 0);
					g.drawString("|", left+ileft+this.tmpi+this.editDrawShift, top+1 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
					// text colors
					g.setColor(0, 0, 0);
					g.drawString(this.editText, left+ileft+this.editDrawShift, top+1 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
					} else {
						// text colors
						g.setColor(0, 0, 0);
						g.drawString(
						itemText[j], left+ileft, top+1 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
					}
				break;
			case ITEM_CHECK:
			case ITEM_RADIO:
				g.setFont(fontBold);
				// text colors
				g.setColor(0, 0, 0);
				if (itemCheck[j]) {
					// checked box
					g.fillRect(left+5, top+6 + (drawedItems+1)*MENU_ITEM_HEIGHT, 7, 7);
				}
				g.drawString(itemText[j], left+ileft+13, top+1 + (drawedItems+1)*MENU_ITEM_HEIGHT,
						Graphics.LEFT | Graphics.TOP);
				break;
			}
			// turn off item clip
			g.setClip(0, 0, MyCanvas.WIDTH, MyCanvas.HEIGHT);
		}
	}
	
	/**
	 * Handles held keys: navigation when not editing, cancel, backspace and arrows while editing.
	 * Multi-tap characters are not typed here and editTime is not updated. It always returns -1,
	 * and unlike keyPressed, -7 cancels the edit here.
	 */
	public int keyRepeated(int keyChar) {
		if (edit < 0) switch (keyChar) {
			case -1:// up
						if (itemsCount > 0) { if(select--==0) select = itemsCount-1; }
						break;
			case -2:// down
						if (itemsCount > 0) { if(++select==itemsCount) select = 0; }
						break;
		} else switch (keyChar) {
			case -11:
			case -7:
						// edit canceled
						edit = -1;
						break;
			case -8:// backspace
						// With nothing pending, the character before the cursor is removed and the
						// cursor steps back. For example "abc" with the cursor at 2 becomes "ac"
						// with the cursor at 1. At cursor 0 the first character goes. A pending
						// character sits at editCursor, so that one is removed and the cursor
						// stays.
						if (editLast < 0) {
							if (editCursor > 0)	editText = editText.substring(0,editCursor-1)
													+editText.substring(editCursor--,editText.length());
							else editText = (editText.length() > 0
													? editText.substring(1,editText.length()) : "");
						} else editText = editText.substring(0,editCursor)
												+editText.substring(editCursor+1,editText.length());
						editIndex = 0;
						editLast = -1;
						break;
			case -4:// right
						if (++editCursor > editText.length()) editCursor = editText.length();
						editIndex = 0;
						editLast = -1;
						break;
			case -3:// left
						if (--editCursor < 0) editCursor = 0;
						editIndex = 0;
						editLast = -1;
						break;
		}
		return -1;
	}
	
	// returns -1 if nothing happened, -2 if the menu was canceled, otherwise the item id
	public int keyPressed(int keyChar) {
		int r = -1;
		if (edit < 0) switch (keyChar) {
			case -11:
			case -7:
						// menu canceled
						r = -2;
						break;
			case -6:
			case -5:
						// Fire is read from the highlighted row; ITEM_SELECT kinds also record
						// their id for getSelected.
						switch(itemType[select]) {
							case ITEM_SELECT:
							case ITEM_SELECT_IMAGE:
										selected = itemId[select];
										r = itemId[select];
										break;
							case ITEM_CHECK:
										itemCheck[select] = !itemCheck[select];
										r = itemId[select];
										break;
							case ITEM_RADIO:
										// A radio item is only set here, never cleared.
										itemCheck[select] = true;
										r = itemId[select];
										break;
							case ITEM_EDIT:
										// Editing works on a copy in editText; itemText changes
										// only when the edit is confirmed.
										edit = select;
										editDrawShift = 0;
										editText = itemText[select];
										editCursor = editText.length();
										editIndex = 0;
										editIndexLast = 0;
										editLast = -1;
										// offset of the key table for the input mode
										switch (itemGroup[select]) {
											case EDIT_TEXT:  editShift = 11; break;
											case EDIT_NUM:   editShift = 22; break;
											case EDIT_PHONE: editShift = 33; break;
											case EDIT_COORD: editShift = 44; break;
											case EDIT_HEXA:  editShift = 55; break;
									}
								}
						break;
			case -1:// up
						if (itemsCount > 0) { if(select--==0) select = itemsCount-1; }
						break;
			case -2:// down
						if (itemsCount > 0) { if(++select==itemsCount) select = 0; }
						break;
		} else {
			// Same timeout commit as in paint, so whichever runs first commits the pending
			// character.
			if (editLast > -1) {
				if ((int)(System.currentTimeMillis() - editTime) > EDIT_KEY_TIME) {
					editIndex = 0;
					editLast = -1;
					if (editCursor < editText.length()) editCursor++;
				}
			}
			switch (keyChar) {
				case -11:
							// edit canceled
							edit = -1;
							break;
				case -8:// backspace
				// Here -7 deletes like backspace; only -11 cancels while editing.
				case -7:
							if (editLast < 0) {
								if (editCursor > 0)	editText = editText.substring(0,editCursor-1)
														+editText.substring(editCursor--,editText.length());
								else editText = (editText.length() > 0
														? editText.substring(1,editText.length()) : "");
							} else editText = editText.substring(0,editCursor)
													+editText.substring(editCursor+1,editText.length());
							editIndex = 0;
							editLast = -1;
							break;
				// Stores the edited text and reports the item id. Cancel leaves itemText
				// unchanged.
				case -6:
				case -5:
						// edit set
						itemText[select] = editText;
						edit = -1;
						r = itemId[select];// Event
						break;
				case -4:// right
							if (++editCursor > editText.length()) editCursor = editText.length();
							editIndex = 0;
							editLast = -1;
							break;
				case -3:// left
							if (--editCursor < 0) editCursor = 0;
							editIndex = 0;
							editLast = -1;
							break;
				case -2:// end
							editCursor = editText.length();
							break;
				case -1:// home
							editCursor = 0;
							break;
				case 35:
							// '#' uses the key table row of '/'
							keyChar = 47;
							break;
				case 42:
							// '*' toggles lower/upper case in text mode
							if (itemGroup[select] != EDIT_TEXT) break;
							// Toggles between offsets 0 and 11: 11 becomes 22 and wraps to 0, and
							// 0 becomes 11.
							editShift = editShift + 11;
							if (editShift == 22) editShift = 0;
							break;
			}
			tmps = "";
			// A digit key is accepted while there is room, or when it repeats the pending key,
			// which replaces a character instead of adding one. A different key first commits the
			// pending character by stepping past it and restarts the cycle.
			if (keyChar>=47 && keyChar<=57 &&
				(editText.length() < itemMaxLen[select] || (editLast>=0 && editLast==keyChar))) {
				// numbers and symbols
				if (editLast != keyChar) {
					if (editCursor<editText.length() && editLast>=0) editCursor++;
					editIndex = 0;
				}
				// Example: upper case (editShift 11) and key '2' (50) give row 14
				// {"A","B","C","2"}. Repeated presses show A, B, C, 2, then A again. editIndexLast
				// remembers the shown index for the status highlight.
				tmps=EDIT_KEY[editShift+keyChar-47][editIndex];
				editIndexLast = editIndex;
				if (++editIndex >= EDIT_KEY[editShift+keyChar-47].length) editIndex = 0;
			}
			// A repeat overwrites the pending character at the cursor, while a new key inserts.
			// One-character rows, such as every digit row in EDIT_NUM, commit at once by advancing
			// the cursor. Longer rows leave the character pending in editLast.
			if (tmps.compareTo("") != 0) {
				if (editCursor < editText.length()) {
					if (editLast == keyChar) {
						editText = editText.substring(0,editCursor)+tmps
							+editText.substring(editCursor+1,editText.length());
					} else {
						editText = editText.substring(0,editCursor)+tmps
							+editText.substring(editCursor,editText.length());
						if(EDIT_KEY[editShift+keyChar-47].length > 1) editLast = keyChar;
						else { editLast = -1; editCursor++; }
					}
				} else {
					editText = editText.substring(0,editCursor)+tmps;
					if(EDIT_KEY[editShift+keyChar-47].length > 1) editLast = keyChar;
					else { editLast = -1; editCursor++; }
				}
			}
			// Letters and space sent directly by a keyboard are inserted as typed, ignoring the
			// case mode, and clear any multi-tap state.
			if ((itemGroup[select] == Menu.EDIT_TEXT) &&
				(keyChar==32 || (keyChar>=97 && keyChar<=122) || (keyChar>=65 && keyChar<=90)) &&
				// letters and space typed directly
				editText.length() < itemMaxLen[select] ) {
				editLast = -1;
				editIndex = 0;
				editIndexLast = 0;
				if (editCursor < editText.length()) editText = editText.substring(0,editCursor)+(char)keyChar
							+editText.substring(editCursor,editText.length());
				else editText = editText.substring(0,editCursor)+(char)keyChar;
				editCursor++;
			}
		}
		// Every keyPressed restarts the multi-tap timeout, including navigation keys.
		editTime = System.currentTimeMillis();
		return r;
	}
	
	// characters cycled by the keys '/' (47) to '9' (57); 11 rows per input mode
	final static private String[][] EDIT_KEY = {
		{" ","*","#","_"},
		{"+","(",")","0"},
		{".",",","-","/",":",";","1"},
		{"a","b","c","2"},
		{"d","e","f","3"},
		{"g","h","i","4"},
		{"j","k","l","5"},
		{"m","n","o","6"},
		{"p","q","r","s","7"},
		{"t","u","v","8"},
		{"w","x","y","z","9"},
		{" ","*","#","_"},
		{"+","(",")","0"},
		{".",",","-","/",":",";","1"},
		{"A","B","C","2"},
		{"D","E","F","3"},
		{"G","H","I","4"},
		{"J","K","L","5"},
		{"M","N","O","6"},
		{"P","Q","R","S","7"},
		{"T","U","V","8"},
		{"W","X","Y","Z","9"},
		{"."},
		{"0"},
		{"1"},
		{"2"},
		{"3"},
		{"4"},
		{"5"},
		{"6"},
		{"7"},
		{"8"},
		{"9"},
		{"#","*"},
		{"0","+"},
		{"1"},
		{"2"},
		{"3"},
		{"4"},
		{"5"},
		{"6"},
		{"7"},
		{"8"},
		{"9"},
		{".","°","'","\""},
		{"0","+"},
		{"1","-"},
		{"2"},
		{"3","E"},
		{"4"},
		{"5"},
		{"6","N"},
		{"7","S"},
		{"8"},
		{"9","W"},
		{"A","B","C","D","E","F"},
		{"0"},
		{"1","A"},
		{"2","B"},
		{"3","C"},
		{"4","D"},
		{"5","E"},
		{"6","F"},
		{"7"},
		{"8"},
		{"9"},
	};
	
	/**
	 * Monospace fonts. fontBold is also measured for the edit cursor and status box.
	 */
	private static Font fontPlain = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static Font fontBold = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
	
	/**
	 * Must follow fontBold's declaration: static initializers run in order, so fontBold is already
	 * set here.
	 */
	private static int MENU_ITEM_HEIGHT = Menu.fontBold.getHeight()+6;
	private int id;
	private String title;
	private int width;
	private int height;
	private int left;
	private int top;
	
	private int maxPageItems;
	
	/**
	 * Set when the object is built and used for both the box's left edge and the centered title.
	 */
	private int hcenter = MyCanvas.WIDTH/2;
	private int ileft = 4;// common indent
	/**
	 * Scratch fields shared by several methods. findId overwrites i, so callers read its result
	 * right after the call.
	 */
	private int i, j, tmpi;
	private String tmps = "";
	
	private int itemsCount;
	/**
	 * select is the highlighted index, scroll the first visible index, and selected the id of the
	 * last fired select item (-1 if none).
	 */
	private int select, scroll, selected;
	/**
	 * Parallel arrays indexed in position order. itemMaxLen limits only edit items.
	 */
	private int[] itemId, itemPossition, itemType, itemGroup, itemNumber, itemMaxLen;
	private boolean[] itemCheck;
	private String[] itemText;
	private Image[] itemImage;
	
	/**
	 * edit is the index being edited or -1. editLast is the key code of the pending multi-tap
	 * character or -1, editIndex the next index in its EDIT_KEY row, and editShift the row offset
	 * of the current mode.
	 */
	private int edit, editCursor, editDrawShift, editShift, editLast, editIndex, editIndexLast;
	private String editText;
	private long editTime;
	/**
	 * Compared with the elapsed time of the last keyPressed, cast to int.
	 */
	private static final int EDIT_KEY_TIME = 400;// milliseconds
}
