/*
 * Builds and draws a scrolling form screen for a small canvas. The constructor chooses a fixed
 * list of items from the mode number, wrapping prose into text lines and checkbox rows. It then
 * works out which items fit below the header and selects the first item that can take focus. The
 * navigation methods move the selection among fields, buttons and checkbox rows, keeping the
 * topIndex/bottomIndex window and anchorBottom in step, and paint uses anchorBottom to lay items
 * out either downward from the top or backward from the bottom. Row heights are static fields that
 * every constructor resets from the measuring font, so all instances share them.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuScreen {

	
	/**
	 * End colour of the button gradient; paintButton fades each button from white at its top edge
	 * toward this colour at its bottom edge.
	 */
	private static final int GRADIENT_R = 0xbc;
	private static final int GRADIENT_G = 0xd4;
	private static final int GRADIENT_B = 0xf6;
	
	/**
	 * Mode numbers that the constructor's switch recognises; any other mode falls to the default
	 * branch and builds an empty item list.
	 */
	private static final int ABOUT_SCREEN               = 1;
	private static final int CONTACT_LIST_MENU          = 3;
	private static final int ADD_CONTACT                = 4;
	private static final int ADDING_CONTACT             = 8;
	private static final int MY_PROFILE                 = 9;
	private static final int ADD_CHAT_ROOM              = 11;
	private static final int INFO_CONTENTS_SCREEN       = 12;
	private static final int HELP_CONTENTS_SCREEN       = 18;
	private static final int IDR_CONTENTS_SCREEN        = 35;
	private static final int RANKING_CONTENTS_SCREEN    = 36;
	private static final int CREDITS_CONTENTS_SCREEN    = 49;
	private static final int ADVANCED_OPTIONS           = 13;
	private static final int PHONE_VERIFICATION         = 14;
	private static final int LOGIN_STATUS_SCREEN        = 15;
	private static final int CALL_SCREEN                = 17;
	private static final int IM_ACCOUNT_SCREEN          = 22;
	private static final int INVITE_FRIENDS             = 23;
	private static final int REGISTRATION_SCREEN        = 30;
	private static final int SEARCH_CHAT_ROOM           = 34;
	private static final int UPDATE_MOBILE_NUMBER       = 40;
	private static final int PIN_VERIFICATION           = 41;
	private static final int CONNECTION_TYPE_SCREEN     = 42;
	private static final int CONNECTION_TEST_SCREEN     = 43;

	/* Item types */
	private static final int TEXT_FIELD_TYPE        = 0;
	/**
	 * Item kinds that heightAfter and both paint loops switch on; each kind has a fixed height
	 * that must match in both places.
	 */
	private static final int PASSWORD_FIELD_TYPE    = 1;
	private static final int TEXT_TYPE              = 2;
	private static final int GAP_TYPE               = 4;
	private static final int BUTTON_TYPE            = 5;
	private static final int CHECK_TYPE             = 6;
	
	/**
	 * Reassigned by every constructor from the measuring font, so the latest screen built decides
	 * these values for all instances.
	 */
	public static int headerHeight;                  
	public static int buttonHeight;
	/**
	 * Fixed height of a GAP_TYPE spacer in pixels; spacers draw nothing and only push later items
	 * down.
	 */
	public static int gapHeight      = 3;
	public static int lineHeight;                    
	public static int fieldHeight;                   
	public static int rowHeight;
	public static int margin         = 4;
	/**
	 * Computed once per instance from the screen width at construction time; wrapText uses it as
	 * the line width limit, and input fields are 20 pixels narrower.
	 */
	private int width                = ChatCanvas.screenWidth-6;
	private int fieldWidth           = width-20;
	
	/**
	 * MenuItem objects in display order; selectedIndex, topIndex and bottomIndex are positions in
	 * this vector.
	 */
	private Vector items              = new Vector();
	public String title;
	public int mode;
	private int selectedIndex         = 0;
	/**
	 * First item of the visible window; paintFromTop starts drawing here.
	 */
	private int topIndex              = 0;
	/**
	 * Last item of the visible window; paintFromBottom starts drawing here and walks upward.
	 */
	private int bottomIndex           = 0;
	/**
	 * scrollDown and selectNext set this to 1 when the window reaches further down the list, and
	 * scrollUp and selectPrevious reset it to 0.
	 */
	private int anchorBottom          = 0;    //if 1 print items from bottom to top else from top to bottom

	
	/**
	 * detail feeds several modes. It is compared with equals in IM_ACCOUNT_SCREEN and its length
	 * is read in the content modes, so null throws in those modes, while string concatenation in
	 * ADDING_CONTACT turns null into the text "null".
	 */
	public MenuScreen(String title, int mode, String detail) {
		
		this.title = title;
		this.mode = mode;
		
		// Labels, fields, check rows and the header all share one height, the font height plus 2.
		// For example, a 14-pixel font gives 16 for these and 18 for buttons.
		rowHeight = fieldHeight = lineHeight = headerHeight = ChatCanvas.measureGraphics.getFont().getHeight()+2;
		buttonHeight = ChatCanvas.measureGraphics.getFont().getHeight()+4;
		
		switch(this.mode) {
			
			case ABOUT_SCREEN:
				
				// Each wrapText call appends one or more TEXT_TYPE lines, so a long string can
				// take several rows.
				wrapText("Ver: "+ Main.version);
				wrapText("www.chatfans.example");
				wrapText("rama_dev@mail.example");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				wrapText("Didamel 2008 ku rama_dev. Hatur thak's ka ALLAH.SWT, keluarga besar chatfans sadayana, kabeh c8er indonesia kum,sareng.....teu lepat ka....lila_sweet(u'r my inspiration....lila 4ever,beibz...)");	
			break;
			case UPDATE_MOBILE_NUMBER:
				
				wrapText("Ieu nomber HP anjeun. Manga digentos pami aya kahilapan.");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				// addField appends three items (caption, field, gap), so the field sits at the
				// second of those positions.
				addField("Nomber HP", ChatCanvas.mobileNumber);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lajeng"));
			break;
			case IM_ACCOUNT_SCREEN:
				
				// The caption and the field are added separately here so that the optional example
				// line lands between them.
				items.addElement(new MenuItem(false, null, TEXT_TYPE, "Nami Nik"));
				if (detail.equals("MSN"))
					wrapText("(conto: rama_dev@mail.example)");
				items.addElement(new MenuItem(false, null, TEXT_FIELD_TYPE, "Nami Nik"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, TEXT_TYPE, "Kata konci"));
				items.addElement(new MenuItem(false, null, PASSWORD_FIELD_TYPE, "Kata konci"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Simpen"));
				
			break;
			case ADD_CONTACT:	
				
				addField("Nami Nu Nganggo mig33", detail);
				// Appends a checkbox row that starts unchecked; if the text wraps, the row spans
				// several CHECK_TYPE items.
				addWrappedItems("Kirim nomber HP nyalira", false, "Bagikeun nomer HP");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lajeng"));
			break;
			case PHONE_VERIFICATION:
				
				wrapText("Nami Nik sareng Kata Konci anjeun dikrimkeun ka HP anjeun ngangge SMS");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				addField("Nomber HP", ChatCanvas.mobileNumber);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lajeng"));
			break;
			case LOGIN_STATUS_SCREEN:
				
				addField("Nami Nik", null);
				items.addElement(new MenuItem(false, null, TEXT_TYPE, "Kata konci"));
				items.addElement(new MenuItem(false, null, PASSWORD_FIELD_TYPE, "Kata konci"));
				// Each checkbox starts checked only when its stored setting slot holds exactly 1.
				addWrappedItems("Simpen Kata konci", ChatCanvas.loadSettingValue(1) == 1, "Simpen Kata konci");
				addWrappedItems("Tanda supaya teu katingalian", ChatCanvas.loadSettingValue(13) == 1, "Tanda supaya teu katingalian");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lebet"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Daftar"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lepat rincian"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Macem sambungan"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				wrapText("Disambungkeun ka:");
				addWrappedItems("MSN", ChatCanvas.loadSettingValue(4) == 1, "MSN");
				addWrappedItems("Yahoo!", ChatCanvas.loadSettingValue(5) == 1, "Yahoo!");
				addWrappedItems("Google Talk", ChatCanvas.loadSettingValue(3) == 1, "Google Talk");
				addWrappedItems("AIM", ChatCanvas.loadSettingValue(7) == 1, "AIM");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
			
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				addWrappedItems("Tenjokeun Kontak offline", ChatCanvas.loadSettingValue(6) == 1, "Tenjokeun kontak offline");
			
			break;
			case CALL_SCREEN:
				
				addField("Nomber Tujuan", null);
				addField("Nomber mimiti", null);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Sambungkeun Ayeuna"));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Bantosan?"));
			break;
			case PIN_VERIFICATION:
				
				wrapText("Lebetkeun kode otentik na supaya tiasa telpon,kirim SMS,sareng nampi idr gratis");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lebetkeun Kode"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Kirim kode deui"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Emutan deui engkin"));
			break;
			case CONNECTION_TYPE_SCREEN:
				wrapText("Mangga di klik sambungan nu dipilih. Upami kirang yakin,coba TCP heula weh");
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "TCP"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "HTTP"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Manual"));
			break;
			case CONNECTION_TEST_SCREEN:
				// The message text is chosen by comparing Main.connectionMode with Main.tcpMode.
				wrapText("Nyobian sambungan ngangge" + (Main.connectionMode==Main.tcpMode?"TCP":"HTTP") + "Sukses. Mangga pilih");
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Lebet"));
				wrapText("Atanapi");
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Ngadaftarkeun"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				break;
			case ADVANCED_OPTIONS:
				// Both fields are filled in advance from Config, so the current values show up for
				// editing.
				addField("Server", Config.server);
				addField("Port", Config.port);
				
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Disambungkeun"));
			break;
			case ADD_CHAT_ROOM:
				
				addField("Nami Kamar Anyar", null);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Ciptakeun"));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Bantosan?"));
			break;
			
			case REGISTRATION_SCREEN:
				
				addField("Nami Nik", null);
				addField("Kata konci", null);
				items.addElement(new MenuItem(false, null, TEXT_TYPE, "Nomber HP"));
				items.addElement(new MenuItem(false, null, TEXT_TYPE, "(angge Kode Nagara)"));
				items.addElement(new MenuItem(false, null, TEXT_FIELD_TYPE, "Nomber HP"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				addWrappedItems("Abdi satuju kana syarat sareng katangtosan (tingali www.chatfans.example)", true, "TC");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Ajukeun"));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Bantosan?"));
				break;
			
			case SEARCH_CHAT_ROOM:
				
				addField("Nami Kamar", detail);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Milari"));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Bantosan?"));
			break;
			case CONTACT_LIST_MENU:
				wrapText("Macam kontak:");
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "mig33 kolibri"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Nomber HP"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "MSN"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Yahoo!"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Google Talk"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "AIM"));
			
			break;
			
			case INVITE_FRIENDS:
				
				wrapText("Ajak rerencangan anjeun gabung di mig33. Ngkin kenging bonus kredit upami account tos di aktifkeun.");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				addField("Nomber HP", null);
				// The name field is filled in advance from the first entry of Defaults.names.
				addField("Nami anjeun", Defaults.names[0]);
			
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Ngajak rencang"));
						
			break;
			case ADDING_CONTACT:
				
				// detail is joined directly to the fixed text with no separator.
				wrapText(detail+ "Kontak tos ditambih");
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Tampi"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Tolak"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				items.addElement(new MenuItem(false, detail, BUTTON_TYPE, "Ningal Nu Nganggo"));
				items.addElement(new MenuItem(false, null, GAP_TYPE, null));
				// Both checkbox rows embed detail in their text; the first starts checked and the
				// second starts unchecked.
				addWrappedItems("Tambih"+detail+"Ka daftar kontak abdi", true, "Tambih ka daftar kontak");
				addWrappedItems("Kirim nomber HP nyalira ka"+detail, false, "Bagikeun nomer HP");
				
			break;
			case INFO_CONTENTS_SCREEN:
			case RANKING_CONTENTS_SCREEN:
			case HELP_CONTENTS_SCREEN:
			case IDR_CONTENTS_SCREEN:
				
				// one text block per line, empty lines become gaps
				int startIndex = 0;
				// Trace for "ab\n\ncd": the first pass wraps "ab" and moves startIndex to 3; the
				// second finds a newline at 3, which adds a gap; the third finds none, wraps "cd"
				// and breaks. A trailing newline ends the loop without adding a gap, because
				// startIndex then equals the length.
				int endIndex;
				
				// detail must be non-null for these modes, because its length is read
				// directly.
				while(startIndex < detail.length()) {
					
					endIndex = detail.indexOf("\n", startIndex);
					if (endIndex == -1) {
						wrapText(detail.substring(startIndex, detail.length()));
						break;
					} else if (detail.substring(startIndex, endIndex) == null || detail.substring(startIndex, endIndex).length() == 0) {
						items.addElement(new MenuItem(false, null, GAP_TYPE, null));
					} else {
						wrapText(detail.substring(startIndex, endIndex));
					}
					startIndex = endIndex + 1;
				}
				
			break;
			
			case CREDITS_CONTENTS_SCREEN:
				wrapText("Manga jlankeun applikasina. Tos dicobi,da...Hatur thank's ka nu tos ngaDOWNLOAD mig33 rama_dev. DAMAI+CINTA kangge INDONESIA,CHATFANS,URANG SUNDA....sareng,teu hilap ka Neng LILA.");
			break;	
			case MY_PROFILE:
				
				addField("Papan nami", null);
				addField("Nami Nu Nganggo mig33", null);
				addField("Nomber HP", null);
				addField("MSN Username", null);
				addField("Yahoo! ID", null);
				addField("Gtalk Username", null);
				addField("AIM Username", null);
				items.addElement(new MenuItem(false, null, BUTTON_TYPE, "Dianyarkeun"));
			break;
			default:
			break;
		}
		
		// The initial window adds item heights from index 0 until the space below the header runs
		// out.
		topIndex = 0;
		
		int remainingHeight = ChatCanvas.screenHeight - headerHeight;
		int i;
		for (i = 0; i < items.size(); i++) {
			remainingHeight = heightAfter(i, remainingHeight);
			if(remainingHeight < 0)
				break;
		}
		// When the list overflows, bottomIndex is the first item that does not fully fit;
		// otherwise it is the last item. With a 160-pixel screen and a 16-pixel header there are
		// 144 pixels to fill. An empty list leaves bottomIndex at -1.
		bottomIndex = (remainingHeight < 0) ? i : i - 1;
		
		int index = 0;
		
		// Reading screens start with topIndex selected. The two form modes below skip straight to
		// their first button, and every other mode selects the first field or button, never a
		// checkbox row.
		switch(this.mode) {
			case IDR_CONTENTS_SCREEN:
			case RANKING_CONTENTS_SCREEN:
			case ABOUT_SCREEN:
			case INFO_CONTENTS_SCREEN:
			case HELP_CONTENTS_SCREEN:
			case CREDITS_CONTENTS_SCREEN:
				index = topIndex;
			break;
			
			case LOGIN_STATUS_SCREEN:
			
			case UPDATE_MOBILE_NUMBER:
				
				// Both modes contain at least one button, which is what stops this loop.
				while (getItemType(index) != BUTTON_TYPE)
					index++;
			break;
			
			default:
				while (getItemType(index) != BUTTON_TYPE && getItemType(index) != TEXT_FIELD_TYPE && getItemType(index) != PASSWORD_FIELD_TYPE && index < items.size() )
					index++;
			break;
		}
		// setSelectedIndex can push the window down one step if the chosen index lies past
		// bottomIndex.
		setSelectedIndex(index);
		
	}
	
	/**
	 * The field item also carries the caption as its label; setCredentials relies on this to find
	 * fields by getLabel.
	 */
	private void addField(String label, String value) {

		items.addElement(new MenuItem(false, null, TEXT_TYPE, label));
		items.addElement(new MenuItem(false, value, TEXT_FIELD_TYPE, label));
		items.addElement(new MenuItem(false, null, GAP_TYPE, null));
		
	}
	
	/**
	 * Moves the window down one item. The overflow test estimates the list as item count ×
	 * (lineHeight+1), whatever the item kinds. With a 144-pixel area and lineHeight 16, eight
	 * items need 136 and do not scroll, but nine need 153 and do.
	 */
	public void scrollDown() {
		
		synchronized (this) {
			if(bottomIndex > getItemCount()-1)
				return;
			
			int remainingHeight = ChatCanvas.screenHeight - headerHeight;
			remainingHeight -= getItemCount() * (lineHeight+1);	
			
			if(remainingHeight >= 0)
				return;
			
			// At the last item only anchorBottom changes, so painting lines the final item up
			// against the bottom.
			if (bottomIndex != getItemCount()-1) {
				bottomIndex++;
				topIndex++;
			}
			anchorBottom = 1;
		}
	}
	
	/**
	 * Moves the selection to the next field, password field, button, or first line of a checkbox
	 * row; continuation lines of wrapped checkboxes are skipped, so a multi-line row acts as one
	 * stop.
	 */
	public void selectNext() {
		
		synchronized (this) {
			if(getSelectedIndex() >= getItemCount()-1)
				return;
			
			int nextIndex = getSelectedIndex() + 1;
			while(nextIndex <= getItemCount()-1 && 
				  getItemType(nextIndex) != TEXT_FIELD_TYPE && getItemType(nextIndex) != PASSWORD_FIELD_TYPE &&
				  getItemType(nextIndex) != BUTTON_TYPE && (getItemType(nextIndex) != CHECK_TYPE || 
				  getItemType(nextIndex) == CHECK_TYPE && !isFirstLine(nextIndex)))
				nextIndex++;
			
			if(nextIndex > getItemCount()-1) return;
			
			// When the new selection reaches the window's bottom edge, the window is rebuilt
			// backward from the last line of the selected row, so a wrapped checkbox row is fully
			// visible.
			if(nextIndex >= bottomIndex) {
				
				setSelectedIndex(nextIndex);
				if(getItemType(nextIndex) == CHECK_TYPE) 
					while(nextIndex+1 <= getItemCount()-1 && getItemType(nextIndex+1) == CHECK_TYPE 
					      && !isFirstLine(nextIndex+1)) nextIndex++;
				bottomIndex = nextIndex;
				int remainingHeight = ChatCanvas.screenHeight - headerHeight;
				int i;
				// Walks upward adding heights. If room is left after index 0, topIndex becomes 0
				// and painting runs from the top. Otherwise topIndex is the item that overflowed,
				// and painting from the bottom lets that item be clipped by the header.
				for(i = bottomIndex; i >= 0; i--) {
					remainingHeight = heightAfter(i, remainingHeight);
					if (remainingHeight < 0) break;
				}
				if (remainingHeight > 0) {
					topIndex = i + 1;
					anchorBottom = 0;
				} else {
					topIndex = i;
					anchorBottom = 1;
				}
			} else {
				
				// The target is already inside the window, so only the highlight moves.
				setSelectedIndex(nextIndex);
			}
		}
	}
	
	/**
	 * Moves the window up one item, but only when the whole list, measured from index 0, does not
	 * fit on the screen; whenever that holds, painting switches back to top anchoring.
	 */
	public void scrollUp() {
		
		synchronized (this) {
			
			if(topIndex < 0) return;
			
			int remainingHeight = ChatCanvas.screenHeight - headerHeight;
			int i;
			for(i = 0; i < getItemCount(); i++) {
				remainingHeight = heightAfter(i, remainingHeight);
				if (remainingHeight < 0) break;
			}
			if(remainingHeight < 0) {
				
				if(topIndex > 0) {
					bottomIndex--;
					topIndex--;
				}
				anchorBottom = 0;
			}
		}
	}
	
	/**
	 * Moves the selection back, skipping gaps, labels and checkbox continuation lines. It never
	 * lands on index 0: a target at 0 returns without changing anything.
	 */
	public void selectPrevious() {
		
		synchronized (this) {
			
			if (getSelectedIndex() <= 0) {
				
				return;
			}
			
			int prevIndex = getSelectedIndex() - 1;
			while (prevIndex > 0 && (getItemType(prevIndex) == GAP_TYPE || getItemType(prevIndex) == TEXT_TYPE ||
					  getItemType(prevIndex) == CHECK_TYPE && !isFirstLine(prevIndex))) 
				prevIndex--;
			
			if (prevIndex <= 0) return;
			
			setSelectedIndex(prevIndex);
			// Extends upward over the gaps and captions just above the new selection, so the
			// field's caption comes into view with it.
			while((prevIndex-1 >= 0) && 
				((getItemType(prevIndex-1) == GAP_TYPE) || (getItemType(prevIndex-1) == TEXT_TYPE)))
				prevIndex--;
				
			// If that extended top lies above the window, the window is rebuilt forward from it.
			// bottomIndex becomes the first item that overflows, or the item count when everything
			// below fits.
			if (prevIndex <= topIndex) {
				
				topIndex = prevIndex;
				int remainingHeight = ChatCanvas.screenHeight - headerHeight;
				int i;
				for(i = topIndex; i < getItemCount(); i++) {
					remainingHeight = heightAfter(i, remainingHeight);
					if (remainingHeight < 0) break;
				}
				bottomIndex = i;
				anchorBottom = 0;
			}
		}
	}
	
	/**
	 * This returns the height left blank after using 'itemIndex' item height from the 'remainingHeight'
	 * 
	 * @param itemIndex      : index of the entry in the menu list 'items'
	 * @param remainingHeight: the height left blank before using this item
	 * 
	 * @return the height left blank after using this item, 0 for an unknown item type
	 */
	private int heightAfter(int itemIndex, int remainingHeight) {
		
		// Each case subtracts the same amount that the matching paint method returns, so window
		// calculations agree with what is drawn; changing one means changing the other.
		switch (getItemType(itemIndex)) {
			
			case TEXT_FIELD_TYPE:
			case PASSWORD_FIELD_TYPE:
				 return (remainingHeight - (fieldHeight+2));
			case TEXT_TYPE:
				 return (remainingHeight - (lineHeight+1));
			case GAP_TYPE:
				 return (remainingHeight - (gapHeight));
			case BUTTON_TYPE:
				 return (remainingHeight - (buttonHeight + 2));
			case CHECK_TYPE:
				 return (remainingHeight - (rowHeight + 2));
		}
		
		return 0;
	}
	
	/**
	 * Rebuilds every field whose label matches the username or password caption with the given
	 * value. The first empty one is remembered, with the username field taking priority, and is
	 * selected when a button is reached. For example, a login screen given a username but an empty
	 * password ends with the password field selected.
	 */
	public synchronized void setCredentials(String username, String password) {
				
		int firstEmptyIndex = -1;
		
		for (int i = 0; i < getItemCount(); i++) {
			
			if (getItemType(i) == TEXT_FIELD_TYPE || getItemType(i) == PASSWORD_FIELD_TYPE) {
				
				if (getLabel(i).equals("Nami Nik")) {
					
					// The replacement item is created fresh, so only the value, type and label
					// given here carry over.
					items.setElementAt(new MenuItem(false, username, TEXT_FIELD_TYPE, "Nami Nik"), i);
					if (username == null || username.length() == 0)
						firstEmptyIndex = i;
				
				} else if (getLabel(i).equals("Kata konci")) {
										
					items.setElementAt(new MenuItem(false, password, PASSWORD_FIELD_TYPE, "Kata konci"), i);
					if ((password == null || password.length() == 0) && firstEmptyIndex == -1)
						firstEmptyIndex = i;
				}
			
			} else if (getItemType(i) == BUTTON_TYPE) {
				
				// Runs at every button after the fields, but it has an effect only once an empty
				// field has been found.
				if (firstEmptyIndex != -1) setSelectedIndex(firstEmptyIndex);
			}
		}
	}
	
	public synchronized int getItemCount() {
		
		return items.size();
	}
	
	public synchronized int getSelectedIndex() {
		
		return selectedIndex;
	}
	
	/**
	 * The index is not range-checked; outside the vector, Vector.elementAt throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized int getItemType(int index) {
		
		return ((MenuItem)items.elementAt(index)).type;
	}

	public synchronized boolean isFirstLine(int index) {
		
		return ((MenuItem)items.elementAt(index)).firstLine;
	}
	
	public synchronized boolean isChecked(int index) {
		
		return ((MenuItem)items.elementAt(index)).checked;
	}
	
	/**
	 * Every wrapped line of a checkbox row stores its own flag, so this changes only the line at
	 * index; paintCheckItem reads the flag from the first line, where the box is drawn.
	 */
	public synchronized void setChecked(int index, boolean checked) {

		((MenuItem)items.elementAt(index)).checked = checked;
	}

	public synchronized void setValue(int index, String value) {
		
		((MenuItem)items.elementAt(index)).value = value;
	}
	
	public synchronized String getValue(int index) {
		
		return ((MenuItem)items.elementAt(index)).value;
	}
	
	public synchronized String getLabel(int index) {
		
		return ((MenuItem)items.elementAt(index)).label;
	}
	
	/**
	 * Clears the whole screen to white before drawing items. The title bar is drawn after the
	 * items, so anything scrolled under the header is covered.
	 */
	public synchronized void paint(Graphics g) { 
		
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.fillRect(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);
		
		if (mode == CONNECTION_TYPE_SCREEN) {
			// Only the connection-type screen draws an image, centred horizontally and centred
			// vertically in the area below the header, behind the items.
			g.drawRGB(ChatCanvas.loadEmoticonPixels(42),
					  0, ChatCanvas.splashWidth, (ChatCanvas.screenWidth-6)/2 - (ChatCanvas.splashWidth/2) , headerHeight + (ChatCanvas.screenHeight - headerHeight)/2 -  (ChatCanvas.splashHeight/2), ChatCanvas.splashWidth, ChatCanvas.splashHeight , true);
		}
		
		if (anchorBottom == 0) {
			paintFromTop(g);
		} else {
			paintFromBottom(g);
		}
	}
	
	/**
	 * Each paint helper returns the height it used, and y advances by that amount. The loop keeps
	 * going while y is still on screen, so the last item may be cut off at the bottom edge.
	 */
	private void paintFromTop(Graphics g) {
		
		int showingY = headerHeight;
		int showingIndex = topIndex;
		
		while (showingY <= ChatCanvas.screenHeight   &&   showingIndex <= getItemCount()-1) {
			g.setStrokeStyle(Graphics.SOLID);
			
			switch (((MenuItem)items.elementAt(showingIndex)).type) {
				
				case TEXT_FIELD_TYPE:
					showingY += paintInputField(g, ((MenuItem)items.elementAt(showingIndex)).value, showingY, (showingIndex == getSelectedIndex()), false);
				break;
				case PASSWORD_FIELD_TYPE:
					showingY += paintInputField(g, ((MenuItem)items.elementAt(showingIndex)).value, showingY, (showingIndex == getSelectedIndex()), true);
				break;
				case TEXT_TYPE:
					showingY += paintLabel(g, ((MenuItem)items.elementAt(showingIndex)).label, showingY);
				break;
				case GAP_TYPE:
					showingY += gapHeight;
				break;
				case BUTTON_TYPE:
					showingY += paintButton(g, ((MenuItem)items.elementAt(showingIndex)).label, margin + 2, showingY, showingIndex == getSelectedIndex());
				break;
				case CHECK_TYPE:
					showingY += paintCheckItem(g, ((MenuItem)items.elementAt(showingIndex)).label, margin + 2, showingY, (showingIndex == getSelectedIndex()), ((MenuItem)items.elementAt(showingIndex)).firstLine, ((MenuItem)items.elementAt(showingIndex)).checked);
				break;
			}
			showingIndex++;
		}
		
		CameraSupport.drawTitle(g, title, headerHeight, false);

		// The up arrow shows whenever items exist above topIndex, and the down arrow whenever
		// drawing ran past the bottom edge.
		if (topIndex > 0)
			ChatCanvas.drawUpArrow(g, ChatCanvas.screenWidth-8, headerHeight+4);
		if (showingY > ChatCanvas.screenHeight)
			ChatCanvas.drawDownArrow(g, ChatCanvas.screenWidth-8, ChatCanvas.screenHeight-7);
		
	}
	
	private void paintFromBottom(Graphics g) {
		
		// The bottom item starts high enough for a button-height row plus 4 pixels of clearance,
		// and each earlier item is placed above the one after it.
		int showingY = ChatCanvas.screenHeight - buttonHeight - 4;
		int showingIndex = bottomIndex;
		
		// Each item's own height is subtracted while walking backwards from bottomIndex, until the
		// top of the screen or index 0 is passed.
		while (showingY >= 0   &&   showingIndex >= 0) {
			
			switch (((MenuItem)items.elementAt(showingIndex)).type) {
				
				case TEXT_FIELD_TYPE:
					paintInputField(g, ((MenuItem)items.elementAt(showingIndex)).value, showingY, (showingIndex == getSelectedIndex()), false);
				break;
				case PASSWORD_FIELD_TYPE:
					paintInputField(g, ((MenuItem)items.elementAt(showingIndex)).value, showingY, (showingIndex == getSelectedIndex()), true);
				break;
				case TEXT_TYPE:
					paintLabel(g, ((MenuItem)items.elementAt(showingIndex)).label, showingY);
				break;
				case GAP_TYPE:
				// Gaps draw nothing, but heightAfter still makes them take up gapHeight.
				break;
				case BUTTON_TYPE:
					paintButton(g, ((MenuItem)items.elementAt(showingIndex)).label, margin + 2, showingY, showingIndex == getSelectedIndex());
				break;
				case CHECK_TYPE:
					paintCheckItem(g, ((MenuItem)items.elementAt(showingIndex)).label, margin + 2, showingY, (showingIndex == getSelectedIndex()), ((MenuItem)items.elementAt(showingIndex)).firstLine, ((MenuItem)items.elementAt(showingIndex)).checked);
				break;
			}
			// The next item up ends where this one begins.
			if (--showingIndex >= 0)
				showingY = heightAfter(showingIndex, showingY);
		}
		
		CameraSupport.drawTitle(g, title, headerHeight, false);

		// The arrows appear only when drawing ran above the top of the screen, meaning items were
		// cut off; the down arrow also needs bottomIndex to be short of the last item.
		if (showingY < 0) {
			if (topIndex >= 0)
				ChatCanvas.drawUpArrow(g, ChatCanvas.screenWidth-8, headerHeight+4);
			if (bottomIndex != getItemCount()-1)
				ChatCanvas.drawDownArrow(g, ChatCanvas.screenWidth-8, ChatCanvas.screenHeight-7);
		}
	}
	
	/**
	 * The box image is drawn only on a row's first line; the image index comes from the highlight
	 * and checked flags. The text is indented by the 12-pixel icon width plus the margin, so
	 * continuation lines line up with the first line's text.
	 */
	private int paintCheckItem(Graphics g, String label, int leftMargin /*x*/, int y, boolean highlighted, boolean drawCheckBox, boolean checked) {
		
		g.setColor(0);
		if(drawCheckBox) {
			if(highlighted)
				g.drawRGB(ChatCanvas.loadEmoticonPixels(checked?3:2), 0, 12, leftMargin , y  + 2, 12, 12, true);
			else
				g.drawRGB(ChatCanvas.loadEmoticonPixels(checked?1:0), 0, 12, leftMargin , y  + 2, 12, 12, true);
		}
		// The text is centred vertically within rowHeight, whatever the actual font height is.
		g.drawString (label, leftMargin + margin + 12, y + rowHeight/2 - ChatCanvas.getFontLineHeight(g)/2 , Graphics.LEFT | Graphics.TOP);
		
		return (rowHeight + 2);
	}
	
	private int paintLabel(Graphics g, String label, int showingY) {
		
		g.setColor(0);
		g.drawString(label, margin, showingY + lineHeight/2 - ChatCanvas.getFontLineHeight(g)/2, Graphics.LEFT | Graphics.TOP);
		return (lineHeight + 1);
	}
	
	/**
	 * Password values are masked with one asterisk per character, then cut to fit fieldWidth-6. A
	 * null or empty value draws just the box, and the outline is added only when the field is
	 * highlighted.
	 */
	private int paintInputField(Graphics g, String value, int y, boolean highlighted, boolean secured) {
		
		CameraSupport.fillBox(g, margin, margin + fieldWidth, y, y + fieldHeight);
		if (highlighted)
			CameraSupport.drawBox(g, margin, margin + fieldWidth, y, y + fieldHeight);
		if (value != null && value.length() > 0) {
			if (secured) {
				StringBuffer masked = new StringBuffer();
				for(int i = 0; i < value.length(); i++) {
					masked.append('*');
				}
				value = masked.toString();
			}
			g.setColor(0);
			g.drawString(ChatCanvas.truncateText(value, fieldWidth-6, g), margin+4, y+fieldHeight/2 - ChatCanvas.getFontLineHeight(g)/2, Graphics.LEFT | Graphics.TOP);
		}
		
		return (fieldHeight + 2);
	}
	
	/**
	 * The button width follows the label: its text width plus 10 pixels. The gradient is drawn one
	 * line per pixel row between the border rows.
	 */
	private int paintButton(Graphics g, String label, int leftMargin /*x*/, int y, boolean highlighted) {
		
		int rightMargin = leftMargin + g.getFont().stringWidth(label) + 10;
		int bottomMargin = y + buttonHeight;
		CameraSupport.fillBox(g, leftMargin, rightMargin, y, bottomMargin);
		
		for (int i = y+1; i <= bottomMargin-1; i++) {
			
			int[] gradientColors = ContactListView.gradientColors(255, 255, 255, GRADIENT_R, GRADIENT_G, GRADIENT_B, i, y+1, bottomMargin-1);
			g.setColor(gradientColors[0], gradientColors[1], gradientColors[2]);
			g.drawLine(leftMargin+1 , i, rightMargin-1, i);
		}
		
		if (highlighted)
			CameraSupport.drawBox(g, leftMargin, rightMargin, y, bottomMargin);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		g.setColor(0);
		// Centres the label vertically. With buttonHeight 18 and a 14-pixel font, the text starts
		// 2 pixels below y.
		g.drawString(label, leftMargin + 6, y + (bottomMargin - y - ChatCanvas.getFontLineHeight(g))/2 , Graphics.LEFT | Graphics.TOP);
		
		return (buttonHeight + 2);
	}
	
	/**
	 * Shifts the window by just one step, without checking heights. selectNext and selectPrevious
	 * recompute the window afterwards when a real scroll is needed.
	 */
	public synchronized void setSelectedIndex(int index) {
		
		if (index > bottomIndex) {
			topIndex++;
			bottomIndex = index;
		} else if (index < topIndex) {
			topIndex = index;
			bottomIndex--;
		}
		selectedIndex = index;
	}
	
	/**
	 * Greedy word wrap: words split on single spaces are packed into lines no wider than width,
	 * and each line becomes a TEXT_TYPE item. A word wider than the limit goes on a line of its
	 * own and is not broken. An empty string adds nothing.
	 */
	public synchronized void wrapText(String originalText) {
		
		int index = 0;
		int textCount = 0; 
		int startIndex = 0;
		String text = "";
		String aLine = "";
		
		// count the words separated by spaces
		if (originalText.length() >0)
			do {
				textCount++;
				index = originalText.indexOf(" ", index);
			} while (++index > 0);
		
		for (int i = 0; i < textCount; i++) {
			
			if (i < textCount - 1 ) {
				
				// Every word except the last ends at the next space, and startIndex jumps past
				// that space.
				text = originalText.substring(startIndex, originalText.indexOf(" ", startIndex));
				startIndex = originalText.indexOf(" ", startIndex) + 1; 
			
			} else { 
				text = originalText.substring(startIndex, originalText.length());
			}
			
			if (aLine.length() > 0 && ChatCanvas.measureGraphics.getFont().stringWidth(aLine + " " + text) <= (width)) 
				aLine += " " + text; 
			else if(aLine.length() == 0 && ChatCanvas.measureGraphics.getFont().stringWidth(text) <= (width))
				aLine += text; 
			else {
				
				items.addElement(new MenuItem(false, null, TEXT_TYPE, aLine));
				aLine = text; 
			}
			
			// The line still being built is flushed after the last word, so the final partial line
			// is never lost.
			if(i+1 == textCount) {
				
				items.addElement(new MenuItem(false, null, TEXT_TYPE, aLine));
			}
		}
	}
	
	/**
	 * Same wrapping as wrapText, but the line limit is narrower by 19 pixels plus the margin to
	 * leave room for the checkbox icon. Every line gets the same label and checked flag, and only
	 * the first is marked firstLine, so navigation and box drawing treat the row as one control.
	 */
	public synchronized void addWrappedItems(String originalText, boolean checked, String label) { 
		
		int index = 0;
		int textCount = 0; 
		int startIndex = 0;
		String text = "";
		String aLine = "";
		boolean firstWrappedLine = true;
		
		// count the words separated by spaces
		if (originalText.length() >0)
			do {
				textCount++;
				index = originalText.indexOf(" ", index);
			} while (++index > 0);
		
		for (int i = 0; i < textCount; i++) {
			
			if (i < textCount - 1) {
				
				text = originalText.substring(startIndex, originalText.indexOf(" ", startIndex));
				startIndex = originalText.indexOf(" ", startIndex) + 1; 
			
			} else { 
				text = originalText.substring(startIndex, originalText.length());
			}
			
			if (aLine.length() > 0 && ChatCanvas.measureGraphics.getFont().stringWidth(aLine + " " + text) <= (width - 19 - margin)) 
				aLine += " " + text;
			else if(aLine.length() == 0 && ChatCanvas.measureGraphics.getFont().stringWidth(text) <= (width - 19 - margin))
				aLine += text;
			else {
				
				items.addElement(new MenuItem(firstWrappedLine, checked, label, CHECK_TYPE, aLine));
				// Once any line has been emitted, the remaining lines are continuation lines.
				firstWrappedLine = false;
				aLine = text;
			}
			
			if(i+1 == textCount) {
				
				items.addElement(new MenuItem(firstWrappedLine, checked, label, CHECK_TYPE, aLine));
				firstWrappedLine = false;
			}
		}
	}
}
