/*
 * Paints every screen of a MIDP chat client, turns soft-key commands and key presses into network
 * requests and screen changes, and keeps user settings in RMS record stores. currentScreen picks
 * the full-screen view and the keys offered with it, while mode, when above zero, lays a popup
 * menu over it that getActiveMenu resolves. Most actions set pendingAction, open the waiting popup
 * (mode 23) and call the Defaults connection, and the Next and Back handlers later branch on
 * pendingAction to decide what follows. A thread started by the constructor builds the screens
 * after the first splash paint, then handles camera calibration, cache clearing and title-bar
 * blinking when a flag is set and it is notified. paint rebuilds the soft keys on each pass, so a
 * state change only needs a repaint to update them.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ChatCanvas extends Canvas implements CommandListener, Runnable {
  /**
   * Queue of incoming contact requests, each a String array. The handlers read firstElement:
   * element 0 goes to acceptContact or to command 414, and element 1 is opened as a page. paint
   * opens the request form (screen 8) whenever the queue is non-empty and the list or a chat is
   * showing.
   */
  public Vector pendingMessages = new Vector();
  private Main main;
  public ContactListView contactListView = null;
  public ContactListModel contactListModel = null;
  /**
   * Camera capture in progress on screen 45; created from the photo-source popup and set to null
   * when screen 45 is closed.
   */
  private CameraCapture cameraCapture = null;
  /**
   * Network connection, created and started in initScreens. Every request method in this class
   * goes through it, so none of them may run before the splash phase has finished.
   */
  private Defaults connection = null;
  /**
   * Page loader for screens 44, 46 and 48. showPage and the file-offer OK handler replace it, and
   * closing those screens sets it to null, which the camera and picker close handlers later test
   * to decide whether to return to a page.
   */
  private PhotoSender photoSender = null;
  /**
   * Image browser for screen 47, created by the "Ti HP" photo-source item and dropped when that
   * screen is closed.
   */
  private ImagePicker imagePicker = null;
  /**
   * Form shown as the live camera view; initScreens adds the capture and close commands to it and
   * makes this canvas its listener.
   */
  public Form cameraForm = new Form("Kamera");
  /**
   * 1 shows emoticons and 0 hides them; read from setting 11 in initScreens, then flipped and
   * saved by the settings item.
   */
  public static int emoticonsEnabled = 1;
  public MenuScreen chatForm = null;
  public MenuScreen infoForm = null;
  public RoomList roomList = null;
  public ContactEntry groupEntry;
  public ContactEntry contactEntry;
  /**
   * Rooms listed by buildRoomMenu; each ChatRoom gives its name in string field 1 and the two
   * numbers shown as "(field 4/field 3)". The list is cleared before a fresh room request.
   */
  public Vector chatRooms = new Vector();
  /**
   * Stack of pending file offers, newest last; paint shows the newest and the OK and No keys pop
   * it.
   */
  private Vector fileOffers = new Vector();
  /**
   * Number of requestRepaint calls not yet matched by releaseRepaint; blinking continues while it
   * is above zero.
   */
  public int repaintRequestCount = 0;
  /**
   * Image counters shown in the page-loading status while photoState is 2, together with
   * photoIndex below.
   */
  public static int photoTotal = 0;
  public static int photoIndex = 0;
  /**
   * Set while blinking is wanted; run toggles cursorVisible and repaints the title bar every 750
   * ms as long as it stays true.
   */
  public static boolean repaintRequested = false;
  /**
   * True until run has finished initScreens; while it is true, paint draws only the splash and
   * wakes the thread.
   */
  public static boolean loadingSplash = true;
  /**
   * Set when the camera test starts; run then probes one resolution per pass using cameraStep,
   * where steps 1 to 8 are resolution ids and 9 ends the test.
   */
  public static boolean cameraPending = false;
  /**
   * Set by the cache item in settings; run resets RoomList, clears the flag, hides the waiting
   * popup and returns to the settings popup.
   */
  public static boolean clearCacheRequested = false;
  public static int startupState = 1;
  public static int cameraStep = 1;
  /**
   * Selected IM network code, 85 to 88. getImTypeName, the setup screen, connectStep and
   * connectNext all read it, and connectNext walks the codes in ascending order.
   */
  public int imType = 1;
  public static String startNumber;
  public static String mobileNumber = null;
  /**
   * Whether the account is activated; when false, the call and SMS items show a notice instead,
   * and connectStep sends the user to screen 41.
   */
  public static boolean accountEnabled;
  /**
   * Per-network chat availability, checked when the "Chat" choice popup is built: a network's item
   * appears only when its flag is set and the contact has a name and a status other than 99 on it.
   */
  public static boolean msnChatEnabled = false;
  public static boolean yahooChatEnabled = false;
  public static boolean aimChatEnabled = false;
  public static boolean gtalkChatEnabled = false;
  /**
   * Per-network connected flags: they enable the "Remove IM" item, supply the first-time defaults
   * of settings 3, 4, 5 and 7, and let connectStep skip the setup screen for networks already
   * connected.
   */
  public static boolean msnEnabled = false;
  public static boolean yahooEnabled = false;
  public static boolean aimEnabled = false;
  public static boolean gtalkEnabled = false;
  /**
   * Passed with each network connect request and updated from the offline-contacts checkbox on
   * setup forms.
   */
  public static boolean offlineContacts = false;
  /**
   * Page number for room list requests: buildRoomMenu resets it to 1 and the paging items
   * pre-increment or pre-decrement it before requesting, so "next" from page 1 asks for page 2.
   */
  public static int roomPage = 1;
  public static String phoneModel = null;
  /**
   * When 1, captureSnapshot sets a fixed preview size before starting the camera.
   */
  public static int cameraDisplayMode = 0;
  /**
   * Post-login notice: with warningType 1 the text is shown as a popup, otherwise pendingUrl is
   * opened as a page. The Next handler for action 14 clears warningText.
   */
  public static String warningText = null;
  public static byte warningType = 1;
  /**
   * Alert queued for the next paint: alertType 1 shows it as an info popup, and any other type
   * treats the text as an address and opens it on screen 48. paint clears it after use.
   */
  public static String pendingAlert = null;
  public static byte alertType = 1;
  public static String extraText = null;
  public static String extraText2 = null;
  public static boolean extraFlag = false;
  private String roomSearch;
  public int connectState = 0;
  /**
   * True while a page is in a selection phase; Select then goes to photoSender.confirmSelection,
   * and the page screens offer Select and Back instead of Menu and Close.
   */
  public static boolean sendInProgress = false;
  /**
   * Result of the last photoSender.paintStatus call; the page menu (mode 38) offers its "Lajeng"
   * item only while this is true.
   */
  private static boolean linkSelected = false;
  /**
   * Page-loading state stepped by paint: 0 loading, 1 data ready to draw, 2 counting embedded
   * images, 3 finished, at which point photoSender.finish is called on each paint.
   */
  public static int photoState = 0;
  /**
   * Extra RoomMember entries appended to popups: the room popup uses roomListMenuEntries and the
   * chat popup uses the vector matching the contact's kind or IM type. Each entry adds its label,
   * id and value, and an entry with a value opens a page when chosen.
   */
  public static Vector roomChatMenuEntries = new Vector();
  public static Vector roomListMenuEntries = new Vector();
  public static Vector ownChatMenuEntries = new Vector();
  public static Vector msnChatMenuEntries = new Vector();
  public static Vector yahooChatMenuEntries = new Vector();
  public static Vector aimChatMenuEntries = new Vector();
  public static Vector gtalkChatMenuEntries = new Vector();
  public static Vector membersUnused = new Vector();
  /**
   * Pixel cache keyed by Integer: keys 0 to 41 hold 12x12 emoticon tiles and key 42 holds the
   * splash or background image.
   */
  public static Hashtable emoticonCache = new Hashtable();
  /**
   * Flipped by run every 750 ms while repaintRequested is set.
   */
  public boolean cursorVisible = false;
  private Thread thread;
  /**
   * Popup selector: 0 means no popup, and any other value names the popup that getActiveMenu
   * returns. Back and Select branch on it before anything else.
   */
  private int mode = 0;
  /**
   * Tells Next and Back what the current input box or popup is for. showInputPrompt sets it, and
   * several handlers reuse values such as 7 (send a chat message), 14 (resume login after a
   * notice) and 44 (pick a nick from a member list).
   */
  public static int pendingAction = 0;
  private TextBox inputBox;
  public Display display;
  /**
   * Holds the first answer of a two-step input, such as the SMS text while the number is asked,
   * the phone number while the name is asked, or the user name being added.
   */
  public static String draftText = "";
  /**
   * Destination used with draftText by the call-back action 29.
   */
  public static String savedTargetNumber = "";
  /**
   * Carries a yes/no across steps: the share-number choice when adding a user, the add-to-contacts
   * choice when accepting a request, and, on account notices, a marker that the user came from the
   * contact list rather than the login flow.
   */
  private static boolean pendingChoice = false;
  /**
   * Share-number choice read from the contact request form and passed to acceptContact.
   */
  private static boolean pendingShareNumber = false;
  /**
   * Full-screen view id that paint, commandAction and keyPressed branch on; for example 10 is the
   * contact list, 6 an open chat, 15 the login form and 48 a page.
   */
  public static int currentScreen;
  public static String emptyText = "";
  /**
   * Collects IM login fields (ids 15 to 26) before sendImDetails. While it is null, the add/edit
   * item fetches the details with request 905 instead of opening the setup form.
   */
  public ChatRoom imDetails = null;
  /**
   * Set when the user picks the custom connection row; it switches screen 42's title and with it
   * that screen's Back and Exit keys.
   */
  public static boolean customConnection = false;
  /**
   * Cached page addresses; when one is null its menu item asks the server first, otherwise the
   * cached page opens directly.
   */
  public static String scrapbookUrl = null;
  public static String pendingUrl = null;
  public static String accountUrl = null;
  public static String communityUrl = null;
  public static String profileUrl = null;
  public static String scrapbookPhotoUrl = null;
  public static String messageUrl = null;
  public static int spareInt = 0;
  /**
   * Temporary holder for the emoticon sheet while one tile is copied out of it.
   */
  public static Image emoticonImage = null;
  private static int[] emoticonPixels;
  /**
   * Store handle shared by the settings, background, snapshot, server and recent-room methods;
   * each opens it, uses it and closes it in a finally block.
   */
  public static RecordStore recordStore = null;
  /**
   * Draft text assembled by the emoticon insert command before it is written back to the input
   * box.
   */
  public static String inputBuffer = null;
  /**
   * Colour saved and restored by the arrow drawing helpers.
   */
  public static int savedColor = 0x00000000;
  /**
   * Size of the image cached under key 42, used to centre the splash.
   */
  public static int splashWidth = 0;
  public static int splashHeight = 0;
  /**
   * Contact used by the current chat-menu or send action; taken from contactListView and cleared
   * after most uses.
   */
  private static ActiveContact activeContact = null;
  private static ContactEntry pendingEntry = null;
  private static String[] selectedLink = null;
  /**
   * First queued request, kept while its accept request is sent.
   */
  private static String[] acceptedInfo = null;
  private static RecordEnumeration recordEnum = null;
  /**
   * Scratch values for form submission: reset at the start of each validation pass, filled per row
   * label, then read by the screen-specific request.
   */
  private static boolean formValid = true;
  private static boolean shareNumber = false;
  private static String imLogin = null;
  private static String imPassword = null;
  private static String phoneNumber = null;
  private static String targetNumber = null;
  private static String startNumberInput = null;
  private static String roomName = null;
  private static String userName = null;
  private static String contactName = null;
  private static String msnUsername = null;
  private static String aimUsername = null;
  private static String yahooId = null;
  private static String gtalkUsername = null;
  private static String serverName = null;
  private static String portNumber = null;
  private static String fieldName = null;
  private static String fieldValue = null;
  private static boolean fieldHasValue = false;
  /**
   * Soft-key commands created in initScreens; paint removes and re-adds them on each pass, and
   * commandAction tells them apart by identity.
   */
  private Command closeCommand;
  private Command menuCommand;
  private Command writeCommand;
  private Command backCommand;
  private Command selectCommand;
  private Command nextCommand;
  private Command sendCommand;
  private Command editCommand;
  private Command doneCommand;
  private Command exitCommand;
  /**
   * Command that FIRE triggers; paint and showInputPrompt keep it matched to the primary soft key.
   */
  private Command currentCommand;
  private Command blockCommand;
  private Command captureCommand;
  /**
   * A one-space command that fills a soft-key slot and does nothing when pressed.
   */
  private Command blankCommand;
  private Command okCommand;
  private Command noCommand;
  private Command insertCommand;
  private Command insertEmoticonCommand;
  private Command insertNickCommand;
  /**
   * Popups built once in buildMainMenus and returned by getActiveMenu for modes 1, 2, 3, 10 and
   * 39. groupPickerMenu (mode 8) is rebuilt per use, and activeMenu holds any popup without a
   * fixed mode.
   */
  public MenuScreen2 mainMenu;
  public MenuScreen2 groupRowMenu;
  public MenuScreen2 settingsMenu;
  public MenuScreen2 groupPickerMenu;
  public MenuScreen2 roomsRowMenu;
  public MenuScreen2 messagesRowMenu;
  public MenuScreen2 confirmMenu;
  public MenuScreen2 activeMenu;
  /**
   * Popups for modes 23, 21 and 20 respectively; each is replaced whenever a new one is shown.
   */
  public MenuScreen2 waitingMenu = null;
  public MenuScreen2 errorMenu = null;
  public MenuScreen2 warningMenu = null;
  public static String amountLabel = "Amount (AUD$)";
  /**
   * Graphics of a 1x1 off-screen image, used only to measure fonts before any paint has happened.
   */
  public static Graphics measureGraphics = Image.createImage(1, 1).getGraphics();
  public static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static final Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static final Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  /**
   * Height of one line of the small font, as computed by getFontLineHeight.
   */
  public int fontLineHeight = 0;
  public static int screenHeight;
  public static int screenWidth;
  /**
   * Title bar height; paint draws each screen's frame below it and centres popups in
   * contentHeight.
   */
  public static int titleBarHeight;
  public static int contentHeight;
  /**
   * Vertical advance used for text lines.
   */
  public static int lineSpacing = 0;
  /**
   * Emoticon size, overwritten in the constructor from setting 12, whose stored default is also
   * 12.
   */
  public static int emoticonSizeValue = 12;

  /**
   * Keeps the midlet, starts the background thread, and measures the screen and the small font.
   * The thread may already be waiting on this object while the constructor continues; it only
   * leaves that wait once paint draws the first splash frame or 10 seconds pass.
   */
  public ChatCanvas(Main m) {
    main = m;
    thread = new Thread(this);
    thread.start();
    // Display of the owning midlet; every switch between the canvas, input boxes and the camera
    // form goes through it.
    display = Display.getDisplay(main);
    screenWidth = this.getWidth();
    screenHeight = this.getHeight();
    measureGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    fontLineHeight = getFontLineHeight(measureGraphics);
    // Example: a small font with baseline 11 gives a 15-pixel title bar, and on a 220-pixel-high
    // screen a 205-pixel content area.
    titleBarHeight = fontLineHeight + 4;
    contentHeight = screenHeight - titleBarHeight;
    // Fonts that report a height of 5 or less fall back to their baseline plus 3 pixels.
    if (measureGraphics.getFont().getHeight() > 5) {
      lineSpacing = measureGraphics.getFont().getHeight();
    } else {
      lineSpacing = measureGraphics.getFont().getBaselinePosition() + 3;
    }

    // The "Emoticon Size" store is created with value 12 the first time this runs.
    emoticonSizeValue = loadSettingValue(12);
    // Fills cache key 42 here, before the first paint draws it as the splash.
    loadBackgroundImage();
  }

  /**
   * Uses the font baseline as the line height, and only when the baseline is 4 or less the full
   * font height. Example: baseline 11 and height 14 give 11.
   */
  public static int getFontLineHeight(Graphics currentGraphics) {
    return currentGraphics.getFont().getBaselinePosition() <= 4 ? currentGraphics.getFont().getHeight() :
            currentGraphics.getFont().getBaselinePosition();
  }

  /**
   * Decodes the stored background image, or the bundled /k.png when none is stored, and caches its
   * ARGB pixels under key 42 along with its width and height. Exceptions are swallowed; the cache
   * entry is replaced only after the pixels have been read.
   */
  public static void loadBackgroundImage() {
    Image image = null;
    byte[] imageData = null;

    try {
      // Bytes come from the "Background" store written by saveBackgroundBytes; null means none are
      // stored.
      imageData = loadBackgroundBytes();

      if (imageData != null) {
        image = Image.createImage(imageData, 0, imageData.length);
      } else {
        image = Image.createImage("/k.png");
      }

      splashWidth = image.getWidth();
      splashHeight = image.getHeight();
      // One int per pixel, so a 100x80 image needs 8000 entries.
      int[] pixelData = new int[splashWidth * splashHeight];
      image.getRGB(pixelData, 0, splashWidth, 0, 0, splashWidth, splashHeight);
      emoticonCache.remove(new Integer(42));
      emoticonCache.put(new Integer(42), pixelData);
    } catch (Exception imgException) {
    }
  }

  /**
   * Returns cached ARGB pixels for indexes 0 to 42 and null outside that range. Index 42 is only
   * read from the cache, while the others are cut from the 12x12 tile sheet /j.png the first time
   * they are asked for and kept afterwards.
   */
  public static int[] loadEmoticonPixels(int emoticonIndex) {
    if (emoticonIndex < 0 || emoticonIndex > 42) {
      return null;
    }

    if (emoticonIndex != 42 && emoticonCache.get(new Integer(emoticonIndex)) == null) {
      emoticonImage = null;

      try {
        emoticonImage = Image.createImage("/j.png");
      } catch (Exception imgLoadError) {
      }

      // A new array for each tile, because the cache keeps this reference.
      emoticonPixels = new int[144];
      // Tiles are laid out four per column: index/4 picks the column and index%4 the row. Example:
      // index 6 copies the tile at x 12, y 24.
      emoticonImage.getRGB(emoticonPixels, 0, 12, (emoticonIndex / 4) * 12, (emoticonIndex % 4) * 12, 12, 12);
      emoticonCache.put(new Integer(emoticonIndex), emoticonPixels);
      // Only the pixels are kept; the sheet is dropped after each tile.
      emoticonImage = null;
    }

    return (int[]) emoticonCache.get(new Integer(emoticonIndex));
  }

  /**
   * Counts callers that want blinking. Only the first request sets the flag and notifies run,
   * which then blinks until every request is released.
   */
  public void requestRepaint() {
    synchronized (this) {
      repaintRequestCount++;

      if (!repaintRequested) {
        repaintRequested = true;

        try {
          this.notify();
        } catch (Exception notifyErr) {
        }
      }
    }
  }

  /**
   * Undoes one requestRepaint; at zero or below the flag is cleared and run stops blinking on its
   * next pass.
   */
  public void releaseRepaint() {
    synchronized (this) {
      repaintRequestCount--;

      if (repaintRequestCount <= 0) {
        repaintRequested = false;
      }
    }
  }

  /**
   * Drops all outstanding requests at once and stops blinking.
   */
  public void resetRepaint() {
    synchronized (this) {
      repaintRequestCount = 0;
      repaintRequested = false;
    }
  }

  /**
   * Passes the received bytes from startPos to endPos to the active page loader; they are
   * discarded when no page is loading.
   */
  public void handleIncomingData(byte[] dataBuffer, int startPos, int endPos) {
    if (photoSender != null) {
      photoSender.receiveData(dataBuffer, startPos, endPos);
    }
  }

  public void setMode(int newMode) {
    mode = newMode;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Starts loading a page on screen screenId: the loading state is reset, any popup closed, a
   * fresh PhotoSender created, page request 998 sent with the optional body, and the loader
   * started. Requires initScreens to have created the connection.
   */
  public void showPage(String url, String body, int screenId) {
    photoState = 0;
    photoSender = new PhotoSender(this, connection);
    // The encoded address is kept statically on PhotoSender, shared with the loader just created.
    PhotoSender.encodedUrl = CameraSupport.encodeUrl(url);
    currentScreen = screenId;
    mode = 0;
    connection.openPage((short) 998, url, body);
    photoSender.startSend();
    this.repaint();
  }

  /**
   * Maps imType 85 to 88 to its display name; any other value gives null.
   */
  public String getImTypeName() {
    if (imType == 85) {
      return "MSN";
    } else if (imType == 86) {
      return "Yahoo!";
    } else if (imType == 87) {
      return "Google Talk";
    } else if (imType == 88) {
      return "AIM";
    }

    return null;
  }

  /**
   * Runs once on the background thread after the splash has been drawn. The contact list is built
   * before the connection that is given it, the commands before buildMainMenus and the camera form
   * use them, and the first screen is chosen last: 15 when credentials are stored, otherwise 49.
   */
  private void initScreens() {
    contactListModel = new ContactListModel(this);
    contactListView = new ContactListView(this, contactListModel);
    sendCommand = new Command("Kirim", Command.OK, 1);
    menuCommand = new Command("Menu", Command.OK, 1);
    selectCommand = new Command("Pilih", Command.OK, 1);
    editCommand = new Command("Edit", Command.OK, 1);
    nextCommand = new Command("Lajeng", Command.OK, 1);
    doneCommand = new Command("Parantos", Command.OK, 1);
    blockCommand = new Command("Teu di blok", Command.OK, 1);
    blankCommand = new Command(" ", Command.OK, 1);
    captureCommand = new Command("Candak Gambar", Command.OK, 1);
    writeCommand = new Command("Nyerat", Command.BACK, 1);
    closeCommand = new Command("Tutup", Command.BACK, 1);
    backCommand = new Command("Mulih", Command.BACK, 1);
    exitCommand = new Command("Kaluar", Command.BACK, 1);
    okCommand = new Command("Ok", Command.OK, 1);
    noCommand = new Command("No", Command.BACK, 1);
    insertCommand = new Command("Lebetkeun", Command.OK, 1);
    insertEmoticonCommand = new Command("Lebetkeun Emoticon", Command.OK, 1);
    insertNickCommand = new Command("Lebetkeun Nami Nik", Command.OK, 1);
    this.setCommandListener(this);
    buildMainMenus();
    cameraForm.addCommand(captureCommand);
    cameraForm.addCommand(closeCommand);
    cameraForm.setCommandListener(this);
    connection = new Defaults(this, this.main, contactListModel, contactListView);
    connection.start();
    emoticonsEnabled = loadSettingValue(11);

    if (Defaults.hasCredentials()) {
      chatForm = new MenuScreen("mig33 kolibri", 15, null);
      // The stored password is passed only when setting 1 is non-zero; paint's rebuild of screen
      // 15 instead requires it to be exactly 1.
      chatForm.setCredentials(Defaults.credentials[0],
              loadSettingValue(1) == 0 ? null : Defaults.credentials[1]);
      currentScreen = 15;
    } else {
      infoForm = new MenuScreen("mig33 kolibri", 49, null);
      currentScreen = 49;
    }

    // The emoticon grid is created last, after the first screen has been chosen.
    roomList = new RoomList(this);
  }

  /**
   * Builds the four row menus and the settings menu. Item positions matter: the handlers relabel
   * item 0 of the row menus and update settings items 0, 1, 3 and 4 by index, so inserting an item
   * shifts those targets.
   */
  public void buildMainMenus() {
    mainMenu = new MenuScreen2(this, 1, "Menu", 0);
    mainMenu.addItem(-1, "Chat", (byte) 1, null, -1);
    mainMenu.addItem(-1, null, (byte) 1, null, -1);
    mainMenu.addItem(-1, "Angge Panggilan", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Ngajak Rencang", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Scrapbook sim kuring", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Atur Kasumpingan", (byte) 1, null, -1);
    mainMenu.addItem(-1, null, (byte) 1, null, -1);
    mainMenu.addItem(-1, "Ningal Profil", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Ningal Rincian", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Komunitas mig33", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Tambih Kontak", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Tambih Group", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Hapus Kontak", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Ngalih ka Group", (byte) 1, null, -1);
    mainMenu.addItem(-1, null, (byte) 1, null, -1);
    mainMenu.addItem(-1, "Profil sim kuring", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Account sim kuring", (byte) 1, null, -1);
    mainMenu.addItem(-1, "IM nu sanes", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Pangaturan", (byte) 1, null, -1);
    mainMenu.addItem(-1, "Kaluar", (byte) 1, null, -1);
    groupRowMenu = new MenuScreen2(this, 2, "Menu", 0);
    groupRowMenu.addItem(-1, "Sumputkeun", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, null, (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Angge Panggilan", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Ngajak Rencang", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Scrapbook sim kuring", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Atur Kasumpingan", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, null, (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Komunitas mig33", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Tambih Kontak", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Tambih Group", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Namian deui Group", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Hapus Group", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, null, (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Profil sim kuring", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Account sim kuring", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "IM nu sanes", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Pangaturan", (byte) 1, null, -1);
    groupRowMenu.addItem(-1, "Kaluar", (byte) 1, null, -1);
    roomsRowMenu = new MenuScreen2(this, 10, "Menu", 0);
    roomsRowMenu.addItem(-1, "Buka Kamar Chat", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, null, (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Angge Panggilan", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Ngajak Rencang", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Scrapbook sim kuring", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Atur Kasumpingan", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, null, (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Komunitas mig33", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Tambih Kontak", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Tambih Group", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, null, (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Profil sim kuring", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Account sim kuring", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "IM nu sanes", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Pangaturan", (byte) 1, null, -1);
    roomsRowMenu.addItem(-1, "Kaluar", (byte) 1, null, -1);
    messagesRowMenu = new MenuScreen2(this, 39, "Menu", 0);
    messagesRowMenu.addItem(-1, "Buka serat", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, null, (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Angge Panggilan", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Kirim SMS", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Tambih Kontak", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Ngajak Rencang", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, null, (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Account sim kuring", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Scrapbook sim kuring", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Komunitas mig33", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "IM nu sanes", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, null, (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Tambih Group", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Atur Kasumpingan", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Pangaturan", (byte) 1, null, -1);
    messagesRowMenu.addItem(-1, "Kaluar", (byte) 1, null, -1);
    settingsMenu = new MenuScreen2(this, 3, "Pangaturan", 0);
    // Item 0 starts as "ON" whatever setting 1 holds; it is refreshed from storage when toggled or
    // when the login form is submitted.
    settingsMenu.addItem(-1, "Simpen Kata konci", (byte) 1, "ON", -1);
    settingsMenu.addItem(-1, "Sora", (byte) 1, loadSettingValue(2) == 1 ? "ON" : "OFF", -1);
    settingsMenu.addItem(-1, "Nu Ngangge Bade Diblok", (byte) 1, null, -1);
    // The connection row is type 2, and its value is refreshed each time the settings popup opens.
    settingsMenu.addItem(-1, "Koneksi nu dianggo.", (byte) 2, "HTTP", -1);
    settingsMenu.addItem(-1, "Emoticons", (byte) 1, loadSettingValue(11) == 1 ? "ON" : "OFF", -1);
    settingsMenu.addItem(-1, "Bersihkeun Cache", (byte) 1, null, -1);
    // Type 2 is what the code passes for unavailable items, here the camera items on phones
    // without capture support.
    settingsMenu.addItem(-1, "Pangaturan Kamera", CameraSupport.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
    settingsMenu.addItem(-1, "Nyobian Kamera", CameraSupport.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
    settingsMenu.addItem(-1, "Tentang mig33 kolibri ", (byte) 1, null, -1);
  }

  /**
   * Draws the splash, or the current screen with any popup on top, then rebuilds the soft keys. It
   * also consumes queued state: a pending contact request switches to screen 8, a pending alert
   * becomes a popup or a page, and a pending file offer opens the accept popup.
   */
  public void paint(Graphics g) {
    MenuScreen2 tempMenu;

    // The notify wakes run from its splash wait, so initScreens starts after the first splash
    // frame instead of after the 10-second timeout.
    if (loadingSplash) {
      g.drawRGB(loadEmoticonPixels(42), 0, splashWidth, screenWidth / 2 - splashWidth / 2,
              screenHeight / 2 - splashHeight / 2, splashWidth, splashHeight, true);
      g.drawString("Nuju muat...", screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
      synchronized (this) {
        try {
          this.notify();
        } catch (Exception notifyErr) {
        }
      }
    } else {
      // Contact requests are surfaced only on the list and chat screens; the form shows element 0
      // of the first queued request.
      if (pendingMessages.isEmpty() == false && (currentScreen == 10 || currentScreen == 6)) {
        synchronized (pendingMessages) {
          String[] contactRequest = (String[]) pendingMessages.firstElement();
          infoForm = new MenuScreen("Nyuhunkeun Kontak", 8, contactRequest[0]);
          currentScreen = 8;
          this.setMode(0);
        }
      } else if (pendingAlert != null && display.getCurrent() != inputBox) {
        // Alerts wait while the input box is on screen. A type other than 1 treats the text as an
        // address; the return skips the rest of this paint, and showPage's repaint draws the page.
        if (alertType != 1) {
          showPage(pendingAlert, null, 48);
          pendingAlert = null;
          return;
        }

        // Action 43 makes Next return to the popup's parent mode.
        showPendingAction(pendingAlert, 43, "Info", 0, currentScreen, 20);
        pendingAlert = null;
      }

      // List or chat: contactListView draws the header, then a blue panel and a white inner area,
      // clipped so the list or chat stays inside the frame. A selected index of -1 means no chat
      // is open, so the list model paints.
      if (currentScreen == 10 || currentScreen == 6) {
        contactListView.paint(g);
        g.setColor(142, 179, 231);
        g.fillRect(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
        g.setColor(255, 255, 255);
        g.fillRect(2, titleBarHeight + 2, screenWidth - 4, contentHeight - 4);
        g.setClip(2, titleBarHeight + 2, screenWidth - 4, contentHeight - 4);

        if (contactListView.getSelectedIndex() == -1) {
          contactListModel.paint(g);
        } else {
          contactListView.getContact(contactListView.getSelectedIndex()).paint(g);
        }

        // Only the newest offer is shown; OK and No pop it, so the next one appears on a later
        // paint.
        if (fileOffers.isEmpty() == false) {
          synchronized (fileOffers) {
            ChatRoom fileOffer = this.currentFileOffer();
            activeMenu = new MenuScreen2(this, 37, "Nampi file", 0);
            activeMenu.setText(fileOffer.getString((short) 4));
            this.setMode(37);
          }
        }

        // Dark top and left edges with lighter right and bottom edges give the frame a sunken
        // look.
        g.setColor(51, 85, 153);
        g.drawLine(2, titleBarHeight + contentHeight - 2, 2, titleBarHeight + 2);
        g.drawLine(2, titleBarHeight + 2, screenWidth - 2, titleBarHeight + 2);
        g.setColor(136, 170, 221);
        g.drawLine(screenWidth - 2, titleBarHeight + 2, screenWidth - 2, titleBarHeight + contentHeight - 2);
        g.drawLine(screenWidth - 2, titleBarHeight + contentHeight - 2, 2, titleBarHeight + contentHeight - 2);
      } else if (currentScreen != 44 && currentScreen != 48 && currentScreen != 46) {
        // The camera view is drawn once capture has started (state 1 or more).
        if (currentScreen == 45) {
          if (cameraCapture.state >= 1) {
            cameraCapture.paint(g);
          }
        } else if (currentScreen == 47) {
          imagePicker.paint(g);
        } else if (currentScreen == 7) {
          roomList.paint(g);
        } else {
          // chatForm is reused while its mode already matches the screen, which keeps entered
          // values across repaints; otherwise a fresh form is made for the listed screens, and
          // screens missing from the switch keep whatever chatForm holds.
          if (chatForm == null || chatForm.mode != currentScreen) {
            switch (currentScreen) {
              case 3:
                chatForm = new MenuScreen("Tambih Kontak", currentScreen, null);
                break;
              case 4:
                chatForm = new MenuScreen("Tambih kontak mig33", currentScreen, null);
                break;
              case 9:
                chatForm = new MenuScreen("Rincian Kontak", currentScreen, null);
                break;
              case 11:
                chatForm = new MenuScreen("Ngadamel Kamar", currentScreen, null);
                break;
              case 13:
                chatForm = new MenuScreen("Macem sambungan", currentScreen, null);
                break;
              case 14:
                chatForm = new MenuScreen("Lepat rincian", currentScreen, null);
                break;
              case 15:
                chatForm = new MenuScreen("Lebet", currentScreen, null);
                Defaults.hasCredentials();
                chatForm.setCredentials(Defaults.credentials[0],
                        loadSettingValue(1) == 1 ? Defaults.credentials[1] : null);
                break;
              case 17:
                chatForm = new MenuScreen("Angge Panggilan", currentScreen, null);
                break;
              case 22:
                // The title follows imType; any value other than 85, 86 or 88 gets the fourth
                // title.
                chatForm = new MenuScreen(imType == 85 ? "MSN Setup" : imType == 86 ? "Yahoo! Setup" : imType == 88 ?
                        "AIM Setup" : "Gtalk Setup", currentScreen, this.getImTypeName());
                break;
              case 23:
                chatForm = new MenuScreen("Ngajak Rencang", currentScreen, null);
                break;
              case 30:
                chatForm = new MenuScreen("Ngadaftarkeun", currentScreen, null);
                break;
              case 34:
                chatForm = new MenuScreen("Milari Kamar", currentScreen, null);
                break;
              case 40:
                chatForm = new MenuScreen("Kirim kode deui", currentScreen, null);
                break;
              case 41:
                chatForm = new MenuScreen("Kaaslian Account", currentScreen, null);
                break;
              case 42:
                chatForm = new MenuScreen(customConnection ? "Macem sambungan" : "mig33 kolibri", currentScreen, null);
                break;
              case 43:
                chatForm = new MenuScreen("Wilujeng Sumping Di mig33 kolibri", currentScreen, null);
                break;
            }
          }

          // Same reuse rule for infoForm; only screens 8, 1 and 49 create one here, so screens 12,
          // 18, 35 and 36 rely on an infoForm set elsewhere.
          if (infoForm == null || infoForm.mode != currentScreen) {
            if (currentScreen == 8) {
              infoForm = new MenuScreen("Nyuhunkeun Kontak", currentScreen, " ");
            } else if (currentScreen == 1) {
              infoForm = new MenuScreen("Tentang mig33 kolibri ", currentScreen, null);
            } else if (currentScreen == 49) {
              infoForm = new MenuScreen("mig33 kolibri", currentScreen, null);
            }
          }

          // Info-style screens paint infoForm; all other screens paint chatForm.
          switch (currentScreen) {
            case 1:
            case 8:
            case 12:
            case 18:
            case 35:
            case 36:
            case 49:
              infoForm.paint(g);
              break;
            default:
              chatForm.paint(g);
          }
        }
      } else {
        // Page screens: photoState advances here. 0 shows a loading label; 1 draws the page and
        // moves to 2 when images are expected or to 3 when not; a drawing error moves to 3 with an
        // error label.
        if (photoState == 0) {
          PhotoSender.statusText = "Nuju muat...";
        } else if (photoState == 1 && PhotoSender.imageData != null) {
          try {
            photoSender.paint(g);

            if (photoTotal > 0) {
              PhotoSender.statusText = new StringBuffer("Muatkeun Gambar").append(photoIndex).append("/").append(photoTotal).toString();
              photoState = 2;
            } else {
              photoState = 3;
            }
          } catch (Exception photoSendErr) {
            photoState = 3;
            PhotoSender.statusText = "Kalepatan Muat";
          }
        } else if (photoState == 2) {
          // Counting is done when photoIndex goes past photoTotal, not when it equals it.
          if (photoIndex > photoTotal) {
            // Example with photoTotal 3: indexes 1, 2 and 3 show the counter, and 4 ends the
            // count.
            PhotoSender.statusText = "Beres dipuat";
            photoState = 3;
          } else {
            PhotoSender.statusText = new StringBuffer("Muatkeun Gambar").append(photoIndex).append("/").append(photoTotal).toString();
          }
        }

        // Reached on every paint while finished, so finish is called on each of them.
        if (photoState == 3) {
          photoSender.finish();
        }

        // The status bar draws last and reports whether a link is selected, which feeds the page
        // menu.
        linkSelected = photoSender.paintStatus(g);
      }

      // Popups are centred in the content area over a grey shadow 3 pixels down and to the right.
      // Example: a 120-wide menu on a 176-wide screen starts at x 28 and its shadow at x 31.
      tempMenu = this.getActiveMenu();

      if (tempMenu != null) {
        g.setColor(160, 160, 160);
        g.fillRect((screenWidth - tempMenu.width) / 2 + 3, (contentHeight - tempMenu.height) / 2 + titleBarHeight + 3, tempMenu.width, tempMenu.height);
        g.setClip((screenWidth - tempMenu.width) / 2, (contentHeight - tempMenu.height) / 2 + titleBarHeight, tempMenu.width, tempMenu.height);
        tempMenu.paint(g);
      }

      // Every canvas command is removed before the right set is added, so no key from the previous
      // state remains.
      this.removeCommand(selectCommand);
      this.removeCommand(menuCommand);
      this.removeCommand(writeCommand);
      this.removeCommand(closeCommand);
      this.removeCommand(doneCommand);
      this.removeCommand(editCommand);
      this.removeCommand(nextCommand);
      this.removeCommand(exitCommand);
      this.removeCommand(backCommand);
      this.removeCommand(blockCommand);
      this.removeCommand(blankCommand);
      this.removeCommand(captureCommand);
      this.removeCommand(okCommand);
      this.removeCommand(noCommand);
      this.removeCommand(insertCommand);

      // With a popup the keys follow the popup mode; without one they follow the screen.
      int mode = this.getMode();

      if (mode > 0) {
        switch (mode) {
          case 8:
            this.addCommand(doneCommand);
            this.currentCommand = doneCommand;
            break;
          // Info popup: only Next; the return skips adding Back.
          case 20:
            this.addCommand(nextCommand);
            this.currentCommand = nextCommand;
            return;
          // Error, waiting and calibration popups get a blank key plus Back.
          case 21:
          case 23:
          case 40:
            this.addCommand(blankCommand);
            this.addCommand(backCommand);
            this.currentCommand = backCommand;
            return;
          case 22:
            this.addCommand(nextCommand);
            this.currentCommand = nextCommand;
            break;
          case 34:
            this.addCommand(blockCommand);
            this.currentCommand = blockCommand;
            break;
          // File offer popup: OK accepts and No declines, and currentCommand is left as it was.
          case 37:
            this.addCommand(okCommand);
            this.addCommand(noCommand);
            return;
          // Any other popup gets Select plus the Back added below.
          default:
            this.addCommand(selectCommand);
            this.currentCommand = selectCommand;
        }

        // Reached by modes 8, 22, 34 and the default case.
        this.addCommand(backCommand);
      } else {
        switch (currentScreen) {
          // Read-only info screens close with the right key while the blank key fills the left
          // slot.
          case 1:
          case 12:
          case 18:
          case 35:
          case 36:
            this.addCommand(blankCommand);
            this.addCommand(closeCommand);
            this.currentCommand = closeCommand;
            break;
          case 3:
          case 4:
          case 9:
          case 11:
          case 13:
          case 14:
          case 15:
          case 17:
          case 22:
          case 23:
          case 30:
          case 34:
          case 40:
          case 41:
          case 42:
          case 43:
            // Form screens: Next when the highlighted row is a type-5 button, Edit otherwise. Back
            // is offered except on screens 41, 15 and 42.
            if (chatForm.getItemType(chatForm.getSelectedIndex()) == 5) {
              this.addCommand(nextCommand);
              this.currentCommand = nextCommand;
            } else {
              this.addCommand(editCommand);
              this.currentCommand = editCommand;
            }

            if (currentScreen != 41 && currentScreen != 15 && currentScreen != 42) {
              this.addCommand(backCommand);
            }

            // && binds before ||, so screen 15 always gets Exit, and screen 42 gets Exit only with
            // its default title; the custom-connection title gets Back instead.
            if (currentScreen == 15 || currentScreen == 42 && chatForm.title.equals("mig33 kolibri")) {
              this.addCommand(exitCommand);
            } else if (currentScreen == 42 && chatForm.title.equals("Macem sambungan")) {
              this.addCommand(backCommand);
            }
            break;
          case 6:
            this.addCommand(menuCommand);
            this.addCommand(writeCommand);
            this.currentCommand = writeCommand;
            break;
          case 7:
            this.currentCommand = insertCommand;
            this.addCommand(insertCommand);
            this.addCommand(closeCommand);
            break;
          case 8:
            if (infoForm.getItemType(infoForm.getSelectedIndex()) == 5) {
              this.addCommand(nextCommand);
              this.currentCommand = nextCommand;
            } else {
              this.addCommand(editCommand);
              this.currentCommand = editCommand;
            }
            break;
          case 10:
            this.addCommand(menuCommand);
            this.currentCommand = menuCommand;
            break;
          case 44:
          case 46:
          case 48:
            // Page screens: Select and Back during a selection, Menu and Close otherwise.
            if (sendInProgress) {
              this.addCommand(selectCommand);
              this.currentCommand = selectCommand;
              this.addCommand(backCommand);
            } else {
              this.addCommand(menuCommand);
              this.currentCommand = menuCommand;
              this.addCommand(closeCommand);
            }
            break;
          case 45:
            // Next appears only once the capture has produced an image (state 2).
            if (cameraCapture.state == 2) {
              this.addCommand(nextCommand);
              this.currentCommand = nextCommand;
            }

            this.addCommand(closeCommand);
            break;
          case 47:
            // State 0 is browsing, where Next selects. Later states offer Next only once image
            // bytes exist; otherwise the left key is blank and FIRE maps to Back.
            if (imagePicker.state == 0) {
              this.addCommand(nextCommand);
              this.addCommand(closeCommand);
              this.currentCommand = nextCommand;
            } else {
              if (imagePicker.imageBytes != null) {
                this.addCommand(nextCommand);
                this.currentCommand = nextCommand;
              } else {
                this.addCommand(blankCommand);
                this.currentCommand = backCommand;
              }

              this.addCommand(backCommand);
            }
            break;
          // First-run screen offers Next or Exit.
          case 49:
            this.currentCommand = nextCommand;
            this.addCommand(nextCommand);
            this.addCommand(exitCommand);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Forgets the outstanding room request so requestChatRoom accepts a new one.
   */
  public void clearInputState() {
    roomList.pendingRoomRequest = null;
  }

  /**
   * Rebuilds RoomList.emoticonCodes and altEmoticonCodes from space-separated strings. A null
   * string leaves its list empty. Repeated spaces produce empty words; for example "a  b" gives
   * "a", "", "b".
   */
  public void splitAndStoreWords(String codesText, String altCodesText) {
    // Each list is cleared and refilled while holding its own lock. trim removes outer spaces, so
    // " a b " gives "a" and "b" with no empty ends.
    int wordStart = 0;
    int wordEnd = 0;

    synchronized (RoomList.emoticonCodes) {
      RoomList.emoticonCodes.removeAllElements();

      if (codesText != null) {
        codesText = codesText.trim();

        while (wordStart < codesText.length()) {
          wordEnd = codesText.indexOf(" ", wordStart);

          // The last word has no space after it, so it runs to the end of the text.
          wordEnd = wordEnd == -1 ? codesText.length() : wordEnd;
          RoomList.emoticonCodes.addElement(codesText.substring(wordStart, wordEnd));
          wordStart = wordEnd + 1;
        }
      }
    }

    wordStart = 0;
    wordEnd = 0;

    synchronized (RoomList.altEmoticonCodes) {
      RoomList.altEmoticonCodes.removeAllElements();

      if (altCodesText != null) {
        altCodesText = altCodesText.trim();

        while (wordStart < altCodesText.length()) {
          wordEnd = altCodesText.indexOf(" ", wordStart);

          wordEnd = wordEnd == -1 ? altCodesText.length() : wordEnd;
          RoomList.altEmoticonCodes.addElement(altCodesText.substring(wordStart, wordEnd));
          wordStart = wordEnd + 1;
        }
      }
    }
  }

  /**
   * Reads an integer setting stored as decimal text in record 1 of the store chosen by settingId
   * (1 to 14). An empty store gets a default written and returned: the matching enabled flag for
   * 3, 4, 5 and 7; 0 for 6, 8, 9, 13 and 14; 12 for 12; and 1 otherwise. Setting 10 instead
   * returns -1 without writing. Any exception, including an id outside 1 to 14, returns the
   * default reached so far.
   */
  public static synchronized int loadSettingValue(int settingId) {
    recordStore = null;
    int intValue = 1;

    try {
      switch (settingId) {
        case 1:
          recordStore = RecordStore.openRecordStore("Simpen Kata konci", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("Sora", true);
          break;
        case 3:
          recordStore = RecordStore.openRecordStore("Google Talk", true);
          break;
        case 4:
          recordStore = RecordStore.openRecordStore("MSN", true);
          break;
        case 5:
          recordStore = RecordStore.openRecordStore("Yahoo!", true);
          break;
        case 6:
          recordStore = RecordStore.openRecordStore("Tenjokeun Kontak offline", true);
          break;
        case 7:
          recordStore = RecordStore.openRecordStore("AIM", true);
          break;
        case 8:
          recordStore = RecordStore.openRecordStore("Pangaturan Kamera", true);
          break;
        case 9:
          recordStore = RecordStore.openRecordStore("Kalibrasi Kamera", true);
          break;
        case 10:
          recordStore = RecordStore.openRecordStore("TCP", true);
          break;
        case 11:
          recordStore = RecordStore.openRecordStore("Emoticons", true);
          break;
        case 12:
          recordStore = RecordStore.openRecordStore("Emoticon Size", true);
          break;
        case 13:
          recordStore = RecordStore.openRecordStore("Tanda supaya teu katingalian", true);
          break;
        case 14:
          recordStore = RecordStore.openRecordStore("Wallpaper", true);
          break;
      }

      byte[] dataBytes = null;

      // The default is written so that later saveSettingValue calls can overwrite record 1.
      if (recordStore.getNumRecords() == 0) {
        if (settingId == 3) {
          intValue = gtalkEnabled ? 1 : 0;
        } else if (settingId == 4) {
          intValue = msnEnabled ? 1 : 0;
        } else if (settingId == 5) {
          intValue = yahooEnabled ? 1 : 0;
        } else if (settingId == 6 || settingId == 8 || settingId == 9 || settingId == 13 || settingId == 14) {
          intValue = 0;
        } else if (settingId == 7) {
          intValue = aimEnabled ? 1 : 0;
        } else if (settingId == 10) {
          // A missing connection-type setting is reported as -1 and left unwritten;
          // saveSettingValue adds it when it is first saved.
          return -1;
        } else if (settingId == 12) {
          intValue = 12;
        }

        dataBytes = new StringBuffer().append(intValue).toString().getBytes();
        recordStore.addRecord(dataBytes, 0, dataBytes.length);
      } else {
        // Record 1 is the first record added to a fresh store.
        intValue = Integer.parseInt(new String(recordStore.getRecord(1)));
      }

      return intValue;
    } catch (Exception storeErr) {
      return intValue;
    } finally {
      // Runs after either return, so the store is closed on every path.
      closeStore(recordStore);
    }
  }

  /**
   * Returns the stored background image bytes, or null when none are stored or the store cannot be
   * read.
   */
  public static synchronized byte[] loadBackgroundBytes() {
    recordStore = null;
    byte[] imageData = null;

    try {
      recordStore = RecordStore.openRecordStore("Background", true);

      if (recordStore.getNumRecords() != 0) {
        imageData = recordStore.getRecord(1);
      }
    } catch (Exception loadErr) {
    } finally {
      closeStore(recordStore);
    }

    return imageData;
  }

  /**
   * Writes the background bytes as record 1, adding it the first time. The cached splash pixels
   * stay as they are until loadBackgroundImage runs again.
   */
  public static synchronized void saveBackgroundBytes(byte[] imageBytes) {
    recordStore = null;

    try {
      recordStore = RecordStore.openRecordStore("Background", true);

      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(imageBytes, 0, imageBytes.length);
      } else {
        recordStore.setRecord(1, imageBytes, 0, imageBytes.length);
      }
    } catch (Exception saveErr) {
    } finally {
      closeStore(recordStore);
    }
  }

  /**
   * Writes value as decimal text into record 1 of the setting's store. Only setting 10 adds a
   * record to an empty store; for the others record 1 must already exist, which loadSettingValue
   * ensures the first time it reads that setting, and otherwise the exception is swallowed.
   */
  public static synchronized void saveSettingValue(int settingId, int value) {
    recordStore = null;

    try {
      switch (settingId) {
        case 1:
          recordStore = RecordStore.openRecordStore("Simpen Kata konci", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("Sora", true);
          break;
        case 3:
          recordStore = RecordStore.openRecordStore("Google Talk", true);
          break;
        case 4:
          recordStore = RecordStore.openRecordStore("MSN", true);
          break;
        case 5:
          recordStore = RecordStore.openRecordStore("Yahoo!", true);
          break;
        case 6:
          recordStore = RecordStore.openRecordStore("Tenjokeun Kontak offline", true);
          break;
        case 7:
          recordStore = RecordStore.openRecordStore("AIM", true);
          break;
        case 8:
          recordStore = RecordStore.openRecordStore("Pangaturan Kamera", true);
          break;
        case 9:
          recordStore = RecordStore.openRecordStore("Kalibrasi Kamera", true);
          break;
        case 10:
          recordStore = RecordStore.openRecordStore("TCP", true);
          break;
        case 11:
          recordStore = RecordStore.openRecordStore("Emoticons", true);
          break;
        case 12:
          recordStore = RecordStore.openRecordStore("Emoticon Size", true);
          break;
        case 13:
          recordStore = RecordStore.openRecordStore("Tanda supaya teu katingalian", true);
          break;
        case 14:
          recordStore = RecordStore.openRecordStore("Wallpaper", true);
          break;
      }

      // Example: 12 is stored as the two characters "12".
      byte[] dataBytes = new StringBuffer().append(value).toString().getBytes();

      if (settingId != 10 || recordStore.getNumRecords() != 0) {
        recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
      } else {
        recordStore.addRecord(dataBytes, 0, dataBytes.length);
      }
    } catch (Exception saveErr) {
    } finally {
      closeStore(recordStore);
    }
  }

  /**
   * Records whether the camera managed a snapshot at resolution id 1 to 8, 1 for success and 0 for
   * failure. Each id has its own store, named by its size query.
   */
  public static synchronized void saveSnapshotSupport(int resolutionId, int value) {
    recordStore = null;

    try {
      switch (resolutionId) {
        case 1:
          recordStore = RecordStore.openRecordStore("&width=120&height=160", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("&width=240&height=320", true);
          break;
        case 3:
          recordStore = RecordStore.openRecordStore("&width=288&height=352", true);
          break;
        case 4:
          recordStore = RecordStore.openRecordStore("&width=480&height=640", true);
          break;
        case 5:
          recordStore = RecordStore.openRecordStore("&width=160&height=120", true);
          break;
        case 6:
          recordStore = RecordStore.openRecordStore("&width=320&height=240", true);
          break;
        case 7:
          recordStore = RecordStore.openRecordStore("&width=352&height=288", true);
          break;
        case 8:
          recordStore = RecordStore.openRecordStore("&width=640&height=480", true);
          break;
      }

      byte[] dataBytes = new StringBuffer().append(value).toString().getBytes();

      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(dataBytes, 0, dataBytes.length);
      } else {
        recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
      }
    } catch (Exception saveErr) {
    } finally {
      closeStore(recordStore);
    }
  }

  /**
   * Returns the stored result for a resolution id, writing 0 the first time, so untested sizes
   * count as unsupported; errors also give 0.
   */
  public static synchronized int loadSnapshotSupport(int resolutionId) {
    recordStore = null;
    int storedValue = 0;

    try {
      switch (resolutionId) {
        case 1:
          recordStore = RecordStore.openRecordStore("&width=120&height=160", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("&width=240&height=320", true);
          break;
        case 3:
          recordStore = RecordStore.openRecordStore("&width=288&height=352", true);
          break;
        case 4:
          recordStore = RecordStore.openRecordStore("&width=480&height=640", true);
          break;
        case 5:
          recordStore = RecordStore.openRecordStore("&width=160&height=120", true);
          break;
        case 6:
          recordStore = RecordStore.openRecordStore("&width=320&height=240", true);
          break;
        case 7:
          recordStore = RecordStore.openRecordStore("&width=352&height=288", true);
          break;
        case 8:
          recordStore = RecordStore.openRecordStore("&width=640&height=480", true);
          break;
      }

      byte[] dataBytes = null;

      if (recordStore.getNumRecords() == 0) {
        dataBytes = new StringBuffer().append(storedValue).toString().getBytes();
        recordStore.addRecord(dataBytes, 0, dataBytes.length);
      } else {
        storedValue = Integer.parseInt(new String(recordStore.getRecord(1)));
      }

      return storedValue;
    } catch (Exception loadErr) {
    } finally {
      closeStore(recordStore);
    }

    return storedValue;
  }

  /**
   * Probes one resolution: opens the camera, starts it and tries a JPEG snapshot at that width and
   * height, storing the outcome with saveSnapshotSupport. It returns false only when the player
   * cannot be created, realized or started; a failed snapshot still returns true. A player that
   * was created is stopped and closed in the finally block.
   */
  public boolean captureSnapshot(int resolutionId) {
    Player mediaPlayer = null;
    String encodingParams = null;
    boolean success = true;

    try {
      // Three listed phone models use the image capture locator; all others use video capture.
      if (phoneModel.indexOf("Nokia5300") == -1 && phoneModel.indexOf("Nokia6233") == -1 &&
              phoneModel.indexOf("Nokia6085") == -1) {
        mediaPlayer = Manager.createPlayer("capture://video");
      } else {
        mediaPlayer = Manager.createPlayer("capture://image");
      }

      mediaPlayer.realize();
      VideoControl videoControl = (VideoControl) mediaPlayer.getControl("VideoControl");
      // The GUI-primitive display mode is set before the display size, as MMAPI requires.
      videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);

      // Display mode 1 fixes the preview size; one listed model gets 116x108 instead of 120x160.
      if (cameraDisplayMode == 1) {
        if (phoneModel.indexOf("EricssonW300c") >= 0) {
          videoControl.setDisplaySize(116, 108);
        } else {
          videoControl.setDisplaySize(120, 160);
        }
      }

      mediaPlayer.start();

      switch (resolutionId) {
        case 1:
          encodingParams = "&width=120&height=160";
          break;
        case 2:
          encodingParams = "&width=240&height=320";
          break;
        case 3:
          encodingParams = "&width=288&height=352";
          break;
        case 4:
          encodingParams = "&width=480&height=640";
          break;
        case 5:
          encodingParams = "&width=160&height=120";
          break;
        case 6:
          encodingParams = "&width=320&height=240";
          break;
        case 7:
          encodingParams = "&width=352&height=288";
          break;
        case 8:
          encodingParams = "&width=640&height=480";
          break;
      }

      try {
        if (encodingParams != null) {
          // Example: id 2 asks for "encoding=jpeg&width=240&height=320". The image bytes are
          // discarded, and only success is recorded; an id outside 1 to 8 skips the snapshot and
          // records nothing.
          videoControl.getSnapshot(new StringBuffer("encoding=jpeg").append(encodingParams).toString());
          saveSnapshotSupport(resolutionId, 1);
        }
      } catch (Exception snapshotErr) {
        saveSnapshotSupport(resolutionId, 0);
      }
    } catch (Exception createErr) {
      success = false;
    } finally {
      if (mediaPlayer != null) {
        try {
          mediaPlayer.stop();
        } catch (Exception stopErr) {
        }

        mediaPlayer.close();
      }
    }

    return success;
  }

  /**
   * Reads the custom server (1) or port (2) text, or null when it is not stored or cannot be read.
   */
  public static synchronized String loadServerSetting(int settingId) {
    recordStore = null;

    try {
      switch (settingId) {
        case 1:
          recordStore = RecordStore.openRecordStore("Server", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("Port", true);
          break;
      }

      if (recordStore.getNumRecords() != 0) {
        return new String(recordStore.getRecord(1));
      }
    } catch (Exception loadErr) {
    } finally {
      closeStore(recordStore);
    }

    return null;
  }

  /**
   * Writes the custom server or port text into record 1, adding it the first time.
   */
  public static synchronized void saveServerSetting(int settingId, String value) {
    recordStore = null;

    try {
      switch (settingId) {
        case 1:
          recordStore = RecordStore.openRecordStore("Server", true);
          break;
        case 2:
          recordStore = RecordStore.openRecordStore("Port", true);
          break;
      }

      byte[] dataBytes = value.getBytes();

      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(dataBytes, 0, dataBytes.length);
      } else {
        recordStore.setRecord(1, dataBytes, 0, dataBytes.length);
      }
    } catch (Exception saveErr) {
    } finally {
      closeStore(recordStore);
    }
  }

  /**
   * Closes the store if one was opened, ignoring close errors.
   */
  public static void closeStore(RecordStore store) {
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception closeErr) {
    }
  }

  /**
   * Records a joined room name in the "frms" store unless that exact name is already there.
   * Example: with four names stored, adding a fifth reaches five records and one of them is then
   * deleted, leaving four.
   */
  public void addRecentRoom(String roomName) {
    recordStore = null;
    recordEnum = null;

    try {
      recordStore = RecordStore.openRecordStore("frms", true);
      // A null comparator gives records in an order the store chooses, so "last" below is whatever
      // that order yields.
      recordEnum = recordStore.enumerateRecords(null, null, false);
      int recordIndex = 1;

      while (recordIndex <= recordStore.getNumRecords()) {
        String storedName = new String(recordEnum.nextRecord());

        // compareTo makes the match exact and case-sensitive; a match returns before anything is
        // written.
        if (roomName.compareTo(storedName) == 0) {
          return;
        }

        ++recordIndex;
      }

      recordEnum.reset();
      recordStore.addRecord(roomName.getBytes(), 0, roomName.getBytes().length);

      // Keep only the most recent entries: drop the last enumerated record once five are stored
      if (recordStore.getNumRecords() >= 5) {
        int currentRecordId;

        // The empty loop leaves currentRecordId at the last id the enumeration returns, and that
        // record is deleted below.
        for (currentRecordId = 0; recordEnum.hasNextElement(); currentRecordId = recordEnum.nextRecordId()) {
        }

        recordStore.deleteRecord(currentRecordId);
      }
    } catch (Exception addErr) {
    } finally {
      closeStore(recordStore);

      // The enumeration is destroyed after the store is closed, on every path.
      if (recordEnum != null) {
        recordEnum.destroy();
      }
    }
  }

  // Returns the stored recent rooms as ";name;name..."
  private String loadRecentRooms() {
    // Builds ";first;second..." in enumeration order. The store is opened without being created,
    // so when it does not exist the method returns "".
    String recentRooms = "";
    recordStore = null;
    recordEnum = null;

    try {
      recordStore = RecordStore.openRecordStore("frms", false);
      recordEnum = recordStore.enumerateRecords(null, null, false);

      while (recordEnum.hasNextElement()) {
        String storedName = new String(recordEnum.nextRecord());
        recentRooms = new StringBuffer(String.valueOf(recentRooms)).append(";").append(storedName).toString();
      }
    } catch (Exception loadErr) {
    } finally {
      closeStore(recordStore);

      if (recordEnum != null) {
        recordEnum.destroy();
      }
    }

    return recentRooms;
  }

  /**
   * Opens an info popup (popupMode 20 uses warningMenu) or an error popup (any other popupMode uses
   * errorMenu). pendingAction tells the Next/Back handlers what follows.
   */
  public void showPendingAction(String alertText, int actionId, String titleText, int parentMode, int screenId, int popupMode) {
    // Setting currentScreen before the popup makes paint draw the popup over that screen. Example:
    // showPendingAction(text, 14, title, 0, currentScreen, 20) shows an info popup whose Next runs
    // action 14.
    pendingAction = actionId;
    currentScreen = screenId;

    if (popupMode == 20) {
      warningMenu = new MenuScreen2(this, popupMode, titleText, parentMode);
      warningMenu.setText(alertText);
    } else {
      errorMenu = new MenuScreen2(this, popupMode, titleText, parentMode);
      errorMenu.setText(alertText);
    }

    this.setMode(popupMode);
  }

  /**
   * Opens the waiting popup (mode 23) on the canvas, switching back from any input box. Its Back
   * cancels the outstanding request and returns to parentMode.
   */
  public synchronized void showWaitingScreen(String titleText, int parentMode, String bodyText) {
    this.setMode(23);
    waitingMenu = new MenuScreen2(this, 23, titleText, parentMode);
    waitingMenu.setText(bodyText);
    display.setCurrent(this);
    waitingMenu.showDialog();
  }

  /**
   * Builds popup 24 for the current imType with connect, disconnect, add/edit and remove items.
   * Remove is unavailable (type 2) unless that network is connected, and the popup returns to the
   * mode active when it opened.
   */
  public synchronized void buildImMenu() {
    int imEnabled = 0;

    if (imType == 85) {
      imEnabled = msnEnabled ? 1 : 0;
    } else if (imType == 86) {
      imEnabled = yahooEnabled ? 1 : 0;
    } else if (imType == 87) {
      imEnabled = gtalkEnabled ? 1 : 0;
    } else if (imType == 88) {
      imEnabled = aimEnabled ? 1 : 0;
    }

    activeMenu = new MenuScreen2(this, 24, this.getImTypeName(), this.getMode());
    activeMenu.addItem(-1, "Enggalan Kalebet", (byte) 1, null, -1);
    activeMenu.addItem(-1, "Enggalan Kaluar", (byte) 1, null, -1);
    activeMenu.addItem(-1, null, (byte) 1, null, -1);
    activeMenu.addItem(-1, "Add/Edit IM", (byte) 1, null, -1);
    activeMenu.addItem(-1, "Remove IM", imEnabled != 0 ? (byte) 1 : (byte) 2, null, -1);
    this.setMode(24);
  }

  /**
   * Item ids are the imType codes, so selecting in mode 27 copies the id straight into imType.
   */
  public void buildImChooser() {
    activeMenu = new MenuScreen2(this, 27, "IMs", 0);
    activeMenu.addItem(-1, "MSN", (byte) 1, null, 85);
    activeMenu.addItem(-1, "Yahoo!", (byte) 1, null, 86);
    activeMenu.addItem(-1, "Google Talk", (byte) 1, null, 87);
    activeMenu.addItem(-1, "AIM", (byte) 1, null, 88);
    this.setMode(27);
  }

  /**
   * Lists the default camera and eight resolutions. A star marks the saved choice (setting 8, 0
   * for the default camera), and resolutions whose probe stored 0 are unavailable. Row order
   * equals resolution id, which lets the select handler save the highlighted index as the choice.
   */
  public void buildCameraMenu() {
    int selectedResolution = loadSettingValue(8);
    activeMenu = new MenuScreen2(this, 36, "Pangaturan Kamera", 3);
    activeMenu.addItem(-1, "Kamera Standar", (byte) 1, selectedResolution == 0 ? "*" : null, 0);
    activeMenu.addItem(-1, "120x160", loadSnapshotSupport(1) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 1 ?
            "*" : null, 1);
    activeMenu.addItem(-1, "240x320", loadSnapshotSupport(2) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 2 ?
            "*" : null, 2);
    activeMenu.addItem(-1, "288x352", loadSnapshotSupport(3) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 3 ?
            "*" : null, 3);
    activeMenu.addItem(-1, "480x640", loadSnapshotSupport(4) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 4 ?
            "*" : null, 4);
    activeMenu.addItem(-1, "160x120", loadSnapshotSupport(5) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 5 ?
            "*" : null, 5);
    activeMenu.addItem(-1, "320x240", loadSnapshotSupport(6) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 6 ?
            "*" : null, 6);
    activeMenu.addItem(-1, "352x288", loadSnapshotSupport(7) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 7 ?
            "*" : null, 7);
    activeMenu.addItem(-1, "640x480", loadSnapshotSupport(8) == 0 ? (byte) 2 : (byte) 1, selectedResolution == 8 ?
            "*" : null, 8);
    this.setMode(36);
  }

  /**
   * Post-login sequence in stages, each checked only when the earlier ones did not apply: 0 warns
   * when TCP was saved but HTTP is in use, 1 sends an unactivated account to screen 41, 2 shows a
   * pending notice or page, 3 sets up or connects the IM networks. The notices carry action 20 or
   * 14, whose Next resumes at stage 1 or 3.
   */
  public synchronized void connectStep(int connectStep) {
    if (connectStep == 0 && loadSettingValue(10) == Main.tcpMode && Main.connectionMode == Main.httpMode) {
      showPendingAction("Sambungan arus anjeun disambungkeun kana http sanes kana tcp.", 20, "Info", 0, currentScreen, 20);
    } else if (connectStep <= 1 && !accountEnabled) {
      // Leaves the login flow for the activation screen; pendingChoice false marks that the user
      // came from the login flow.
      currentScreen = 41;
      this.setMode(0);
      pendingChoice = false;
    } else if (connectStep <= 2 && (warningText != null || pendingUrl != null)) {
      // Both notice kinds set action 14, so continuing or closing resumes at stage 3.
      if (warningType == 1) {
        showPendingAction(warningText, 14, "WAWARAN", 0, currentScreen, 20);
      } else {
        pendingAction = 14;
        this.showPage(pendingUrl, null, 48);
      }
    } else if (connectStep <= 3) {
      // Networks are checked in the order 85, 86, 87, 88.
      imType = 85;
      connectState = 0;
      this.setMode(0);

      // Each test passes when the network is not wanted (setting not 1) or is already connected.
      // Example: setting 4 is 1 and msnEnabled is false, so the setup screen opens for code 85.
      if (loadSettingValue(4) != 1 || msnEnabled) {
        if (loadSettingValue(5) != 1 || yahooEnabled) {
          if (loadSettingValue(3) != 1 || gtalkEnabled) {
            if (loadSettingValue(7) != 1 || aimEnabled) {
              // Every wanted network is connected or none is wanted, so connectNext starts from
              // the first code.
              connectState = 1;
              currentScreen = 10;
              imType = 85;
              this.connectNext();
            } else {
              currentScreen = 22;
              chatForm = null;
              imType = 88;
            }
          } else {
            currentScreen = 22;
            chatForm = null;
            imType = 87;
          }
        } else {
          currentScreen = 22;
          chatForm = null;
          imType = 86;
        }
      } else {
        currentScreen = 22;
        chatForm = null;
        imType = 85;
      }
    }
  }

  /**
   * Connects the first wanted network at or after imType. The first test needs imType exactly 85
   * while the others use <=, so with imType 86 it tries 86, then 87, then 88. When nothing is left
   * it sets state 4 and shows the contact list; the error popup's Back advances imType and calls
   * this again.
   */
  public synchronized void connectNext() {
    if (loadSettingValue(4) == 1 && imType == 85) {
      showWaitingScreen("Disambungkeun", 0, "Connecting to MSN");
      connection.setImConnection((short) 206, 2, 1, offlineContacts);
    } else if (loadSettingValue(5) == 1 && imType <= 86) {
      showWaitingScreen("Disambungkeun", 0, "Connecting to Yahoo!");
      connection.setImConnection((short) 206, 4, 1, offlineContacts);
    } else if (loadSettingValue(3) == 1 && imType <= 87) {
      showWaitingScreen("Disambungkeun", 0, "Connecting to Google Talk");
      connection.setImConnection((short) 206, 6, 1, offlineContacts);
    } else if (loadSettingValue(7) == 1 && imType <= 88) {
      showWaitingScreen("Disambungkeun", 0, "Connecting to AIM");
      connection.setImConnection((short) 206, 3, 1, offlineContacts);
    } else {
      // Nothing left to connect: the login sequence ends on the contact list.
      connectState = 4;
      currentScreen = 10;
      this.setMode(0);
    }
  }

  /**
   * Fits text into maxWidth pixels with a trailing "...". The loop grows the prefix while it is
   * narrower than maxWidth minus the width of "...", then one character is dropped. Example with
   * 5-pixel characters, a 9-pixel "..." and maxWidth 40: a ten-character text stops at index 7 and
   * returns six characters plus "..." for 39 pixels. At least one character is kept.
   */
  public static final String truncateText(String textContent, int maxWidth, Graphics g) {
    if (g.getFont().stringWidth(textContent) <= maxWidth) {
      return textContent;
    } else {
      int charIndex = 1;

      while (charIndex < textContent.length() && g.getFont().stringWidth(textContent.substring(0, charIndex)) <
              maxWidth - g.getFont().stringWidth("...")) {
        ++charIndex;
      }

      return textContent.substring(0, charIndex > 1 ? charIndex - 1 : 1).concat("...");
    }
  }

  /**
   * Forwards the presence change to the contact view.
   */
  public void sendPresence(int presenceType, int presenceValue) {
    contactListView.setPresence(presenceType, presenceValue);
  }

  /**
   * Touches only phone-number boxes: a trailing NUL character is removed before the number is
   * used.
   */
  private void trimInputSuffix() {
    if (inputBox.getConstraints() == TextField.PHONENUMBER && inputBox.getString().length() > 0 &&
            inputBox.getString().charAt(inputBox.getString().length() - 1) == 0) {
      inputBox.setString(inputBox.getString().substring(0, inputBox.getString().length() - 1));
    }
  }

  /**
   * Builds room popup 7: one row per known room with its "(a/b)" counts, then the other-rooms,
   * search and create items (ids 1, 2 and 3) and any extra entries. Room rows have item id -1,
   * which the select handler treats as a join; the handler also reacts to ids 4 and 5 for paging.
   */
  public void buildRoomMenu() {
    // Paging restarts at 1 whenever the popup is rebuilt.
    roomPage = 1;
    activeMenu = new MenuScreen2(this, 7, "Kamar chat", 0);

    for (int roomIndex = 0; roomIndex < chatRooms.size(); ++roomIndex) {
      ChatRoom roomEntry = (ChatRoom) chatRooms.elementAt(roomIndex);
      activeMenu.addItem(40, roomEntry.getString((short) 1), (byte) 1,
              new StringBuffer("(").append(roomEntry.getNumber((short) 4)).append("/").append(roomEntry.getNumber((short) 3)).append(")").toString(),
              -1);
    }

    activeMenu.addItem(-1, null, (byte) 1, null, -1);
    activeMenu.addItem(-1, "Kamar nu sanes", (byte) 1, null, 1);
    activeMenu.addItem(-1, "Milari", (byte) 1, null, 2);
    activeMenu.addItem(-1, "Ngadamel Kamar", (byte) 1, null, 3);

    if (roomListMenuEntries.size() > 0) {
      for (int entryIndex = 0; entryIndex < roomListMenuEntries.size(); ++entryIndex) {
        RoomMember menuEntry = (RoomMember) roomListMenuEntries.elementAt(entryIndex);
        activeMenu.addMemberItem(-1, menuEntry.label, menuEntry.id, (byte) 1, menuEntry.value);
      }
    }

    // The popup sits over the contact list.
    currentScreen = 10;
    this.setMode(7);
  }

  /**
   * Rebuilds group picker popup 8 with each group's id as the item id and returns the item count.
   * Callers open the picker only when more than one group exists and otherwise use item 0's id
   * directly.
   */
  private int buildGroupPicker(String titleString, int parentMode) {
    groupPickerMenu = new MenuScreen2(this, 8, titleString, parentMode);
    Vector groups = contactListModel.getGroups();

    for (int groupIndex = 0; groupIndex < groups.size(); ++groupIndex) {
      groupPickerMenu.addItem(-1, ((ContactEntry) groups.elementAt(groupIndex)).groupName, (byte) 1, null,
              ((ContactEntry) groups.elementAt(groupIndex)).groupId);
    }

    return groupPickerMenu.getItemCount();
  }

  /**
   * Builds chat popup 29 for the open chat. Kind 3 gets room actions, kind 2 group-chat actions,
   * and other chats get add-contact when the contact id is -1 and invite and block when a user
   * name is known. Entries from the vector matching the kind or IM type are appended, and
   * activeContact is cleared at the end.
   */
  private void buildChatMenu() {
    activeContact = contactListView.getContact(contactListView.getSelectedIndex());
    Vector menuEntries = null;
    this.setMode(29);
    activeMenu = new MenuScreen2(this, 29, "Menu", 0);
    activeMenu.addItem(-1, "Ningal Profil Nu Nganggo", (byte) 1, null, -1);

    if (activeContact.getKind() == 3) {
      activeMenu.addItem(-1, "Kojom", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Tajong", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Mulih Ti Kamar", (byte) 1, null, -1);
      menuEntries = roomChatMenuEntries;
    } else if (activeContact.getKind() == 2) {
      activeMenu.addItem(-1, "Tambih ka daftar kontak", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Ngajak Nu Nganggo", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Kirim Photo", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Chat ditutup", (byte) 1, null, -1);
    } else {
      // A cid of -1 marks a chat partner who is not in the contact list.
      if (activeContact.getCid() == -1) {
        activeMenu.addItem(-1, "Tambih ka daftar kontak", (byte) 1, null, -1);
      }

      if (activeContact.getUserName() != null) {
        activeMenu.addItem(-1, "Ngajak Nu Nganggo", (byte) 1, null, -1);
        activeMenu.addItem(-1, "Blok Nu Ngangge", (byte) 1, null, -1);
      }

      activeMenu.addItem(-1, "Kirim Photo", (byte) 1, null, -1);
      activeMenu.addItem(-1, "Chat ditutup", (byte) 1, null, -1);

      // IM type codes here (1, 4, 5, 6 and 8) differ from the 85 to 88 codes held in imType.
      switch (activeContact.getImType()) {
        case 1:
          menuEntries = ownChatMenuEntries;
          break;
        case 4:
          menuEntries = msnChatMenuEntries;
          break;
        case 5:
          menuEntries = aimChatMenuEntries;
          break;
        case 6:
          menuEntries = yahooChatMenuEntries;
          break;
        case 8:
          menuEntries = gtalkChatMenuEntries;
          break;
      }
    }

    if (menuEntries != null) {
      for (int entryIndex = 0; entryIndex < menuEntries.size(); ++entryIndex) {
        RoomMember menuEntry = (RoomMember) menuEntries.elementAt(entryIndex);
        activeMenu.addMemberItem(-1, menuEntry.label, menuEntry.id, (byte) 1, menuEntry.value);
      }
    }

    activeContact = null;
    display.setCurrent(this);
  }

  /**
   * Reopens the row menu for the selected list entry: type 0 to mode 2, 1 to mode 1, 3 to mode 10,
   * 4 to mode 39. Any other type keeps the current mode.
   */
  private void returnToEntryMenu() {
    switch (contactListModel.getEntry(contactListModel.getSelectedIndex()).type) {
      case 0:
        this.setMode(2);
        break;
      case 1:
        this.setMode(1);
        break;
      case 3:
        this.setMode(10);
        break;
      case 4:
        this.setMode(39);
        break;
    }
  }

  /**
   * Sends at most one room request at a time; later calls are ignored until clearInputState clears
   * the pending name.
   */
  public synchronized void requestChatRoom(String roomName) {
    if (roomList.pendingRoomRequest == null) {
      roomList.pendingRoomRequest = roomName;
      connection.sendCommand((short) 913, roomName);
    }
  }

  /**
   * True when the current input box holds at least one character; inputBox must already exist.
   */
  public boolean hasInputText() {
    if (inputBox.getString() != null && inputBox.getString().length() > 0) {
      return true;
    }

    return false;
  }

  /**
   * Single listener for the canvas, the input boxes and the camera form. It branches on the
   * command first, then on mode, currentScreen and pendingAction; with no popup, Next means
   * confirming the input box when that box is current and pressing a form button when the canvas
   * is.
   */
  public void commandAction(Command command, Displayable displayable) {
    int itemIndex;

    // The blank key only fills a slot.
    if (command == blankCommand) {
      return;
    }

    // Opens the emoticon grid on the canvas while the draft stays in inputBox.
    if (command == insertEmoticonCommand) {
      currentScreen = 7;
      display.setCurrent(this);
      this.repaint();
    } else if (command == insertNickCommand) {
      currentScreen = 6;
      activeContact = contactListView.getContact(contactListView.getSelectedIndex());

      if (activeContact.getKind() == 3 || activeContact.getKind() == 2) {
        pendingAction = 44;
        showWaitingScreen("Ningal Profil Nu Nganggo", 0, "Daftar nu nganggo kamar");

        if (activeContact.getKind() == 3) {
          connection.sendCommand((short) 707, activeContact.getRoomId());
        } else {
          connection.sendCommand((short) 754, activeContact.getRoomId());
        }
      }

      activeContact = null;
    } else if (command == insertCommand) {
      inputBuffer = inputBox.getString();

      if (this.hasInputText()) {
        inputBuffer = inputBuffer.concat(new StringBuffer(String.valueOf(roomList.getSelectedEmoticon())).append(" ").toString());
      } else {
        inputBuffer = new StringBuffer(String.valueOf(roomList.getSelectedEmoticon())).append(" ").toString();
      }

      inputBox.setString(inputBuffer);
      display.setCurrent(inputBox);
    } else if (command == okCommand) {
      photoState = 0;
      photoSender = new PhotoSender(this, connection);
      currentScreen = 48;
      mode = 0;
      connection.sendCommand((short) 998, this.currentFileOffer().getString((short) 5));
      this.removeFileOffer();
      photoSender.startSend();
      this.repaint();
    } else if (command == noCommand) {
      this.setMode(0);
      this.removeFileOffer();
      this.repaint();
    } else if (command == captureCommand) {
      cameraCapture.state = 1;
      display.setCurrent(this);
      cameraCapture.start();
      this.repaint();
    } else if (command == closeCommand) {
      // Close returns each view to the screen it came from.
      switch (currentScreen) {
        case 1:
          currentScreen = 10;
          this.setMode(3);
          break;
        case 7:
          currentScreen = 6;
          display.setCurrent(inputBox);
          break;
        case 12:
          currentScreen = 11;
          break;
        case 18:
          currentScreen = chatForm.mode;
          break;
        case 35:
          currentScreen = 34;
          break;
        case 36:
          currentScreen = 30;
          break;
        // Cancels the page request and finishes the loader. Action 14 means the page was a
        // post-login notice, so login resumes at stage 3; otherwise the chat or the list is shown,
        // depending on whether a chat is open.
        case 44:
        case 46:
        case 48:
          connection.cancelRequest();
          photoSender.finish();

          if (pendingAction == 14) {
            pendingAction = 0;
            this.connectStep(3);
          } else if (contactListView.getSelectedIndex() == -1) {
            currentScreen = 10;
          } else {
            currentScreen = 6;
          }

          photoSender = null;
          break;
        // Returns to the page when a loader still exists, otherwise to the chat or the list; the
        // camera is then closed and dropped.
        case 45:
          if (photoSender != null) {
            currentScreen = 48;
          } else if (contactListView.getSelectedIndex() == -1) {
            currentScreen = 10;
          } else {
            currentScreen = 6;
          }

          display.setCurrent(this);
          cameraCapture.close();
          cameraCapture = null;
          break;
        case 47:
          if (photoSender != null) {
            currentScreen = 48;
          } else if (contactListView.getSelectedIndex() == -1) {
            currentScreen = 10;
          } else {
            currentScreen = 6;
          }

          imagePicker = null;
      }

      this.repaint();
    } else {
      if (command == menuCommand) {
        // Menu on a chat opens the chat popup; on the list it opens the row menu for the entry's
        // type.
        if (currentScreen == 6) {
          buildChatMenu();
        } else if (currentScreen == 10) {
          ContactEntry tempEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());

          if (tempEntry.type == 3) {
            this.setMode(10);
            roomsRowMenu.show();
          } else if (tempEntry.type == 4) {
            this.setMode(39);
            messagesRowMenu.show();
          } else if (tempEntry.type == 0) {
            // Item 0 switches between the two labels by the group's hidden flag and is unavailable
            // for a group with no members.
            if (tempEntry.memberCount == 0) {
              groupRowMenu.setItem(0, -1, "Beberkeun", (byte) 2, null, -1, null);
            } else {
              groupRowMenu.setItem(0, -1, tempEntry.hidden ? "Beberkeun" : "Sumputkeun", (byte) 1, null, -1, null);
            }

            this.setMode(2);
            groupRowMenu.show();
          } else if (tempEntry.type == 1) {
            // Item 0 becomes an enabled chat item when presence is not 99, a message item when it
            // is 99 but a message page and a user name exist, and an unavailable chat item
            // otherwise.
            if (tempEntry.presence != 99) {
              mainMenu.setItem(0, -1, "Chat", (byte) 1, null, -1, null);
            } else if (messageUrl != null && tempEntry.mig33Name != null) {
              mainMenu.setItem(0, -1, "Kirim Serat", (byte) 1, null, -1, null);
            } else {
              mainMenu.setItem(0, -1, "Chat", (byte) 2, null, -1, null);
            }

            this.setMode(1);
            mainMenu.show();
          }
        } else if (currentScreen == 48 || currentScreen == 44 || currentScreen == 46) {
          activeMenu = new MenuScreen2(this, 38, "Menu", this.getMode());

          if (linkSelected) {
            activeMenu.addItem(-1, "Lajeng", (byte) 0, null, -1);
          }

          activeMenu.addItem(-1, "Jandela ditutup", (byte) 0, null, -1);
          this.setMode(38);
        }

        this.repaint();
      } else if (command == blockCommand) {
        this.showWaitingScreen("Nu Ngangge Bade Diblok", this.getMode(), new StringBuffer("Muka blok").append(activeMenu.getLabel(activeMenu.getSelectedIndex())).toString());
        connection.setUserBlocked(activeMenu.getLabel(activeMenu.getSelectedIndex()), false);
      } else if (command == backCommand) {
        // Back with a popup open returns according to the popup mode.
        if (mode > 0) {
          switch (mode) {
            case 1:
            case 2:
            case 10:
            case 29:
              this.setMode(0);
              break;
            case 3:
            case 9:
            case 25:
            case 27:
              this.returnToEntryMenu();
              break;
            case 7:
              // When the last item's id is 3 or below but not -1, as when the create item ends the
              // list, the room row menu is shown; otherwise the room popup is rebuilt.
              if (activeMenu.getItemId(activeMenu.getItemCount() - 1) <= 3 && activeMenu.getItemId(activeMenu.getItemCount() - 1) != -1) {
                this.setMode(10);
              } else {
                buildRoomMenu();
              }
              break;
            case 8:
              // A parent of -1 closes all popups.
              this.setMode(groupPickerMenu.getParentMode() == -1 ? 0 : groupPickerMenu.getParentMode());
              break;
            case 21:
              // Parent -1 returns to the login screen with no chat selected; other parents reopen
              // their popup, rebuilding the room or chat popup first.
              if (errorMenu.getParentMode() == -1) {
                currentScreen = 15;
                contactListView.clearSelection();
                this.setMode(0);
              } else {
                this.setMode(errorMenu.getParentMode());

                if (errorMenu.getParentMode() == 7) {
                  this.buildRoomMenu();
                } else if (errorMenu.getParentMode() == 29) {
                  this.buildChatMenu();
                }

                // After a failed IM login, that IM's flag is cleared and the next one is tried.
                if (connectState == 1) {
                  if (imType == 85) {
                    imType = 86;
                    saveSettingValue(4, 0);
                    this.connectNext();
                  } else if (imType == 86) {
                    imType = 87;
                    saveSettingValue(5, 0);
                    this.connectNext();
                  } else if (imType == 87) {
                    imType = 88;
                    saveSettingValue(3, 0);
                    this.connectNext();
                  } else {
                    saveSettingValue(7, 0);
                    currentScreen = 10;
                    this.setMode(0);
                  }
                }
              }
              break;
            case 22:
              // Cancel on a confirmation returns to its parent; a remove-IM confirmation returns
              // to a fresh IM popup.
              if (confirmMenu.getParentMode() == 24) {
                this.buildImMenu();
              } else {
                this.setMode(confirmMenu.getParentMode());
              }
              break;
            case 23:
              // Cancelling a wait also cancels the outstanding request.
              this.setMode(waitingMenu.getParentMode());
              connection.cancelRequest();
              waitingMenu.hide();
              break;
            case 24:
              // Back from the IM popup returns to the network chooser.
              connectState = 2;
              this.buildImChooser();
              break;
            case 28:
              // From the photo-source popup: to the page if one is loading, otherwise back to the
              // chat popup.
              if (photoSender != null) {
                currentScreen = 48;
                this.setMode(0);
              } else {
                this.setMode(29);
                this.buildChatMenu();
              }
              break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
              // Member lists opened for nick insertion (action 44) return to the input box as a
              // message draft (action 7); the others return to the chat popup.
              if (pendingAction != 44) {
                this.buildChatMenu();
              } else {
                mode = 0;
                pendingAction = 7;
                display.setCurrent(inputBox);
              }
              break;
            case 34:
              this.setMode(3);
              break;
            case 40:
              // Cancelling calibration: cameraPending false stops run from probing, and setting 9
              // stays 0, so the next test starts over.
              cameraStep = 9;
              cameraPending = false;
              this.setMode(3);
              break;
            default:
              this.setMode(this.getActiveMenu().getParentMode());
          }
        } else if (display.getCurrent() == inputBox) {
          switch (pendingAction) {
            case 0:
            case 1:
              this.returnToEntryMenu();
              break;
            case 2:
              // Back from the number step of an SMS reopens the text step with the saved draft.
              showInputPrompt("Serat SMS:", draftText != null ? draftText : "", 160, TextField.ANY, 1);
              return;
            case 4:
              currentScreen = 3;
              break;
            case 5:
              // Back from the name step reopens an empty number step.
              showInputPrompt("Nomber HP", "", 320, TextField.PHONENUMBER, 4);
              return;
            case 6:
              currentScreen = 17;
              break;
            case 10:
              this.setMode(2);
              break;
            case 13:
              currentScreen = 41;
              break;
            case 15:
              currentScreen = 40;
              break;
            case 38:
              this.buildChatMenu();
          }

          display.setCurrent(this);
        } else if (mode != -1 && currentScreen != 14 && currentScreen != 42 && currentScreen != 30) {
          switch (currentScreen) {
            case 3:
            case 17:
            case 23:
              this.returnToEntryMenu();
              currentScreen = 10;
              break;
            case 4:
              if (contactListView.getSelectedIndex() == -1) {
                currentScreen = 3;
              } else {
                currentScreen = 6;
              }
              break;
            case 9:
              if (contactListView.getSelectedIndex() != -1) {
                this.buildChatMenu();
              } else {
                this.returnToEntryMenu();
                currentScreen = 10;
              }
              break;
            case 11:
            case 34:
              this.buildRoomMenu();
              break;
            case 13:
              currentScreen = 42;
              break;
            case 22:
              // During login (connectState 0), skipping setup clears that network's wanted setting
              // and continues the sequence, so it is not asked again. From the IM popup (state 2)
              // it goes back to that popup.
              if (connectState == 0) {
                switch (imType) {
                  case 85:
                    saveSettingValue(4, 0);
                    break;
                  case 86:
                    saveSettingValue(5, 0);
                    break;
                  case 87:
                    saveSettingValue(3, 0);
                    break;
                  case 88:
                    saveSettingValue(7, 0);
                }

                this.connectStep(3);
              } else if (connectState == 2) {
                connectState = 4;
                currentScreen = 10;
                this.buildImMenu();
              }
              break;
            case 40:
              currentScreen = 41;
              break;
            case 44:
            case 48:
              // Leaving a page's selection phase.
              sendInProgress = false;
              break;
            case 47:
              // Back from a chosen image returns the picker to browsing.
              imagePicker.state = 0;
              imagePicker.imageBytes = null;
              imagePicker.statusText = "Nuju di proses";
          }
        } else {
          currentScreen = 15;
          this.setMode(0);
        }

        this.repaint();
      } else if (command == selectCommand) {
        // Select acts on the current popup; with no popup, or during a page selection, it confirms
        // that page selection instead.
        MenuScreen2 currentMenu = this.getActiveMenu();

        if (currentMenu != null && !sendInProgress) {
          if (!currentMenu.isUnselectable(currentMenu.getSelectedIndex())) {
            String menuLabel = currentMenu.getLabel(currentMenu.getSelectedIndex());

            switch (mode) {
              case 1:
              case 2:
              case 3:
              case 10:
              case 39: {
                // An item value is a page address from an extra entry. The contact row menu
                // appends "cid=<id>&pres=<presence>" and the group menu "gid=<id>"; example: value
                // "base" for contact 12 at presence 1 gives "basecid=12&pres=1".
                String pageUrl = currentMenu.getItemValue(currentMenu.getSelectedIndex());

                if (pageUrl != null) {
                  if (mode == 1) {
                    contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
                    this.showPage(new StringBuffer(String.valueOf(pageUrl)).append("cid=").append(contactEntry.contactId).append("&pres=").append(contactEntry.presence).toString(), null, 48);
                  } else if (mode == 2) {
                    groupEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
                    this.showPage(new StringBuffer(String.valueOf(pageUrl)).append("gid=").append(groupEntry.groupId).toString(), null, 48);
                  } else {
                    this.showPage(pageUrl, null, 48);
                  }

                  return;
                }
                break;
              }
              case 7: {
                // An extra entry with a value opens its page with the recent rooms attached.
                if (activeMenu.getItemValue(activeMenu.getSelectedIndex()) != null) {
                  String recentRooms = this.loadRecentRooms();
                  String roomQuery = "";
                  int entryStart = 0;
                  int entryEnd = 0;
                  int roomNumber = 1;

                  // Builds f1=, f2= and so on from the recent-rooms string. Because that string
                  // begins with ";", the first pass reads an empty name, so ";a;b" gives
                  // "f1=&f2=a&f3=b".
                  while (recentRooms != null && entryStart < recentRooms.length()) {
                    entryEnd = recentRooms.indexOf(";", entryStart);

                    if (entryEnd == -1) {
                      entryEnd = recentRooms.length();
                    }

                    if (roomQuery.length() == 0) {
                      roomQuery = new StringBuffer(String.valueOf(roomQuery)).append("f").append(roomNumber).append("=").append(recentRooms.substring(entryStart, entryEnd)).toString();
                    } else {
                      roomQuery = new StringBuffer(String.valueOf(roomQuery)).append("&f").append(roomNumber).append("=").append(recentRooms.substring(entryStart, entryEnd)).toString();
                    }

                    entryStart = entryEnd + 1;
                    ++roomNumber;
                  }

                  this.showPage(new StringBuffer(String.valueOf(activeMenu.getItemValue(activeMenu.getSelectedIndex()))).append(roomQuery).toString(), null, 48);
                  return;
                } else {
                  // Room rows join: the name is remembered in recent rooms, a wait opens with
                  // parent 7, and command 703 is sent with the room name.
                  if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == -1) {
                    this.addRecentRoom(activeMenu.getLabel(activeMenu.getSelectedIndex()));
                    this.showWaitingScreen("Kamar chat", 7, "Ngempel Di Kamar Chat");
                    connection.sendCommand((short) 703, activeMenu.getLabel(activeMenu.getSelectedIndex()));
                    return;
                  }

                  // Id 1 lists all rooms, 2 opens search, 3 opens create, and 4 and 5 page forward
                  // and back through the last search or the full list.
                  if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == 1) {
                    roomSearch = null;
                    this.showWaitingScreen("Kamar chat", 0, "Nyuhunkeun...");
                    connection.requestRooms(null, -1, null);
                  } else if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == 2) {
                    currentScreen = 34;
                    this.setMode(0);
                  } else if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == 3) {
                    roomSearch = null;
                    currentScreen = 11;
                    this.setMode(0);
                  } else if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == 4) {
                    this.showWaitingScreen("Kamar chat", 0, "Nyuhunkeun...");
                    connection.requestRooms(roomSearch, ++roomPage, null);
                  } else if (activeMenu.getItemId(activeMenu.getSelectedIndex()) == 5) {
                    this.showWaitingScreen("Kamar chat", 0, "Nyuhunkeun...");
                    connection.requestRooms(roomSearch, --roomPage, null);
                  }

                  this.repaint();
                  return;
                }
              }
              case 9:
                // Presence item ids are presence values: 1, 4, 3 and 99.
                this.showWaitingScreen("Kasumpingan", 0, "Milih Kasumpingan");
                connection.setPresence(activeMenu.getItemId(activeMenu.getSelectedIndex()));
                return;
              case 25:
                // Opens the chat on the chosen network id.
                contactListView.openChat(contactEntry, activeMenu.getItemId(activeMenu.getSelectedIndex()), 1);
                this.repaint();
                return;
              case 27:
                imType = activeMenu.getItemId(activeMenu.getSelectedIndex());
                this.buildImMenu();
                this.repaint();
                return;
              case 28:
                // Photo-source popup: camera, phone storage or scrapbook.
                if (activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Ti Kamera")) {
                  try {
                    currentScreen = 45;
                    mode = 0;
                    cameraForm.deleteAll();
                    cameraCapture = new CameraCapture(this);
                    display.setCurrent(this.cameraForm);
                  } catch (Exception cameraError) {
                    display.setCurrent(this);

                    // Action 26 means the photo was for a page upload, so the error shows over the
                    // page; otherwise it shows over the chat.
                    if (pendingAction == 26) {
                      currentScreen = 48;
                    } else {
                      currentScreen = 6;
                    }

                    this.showPendingAction(new StringBuffer("Waduh...Salira Kurang beruntung,euy...HP salira teu ngadukung nyandak gambar di aplikasi ieu. ").append(cameraError.getMessage()).toString(), pendingAction, "Kalepatan", 0, currentScreen, 21);
                    this.repaint();
                  }
                } else if (activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Ti HP")) {
                  currentScreen = 47;
                  mode = 0;
                  imagePicker = new ImagePicker(this);
                  imagePicker.pickMode = 0;
                  imagePicker.start();
                  this.repaint();
                } else if (activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Ti scrapbook")) {
                  // The scrapbook address is fetched first (request type 6) when not cached.
                  if (scrapbookPhotoUrl == null) {
                    this.showWaitingScreen("Kirim Photo", this.getMode(), "Nyuhunkeun info...");
                    connection.requestUrl((byte) 6, null);
                  } else {
                    this.showPage(scrapbookPhotoUrl, null, 48);
                    this.repaint();
                  }
                }

                return;
              case 29: {
                String chatMenuLabel = activeMenu.getLabel(activeMenu.getSelectedIndex());

                // An extra entry with a page address: room chats append "Namikamar-<room id>",
                // group chats "gcid=<id>", and other chats "imType=<type>&cid=<cid>", so type 1
                // with cid 5 gives "imType=1&cid=5".
                if (activeMenu.getItemValue(activeMenu.getSelectedIndex()) != null) {
                  activeContact = contactListView.getContact(contactListView.getSelectedIndex());
                  String contactQuery;

                  if (activeContact.getKind() == 3) {
                    contactQuery = new StringBuffer("Namikamar-").append(activeContact.getRoomId()).toString();
                  } else if (activeContact.getKind() == 2) {
                    contactQuery = new StringBuffer("gcid=").append(activeContact.getRoomId()).toString();
                  } else {
                    contactQuery = new StringBuffer("imType=").append(activeContact.getImType()).append("&cid=").append(activeContact.getCid()).toString();
                  }

                  this.showPage(new StringBuffer(String.valueOf(activeMenu.getItemValue(activeMenu.getSelectedIndex()))).append(contactQuery).toString(), null, 48);
                  return;
                }

                // Profile: rooms and group chats fetch the member list first (action 40); a
                // private chat with a user name requests profile page type 2.
                if (chatMenuLabel.equals("Ningal Profil Nu Nganggo")) {
                  activeContact = contactListView.getContact(contactListView.getSelectedIndex());

                  if (activeContact.getKind() == 3) {
                    pendingAction = 40;
                    this.showWaitingScreen("Ningal Profil Nu Nganggo", this.getMode(), "Daftar nu nganggo kamar");
                    connection.sendCommand((short) 707, activeContact.getRoomId());
                  } else if (activeContact.getKind() == 2) {
                    pendingAction = 40;
                    this.showWaitingScreen("Group Chat", 0, "Nyuhunkeun info...");
                    connection.sendCommand((short) 754, activeContact.getRoomId());
                  } else if (activeContact.getUserName() != null) {
                    this.showWaitingScreen("Ningal Profil", this.getMode(), "Nyuhunkeun info...");
                    connection.requestUrl((byte) 2, activeContact.getUserName());
                  }

                  activeContact = null;
                } else if (chatMenuLabel.equals("Ngajak Nu Nganggo")) {
                  activeMenu = new MenuScreen2(this, 32, "Ngajak Nu Nganggo", 0);
                  synchronized (contactListModel) {
                    int contactCount = contactListModel.getCount();

                    // Invitees are list contacts with a user name, a status other than 99, and a
                    // name different from the logged-in user's.
                    for (itemIndex = 0; itemIndex < contactCount; ++itemIndex) {
                      if (contactListModel.getEntry(itemIndex).type == 1 && contactListModel.getEntry(itemIndex).mig33Name != null && contactListModel.getEntry(itemIndex).mig33Status != 99 && !contactListModel.getEntry(itemIndex).mig33Name.equals(Defaults.credentials[0])) {
                        activeMenu.addItem(-1, contactListModel.getEntry(itemIndex).mig33Name, (byte) 1, null, -1);
                      }
                    }
                  }

                  // No invitee: an error popup whose Back rebuilds the chat popup (parent 29).
                  if (activeMenu.getItemCount() == 0) {
                    this.showPendingAction("Di kontak nyaneh teu aya nu online", pendingAction, "Perhatosan", 29, currentScreen, 21);
                  } else {
                    this.setMode(32);
                  }
                } else if (chatMenuLabel.equals("Kojom")) {
                  // Both actions fetch the room's member list; pendingAction 41 or 39 tells the
                  // reply which list to build.
                  pendingAction = 41;
                  this.showWaitingScreen("Kojom", 29, "Nyuhunkeun...");
                  connection.sendCommand((short) 707, contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                } else if (chatMenuLabel.equals("Tajong")) {
                  pendingAction = 39;
                  this.showWaitingScreen("Tajong", 29, "Nyuhunkeun...");
                  connection.sendCommand((short) 707, contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                } else if (chatMenuLabel.equals("Mulih Ti Kamar")) {
                  this.showWaitingScreen("Mulih Ti Kamar", 0, "Nuju di proses");
                  connection.sendCommand((short) 704, contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                } else if (chatMenuLabel.equals("Tambih ka daftar kontak")) {
                  // With a known user name the add form opens prefilled; otherwise the member list
                  // is fetched with action 42 so one can be picked.
                  if (contactListView.getContact(contactListView.getSelectedIndex()).getUserName() != null) {
                    chatForm = new MenuScreen("Tambih kontak mig33", 4, contactListView.getContact(contactListView.getSelectedIndex()).getUserName());
                    currentScreen = 4;
                    this.setMode(0);
                  } else {
                    pendingAction = 42;
                    this.showWaitingScreen("Group Chat", 0, "Nyuhunkeun info...");
                    connection.sendCommand((short) 754, contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                  }
                } else if (chatMenuLabel.equals("Blok Nu Ngangge")) {
                  // Opens a confirmation; Next with action 35 sends the block.
                  pendingAction = 35;
                  confirmMenu = new MenuScreen2(this, 22, "Blok Nu Ngangge", this.getMode());
                  confirmMenu.setText(new StringBuffer("Anjeun yakin bade ngablok?").append(contactListView.getContact(contactListView.getSelectedIndex()).getUserName()).append(" ?").toString());
                  this.setMode(22);
                } else if (chatMenuLabel.equals("Chat ditutup")) {
                  // Group chats are left through the server; other chats close locally.
                  if (contactListView.getContact(contactListView.getSelectedIndex()).getKind() == 2) {
                    this.showWaitingScreen("Mulih Ti Kamar", 0, "Mulih Ti group chat");
                    connection.sendCommand((short) 753, contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                  } else {
                    contactListView.closeChat();
                    this.setMode(0);
                  }
                } else if (chatMenuLabel.equals("Kirim Photo")) {
                  activeMenu = new MenuScreen2(this, 28, "Kirim Photo", this.getMode());
                  // pendingAction -1 marks a photo for this chat, as opposed to 26 for a page
                  // upload.
                  pendingAction = -1;
                  activeMenu.addItem(-1, "Ti Kamera", CameraSupport.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                  activeMenu.addItem(-1, "Ti HP", CameraSupport.isImagePickerSupported() ? (byte) 1 : (byte) 2, null, -1);
                  activeMenu.addItem(-1, "Ti scrapbook", (byte) 1, null, -1);
                  this.setMode(28);
                }

                this.repaint();
                return;
              }
              case 30:
                this.showWaitingScreen("Tajong", 0, "Nuju ditajong...");
                // Kicks the highlighted member from the room.
                connection.kickUser(activeMenu.getLabel(activeMenu.getSelectedIndex()), contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                return;
              case 31:
                // The first item asks for a nick to chat with (action 38); any other item opens a
                // private chat with that name.
                if (activeMenu.getSelectedIndex() == 0) {
                  showInputPrompt("Nami Nik", "", 320, TextField.ANY, 38);
                } else {
                  pendingEntry = new ContactEntry(activeMenu.getLabel(activeMenu.getSelectedIndex()), 1, 1, 0);
                  pendingEntry.setField(57, activeMenu.getLabel(activeMenu.getSelectedIndex()));
                  contactListView.openChat(pendingEntry, 1, 1);
                  this.setMode(0);
                  this.repaint();
                }

                return;
              case 32:
                this.showWaitingScreen("Ngajak Nu Nganggo", this.getMode(), "Ngajakan Nu Nganggo");
                // A chat with a room id sends no user name; otherwise the user name is sent.
                connection.inviteUser(contactListView.getContact(contactListView.getSelectedIndex()).getRoomId() != null ? null : contactListView.getContact(contactListView.getSelectedIndex()).getUserName(), activeMenu.getLabel(activeMenu.getSelectedIndex()), contactListView.getContact(contactListView.getSelectedIndex()).getRoomId());
                return;
              case 33:
                // Nick insertion: the draft is trimmed, a space and the name are appended, and the
                // box returns as a message draft. Otherwise the member's profile is requested.
                if (pendingAction == 44) {
                  draftText = inputBox.getString().trim();
                  inputBox.setString(new StringBuffer(String.valueOf(draftText)).append(" ").append(activeMenu.getLabel(activeMenu.getSelectedIndex())).toString());
                  mode = 0;
                  pendingAction = 7;
                  display.setCurrent(inputBox);
                } else {
                  this.showWaitingScreen("Ningal Profil", this.getMode(), "Nyuhunkeun info...");
                  connection.requestUrl((byte) 2, activeMenu.getLabel(activeMenu.getSelectedIndex()));
                }

                return;
              case 35:
                // Only the add-contact path (action 42) acts here.
                if (pendingAction == 42) {
                  chatForm = new MenuScreen("Tambih kontak mig33", 4, activeMenu.getLabel(activeMenu.getSelectedIndex()));
                  currentScreen = 4;
                  this.setMode(0);
                }

                this.repaint();
                return;
              case 36:
                // The highlighted row index is saved as the camera choice; see buildCameraMenu.
                saveSettingValue(8, activeMenu.getSelectedIndex());
                this.setMode(activeMenu.getParentMode());
                this.repaint();
                return;
              case 38:
                // Close items leave the page for the contact list; "Lajeng" re-enters as Next with
                // no popup.
                if (!activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Chat ditutup") && !activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Jandela ditutup")) {
                  if (activeMenu.getLabel(activeMenu.getSelectedIndex()).equals("Lajeng")) {
                    this.setMode(0);
                    this.commandAction(nextCommand, this);
                  }
                } else {
                  currentScreen = 10;
                  this.setMode(0);
                  photoSender = null;
                }

                this.repaint();
                return;
              default:
                break;
            }

            // Label-driven items shared by the row menus, the settings menu and the IM popup;
            // reached when no mode case above returned.
            if (menuLabel.compareTo("Chat") == 0) {
              int chatImType = 1;
              contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
              // The popup records the row menu's mode as its parent so Back returns there.
              activeMenu = new MenuScreen2(this, 25, "Chat", this.getMode());

              // Each available IM adds an item, and chatImType ends at the last one added. With a
              // single item, that chat opens directly without a menu.
              if (contactEntry.mig33Name != null && contactEntry.mig33Status != 99) {
                activeMenu.addItem(-1, "mig33 chat", (byte) 1, null, 1);
              }

              if (msnChatEnabled && contactEntry.msnName != null && contactEntry.msnStatus != 99) {
                activeMenu.addItem(-1, "MSN chat", (byte) 1, null, 4);
                chatImType = 4;
              }

              if (yahooChatEnabled && contactEntry.yahooName != null && contactEntry.yahooStatus != 99) {
                activeMenu.addItem(-1, "Yahoo! chat", (byte) 1, null, 6);
                chatImType = 6;
              }

              if (gtalkChatEnabled && contactEntry.gtalkName != null && contactEntry.gtalkStatus != 99) {
                activeMenu.addItem(-1, "Gtalk chat", (byte) 1, null, 8);
                chatImType = 8;
              }

              if (aimChatEnabled && contactEntry.aimName != null && contactEntry.aimStatus != 99) {
                activeMenu.addItem(-1, "AIM chat", (byte) 1, null, 5);
                chatImType = 5;
              }

              if (activeMenu.getItemCount() > 1) {
                this.setMode(25);
              } else {
                contactListView.openChat(contactEntry, chatImType, 1);
              }

              this.repaint();
            } else if (menuLabel.compareTo("Kirim Serat") == 0) {
              contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
              this.showInputPrompt("Nyerat Surat:", null, 320, TextField.ANY, 8);
              mode = 0;
            } else if (menuLabel.compareTo("Ningal Profil") == 0) {
              String profileName = contactListModel.getEntry(contactListModel.getSelectedIndex()).mig33Name;

              // A contact without a user name has no profile to request.
              if (profileName == null) {
                return;
              }

              this.showWaitingScreen("Ningal Profil", this.getMode(), "Nyuhunkeun info...");
              connection.requestUrl((byte) 2, profileName);
            } else if (menuLabel.compareTo("Ningal Rincian") == 0) {
              contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
              chatForm = new MenuScreen("Rincian Kontak", 9, null);

              // Fills the details form from the contact by matching row labels; the user-name row
              // is filled only when a name exists.
              for (itemIndex = 0; itemIndex < chatForm.getItemCount(); ++itemIndex) {
                if (chatForm.getItemType(itemIndex) == 0) {
                  if (chatForm.getLabel(itemIndex).compareTo("Papan nami") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.name);
                  } else if (chatForm.getLabel(itemIndex).compareTo("Nami Nu Nganggo mig33") == 0 && contactEntry.mig33Name != null) {
                    chatForm.setValue(itemIndex, contactEntry.mig33Name);
                  } else if (chatForm.getLabel(itemIndex).compareTo("Nomber HP") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.phone);
                  } else if (chatForm.getLabel(itemIndex).compareTo("MSN Username") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.msnName);
                  } else if (chatForm.getLabel(itemIndex).compareTo("Yahoo! ID") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.yahooName);
                  } else if (chatForm.getLabel(itemIndex).compareTo("AIM Username") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.aimName);
                  } else if (chatForm.getLabel(itemIndex).compareTo("Gtalk Username") == 0) {
                    chatForm.setValue(itemIndex, contactEntry.gtalkName);
                  }
                }
              }

              currentScreen = 9;
              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Enggalan Kalebet") == 0) {
              // Network codes sent to the server: 85 gives 2, 86 gives 4, 88 gives 3 and anything
              // else 6. Connect uses request 206 with 1, and disconnect uses 302 with -1 and no
              // offline contacts.
              this.showWaitingScreen("Disambungkeun", this.getMode(), new StringBuffer("Disambungkeun ka:").append(this.getImTypeName()).toString());
              connection.setImConnection((short) 206, imType == 85 ? 2 : imType == 86 ? 4 : imType == 88 ? 3 : 6, 1, offlineContacts);
            } else if (menuLabel.compareTo("Enggalan Kaluar") == 0) {
              this.showWaitingScreen("Kapegat", this.getMode(), new StringBuffer("Kapegat ti").append(this.getImTypeName()).toString());
              connection.setImConnection((short) 302, imType == 85 ? 2 : imType == 86 ? 4 : imType == 88 ? 3 : 6, -1, false);
            } else if (menuLabel.compareTo("Add/Edit IM") == 0) {
              connectState = 2;

              // Details are fetched once with request 905; afterwards the setup form is prefilled
              // from the stored fields, using "" for missing values.
              if (imDetails == null) {
                this.showWaitingScreen("IM Details", this.getMode(), "Nyuhunkeun info...");
                connection.sendRequest((short) 905);
              } else {
                if (imType == 85) {
                  chatForm = new MenuScreen("MSN Setup", 22, "MSN");
                  chatForm.setCredentials(imDetails.getString((short) 15) != null ? imDetails.getString((short) 15) : "", imDetails.getString((short) 16) != null ? imDetails.getString((short) 16) : "");
                } else if (imType == 86) {
                  chatForm = new MenuScreen("Yahoo! Setup", 22, "Yahoo!");
                  chatForm.setCredentials(imDetails.getString((short) 18) != null ? imDetails.getString((short) 18) : "", imDetails.getString((short) 19) != null ? imDetails.getString((short) 19) : "");
                } else if (imType == 87) {
                  chatForm = new MenuScreen("Gtalk Setup", 22, "Google Talk");
                  chatForm.setCredentials(imDetails.getString((short) 24) != null ? imDetails.getString((short) 24) : "", imDetails.getString((short) 25) != null ? imDetails.getString((short) 25) : "");
                } else if (imType == 88) {
                  chatForm = new MenuScreen("AIM Setup", 22, "AIM");
                  chatForm.setCredentials(imDetails.getString((short) 21) != null ? imDetails.getString((short) 21) : "", imDetails.getString((short) 22) != null ? imDetails.getString((short) 22) : "");
                }

                currentScreen = 22;
                this.setMode(0);
                this.repaint();
              }
            } else if (menuLabel.compareTo("Buka Kamar Chat") == 0) {
              // The room list is cleared and requested again with the recent rooms.
              roomSearch = null;
              chatRooms.removeAllElements();
              this.showWaitingScreen("Kamar chat", 0, "Nyuhunkeun...");
              connection.requestRooms(null, -1, this.loadRecentRooms());
            } else if (menuLabel.compareTo("Buka serat") == 0) {
              this.showPage(messageUrl, null, 48);
              this.repaint();
            } else if (menuLabel.compareTo("Beberkeun") == 0) {
              // Shows a hidden group again.
              synchronized (contactListModel) {
                contactListModel.setHidden(false, contactListModel.getSelectedIndex());
              }

              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Sumputkeun") == 0) {
              // Hides the group and switches the list into hiding mode.
              contactListModel.setHidden(true, contactListModel.getSelectedIndex());
              contactListModel.setHiding(true);
              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Hapus Kontak") == 0) {
              pendingAction = 21;
              contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
              confirmMenu = new MenuScreen2(this, 22, "Hapus Kontak", this.getMode());
              // The extra sentence is added when the contact has any IM network name.
              confirmMenu.setText(new StringBuffer("Anjeun nuju Mupus\"").append(contactEntry.name).append("\"ti daftar kontak anjeun").append(contactEntry.msnName == null && contactEntry.yahooName == null && contactEntry.aimName == null && contactEntry.gtalkName == null ? "" : "Bakal ngahapus sambungan dektop IM nyaneh oge.").toString());
              this.setMode(22);
              this.repaint();
            } else if (menuLabel.compareTo("Hapus Group") == 0) {
              groupEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());

              // A group can be deleted only when it is empty and at least one other group remains.
              if (groupEntry.memberCount == 0) {
                if (contactListModel.getGroups().size() > 1) {
                  pendingAction = 22;
                  confirmMenu = new MenuScreen2(this, 22, "Hapus Group", this.getMode());
                  confirmMenu.setText(new StringBuffer("Anjeun nuju Mupus Group\"").append(groupEntry.groupName).append("\"ti daftar kontak anjeun").toString());
                  this.setMode(22);
                } else {
                  this.showPendingAction("Anjeun kedah gaduh sakedikna hiji Group.", pendingAction, "Perhatosan", 2, currentScreen, 21);
                }
              } else {
                this.showPendingAction("Group kedah kosong sareng teu kenging nyumput", pendingAction, "Perhatosan", 2, currentScreen, 21);
              }

              this.repaint();
            } else if (menuLabel.compareTo("Kaluar") == 0) {
              // Logout is request 300, sent after the waiting popup opens.
              this.showWaitingScreen("Mulih", 0, "Mulih ti Aplikasi...");
              connection.sendRequest((short) 300);
            } else if (menuLabel.compareTo("Tentang mig33 kolibri ") == 0) {
              currentScreen = 1;
              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Angge Panggilan") == 0) {
              // Call setup needs an activated account. The target number is prefilled from a
              // contact's phone and the start number from startNumber; with a prefilled target,
              // the highlight jumps to the first button row after the start-number field.
              if (accountEnabled) {
                boolean fromContacts = false;
                currentScreen = 17;
                this.setMode(0);
                chatForm = new MenuScreen("Angge Panggilan", 17, null);
                ContactEntry tempEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());

                for (itemIndex = 0; itemIndex < chatForm.getItemCount(); ++itemIndex) {
                  if (chatForm.getItemType(itemIndex) == 0) {
                    if (chatForm.getLabel(itemIndex) != null && chatForm.getLabel(itemIndex).equals("Nomber Tujuan")) {
                      if (tempEntry.type == 1 && tempEntry.phone != null) {
                        chatForm.setValue(itemIndex, tempEntry.phone);
                        fromContacts = true;
                      }
                    } else if (chatForm.getLabel(itemIndex) != null && chatForm.getLabel(itemIndex).equals("Nomber mimiti")) {
                      chatForm.setValue(itemIndex, startNumber);

                      if (fromContacts) {
                        while (chatForm.getItemType(itemIndex) != 5) {
                          ++itemIndex;
                        }

                        chatForm.setSelectedIndex(itemIndex);
                      }
                    }
                  }
                }
              } else {
                // Account not activated: action 23 leads to the activation screen, and
                // pendingChoice marks that the user came from the list.
                pendingChoice = true;
                confirmMenu = new MenuScreen2(this, 22, "Info", this.getMode());
                confirmMenu.setText("Anjeun kedah aktifkeun account heula..");
                this.setMode(22);
                pendingAction = 23;
              }

              this.repaint();
            } else if (menuLabel.compareTo("Tambih Kontak") == 0) {
              currentScreen = 3;
              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Ngajak Rencang") == 0) {
              currentScreen = 23;
              this.setMode(0);
              this.repaint();
            } else if (menuLabel.compareTo("Scrapbook sim kuring") == 0) {
              if (scrapbookUrl == null) {
                this.showWaitingScreen("Scrapbook sim kuring", this.getMode(), "Nyuhunkeun info...");
                connection.requestUrl((byte) 1, null);
              } else {
                this.showPage(scrapbookUrl, null, 48);
                this.repaint();
              }
            } else if (menuLabel.compareTo("Komunitas mig33") == 0) {
              if (communityUrl == null) {
                this.showWaitingScreen("Komunitas mig33", this.getMode(), "Nyuhunkeun info...");
                connection.requestUrl((byte) 5, null);
              } else {
                this.showPage(communityUrl, null, 48);
                this.repaint();
              }
            } else if (menuLabel.compareTo("Tambih Group") != 0 && menuLabel.compareTo("Namian deui Group") != 0) {
              if (menuLabel.compareTo("Kirim SMS") == 0) {
                // SMS: the text is asked first (action 1), then the number, prefilled from a
                // selected contact.
                if (accountEnabled) {
                  pendingAction = 1;
                  contactEntry = null;
                  groupEntry = null;

                  if (contactListModel.getEntry(contactListModel.getSelectedIndex()).type == 1) {
                    contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
                  }

                  this.setMode(0);
                  this.showInputPrompt("Serat SMS:", "", 160, TextField.ANY, 1);
                } else {
                  pendingChoice = true;
                  pendingAction = 23;
                  confirmMenu = new MenuScreen2(this, 22, "Info", this.getMode());
                  confirmMenu.setText("Anjeun kedah aktifkeun account heula..");
                  this.setMode(22);
                  this.repaint();
                }
              } else if (menuLabel.compareTo("Pangaturan") == 0) {
                this.setMode(3);
                settingsMenu.show();
                // The connection row shows the mode currently in use and stays unavailable.
                settingsMenu.setItem(3, -1, "Koneksi nu dianggo.", (byte) 2, Main.connectionMode == Main.httpMode ? "HTTP" : "TCP", -1, null);
                this.repaint();
              } else if (menuLabel.compareTo("Ngalih ka Group") == 0) {
                contactEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
                // Picker for moving the selected contact; Done on screen 10 sends the move.
                this.buildGroupPicker("Tambih ka Group", this.getMode());
                this.setMode(8);
                this.repaint();
              } else if (menuLabel.compareTo("Atur Kasumpingan") == 0) {
                activeMenu = new MenuScreen2(this, 9, "Kasumpingan", 0);
                // Item ids are the presence values sent to the server.
                activeMenu.addItem(8, "Online", (byte) 1, null, 1);
                activeMenu.addItem(9, "Dikantun", (byte) 1, null, 4);
                activeMenu.addItem(10, "Sibuk", (byte) 1, null, 3);
                activeMenu.addItem(11, "Muncul offline", (byte) 1, null, 99);
                this.setMode(9);
                this.repaint();
              } else if (menuLabel.compareTo("IM nu sanes") == 0) {
                this.buildImChooser();
                this.repaint();
              } else if (menuLabel.compareTo("Simpen Kata konci") == 0) {
                // The settings row is refreshed from storage rather than from the toggled value.
                saveSettingValue(1, loadSettingValue(1) == 1 ? 0 : 1);
                settingsMenu.setItem(0, -1, "Simpen Kata konci", (byte) 1, loadSettingValue(1) == 1 ? "ON" : "OFF", -1, null);
                this.setMode(3);
                this.repaint();
              } else if (menuLabel.compareTo("Sora") == 0) {
                saveSettingValue(2, loadSettingValue(2) == 1 ? 0 : 1);
                settingsMenu.setItem(1, -1, "Sora", (byte) 1, loadSettingValue(2) == 1 ? "ON" : "OFF", -1, null);
                this.setMode(3);
                this.repaint();
              } else if (menuLabel.compareTo("Emoticons") == 0) {
                // The static flag changes first, then storage, so the change takes effect without
                // a reload.
                emoticonsEnabled = emoticonsEnabled == 1 ? 0 : 1;
                saveSettingValue(11, emoticonsEnabled);
                settingsMenu.setItem(4, -1, "Emoticons", (byte) 1, emoticonsEnabled == 1 ? "ON" : "OFF", -1, null);
                this.setMode(3);
                this.repaint();
              } else if (menuLabel.compareTo("Bersihkeun Cache") == 0) {
                this.showWaitingScreen("Bersihkeun Cache", this.getMode(), "Nuju di proses");
                // The flag plus notify wakes run, which resets RoomList and returns to settings.
                clearCacheRequested = true;

                synchronized (this) {
                  this.notify();
                }

                this.repaint();
              } else if (menuLabel.compareTo("Account sim kuring") == 0) {
                // A cached address opens directly; otherwise it is requested as type 4 here, type
                // 3 for the profile item below.
                if (accountUrl == null) {
                  this.showWaitingScreen("Account sim kuring", this.getMode(), "Nyuhunkeun info...");
                  connection.requestUrl((byte) 4, null);
                } else {
                  this.showPage(accountUrl, null, 48);
                  this.repaint();
                }
              } else if (menuLabel.compareTo("Profil sim kuring") == 0) {
                if (profileUrl == null) {
                  this.showWaitingScreen("Profil sim kuring", this.getMode(), "Nyuhunkeun info...");
                  connection.requestUrl((byte) 3, null);
                } else {
                  this.showPage(profileUrl, null, 48);
                  this.repaint();
                }
              } else if (menuLabel.compareTo("Remove IM") == 0) {
                // The confirmation returns to the IM popup (24); Next runs action 30.
                pendingAction = 30;
                confirmMenu = new MenuScreen2(this, 22, "Remove IM", 24);
                confirmMenu.setText(new StringBuffer("Removing ").append(this.getImTypeName()).append("IM bade dipindahkeun sadayana").append(this.getImTypeName()).append(" contacts as well as your login details for that messenger.").toString());
                this.setMode(22);
                this.repaint();
              } else if (menuLabel.compareTo("Nu Ngangge Bade Diblok") == 0) {
                // Requests the blocked-user list.
                this.showWaitingScreen("Nu Ngangge Bade Diblok", this.getMode(), "Nyuhunkeun...");
                connection.requestBlockedUsers();
              } else if (menuLabel.compareTo("Pangaturan Kamera") == 0 || menuLabel.compareTo("Nyobian Kamera") == 0) {
                // The test item clears setting 9 so calibration runs again. With setting 9 at 0,
                // popup 40 shows progress and run probes resolutions 1 to 8, one per pass, raising
                // the percentage by 10 each time, then sets setting 9 and opens the camera menu.
                if (menuLabel.compareTo("Nyobian Kamera") == 0) {
                  saveSettingValue(9, 0);
                }

                cameraStep = 1;

                if (loadSettingValue(9) == 0) {
                  cameraPending = true;
                  activeMenu = new MenuScreen2(this, 40, "Pangaturan Kamera", 3);
                  activeMenu.setText(new StringBuffer("Antosan heula,nya...").append(cameraStep * 10).append("%").toString());
                  this.setMode(40);

                  synchronized (this) {
                    try {
                      this.notify();
                    } catch (Exception notifyErr) {
                    }
                  }
                } else {
                  buildCameraMenu();
                  this.repaint();
                }
              }
            } else {
              // Group name prompt: action 0 adds a group and action 10 renames the selected one.
              if (menuLabel.compareTo("Tambih Group") == 0) {
                pendingAction = 0;
              } else if (menuLabel.compareTo("Namian deui Group") == 0) {
                pendingAction = 10;
                groupEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());
              }

              this.setMode(0);
              this.showInputPrompt(menuLabel.equals("Tambih Group") ? "Nami Group" : "Nami Group Anyar", "", 320, TextField.ANY, pendingAction);
            }
          }
        } else {
          // Confirms the page's current selection.
          photoSender.confirmSelection();
          sendInProgress = false;
          this.repaint();
        }
      } else if (command == writeCommand) {
        // A new message box each time, with send, back and emoticon keys plus nick insertion for
        // rooms and group chats. pendingAction 7 routes Send to message delivery.
        pendingAction = 7;
        this.setMode(0);
        inputBox = new TextBox("", "", 320, TextField.ANY);
        inputBox.addCommand(sendCommand);
        inputBox.addCommand(backCommand);
        inputBox.addCommand(insertEmoticonCommand);

        if (contactListView.getContact(contactListView.getSelectedIndex()).getKind() == 2 || contactListView.getContact(contactListView.getSelectedIndex()).getKind() == 3) {
          inputBox.addCommand(insertNickCommand);
        }

        inputBox.setCommandListener(this);
        inputBox.setTitle("Nyerat Surat:");
        display.setCurrent(inputBox);
        currentCommand = sendCommand;
      } else if (command != nextCommand && command != sendCommand) {
        if (command == doneCommand) {
          // Done in the group picker finishes whichever add, move or accept opened it.
          if (currentScreen == 3) {
            // Phone contact: inputBox holds the name entered last and draftText the phone number.
            if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nomber HP")) {
              this.showWaitingScreen("Tambih Kontak", 8, "Nuju di proses");
              connection.addContact(inputBox.getString(), draftText, null, null, null, null, null, groupPickerMenu.getItemId(groupPickerMenu.getSelectedIndex()), false);
            }
          } else if (currentScreen == 10) {
            // Moves the contact picked from the row menu.
            this.showWaitingScreen("Ngalih ka Group", 8, "Nuju di proses");
            connection.moveContact(contactEntry.contactId, groupPickerMenu.getItemId(groupPickerMenu.getSelectedIndex()));
          } else if (currentScreen == 4) {
            this.showWaitingScreen("Tambih Kontak", 0, "Nuju di proses");
            // User add: draftText holds the user name and pendingChoice the share-number choice.
            connection.addContact(null, null, draftText, null, null, null, null, groupPickerMenu.getItemId(groupPickerMenu.getSelectedIndex()), pendingChoice);
          } else if (currentScreen == 8) {
            // Accepts the first queued request with the choices read from its form.
            String[] requestInfo = (String[]) pendingMessages.firstElement();
            this.showWaitingScreen("Tarima Kontak", 0, "Nuju di proses");
            connection.acceptContact(requestInfo[0], pendingChoice, pendingShareNumber, groupPickerMenu.getItemId(groupPickerMenu.getSelectedIndex()));
          }
        } else if (command == editCommand) {
          // Edit opens an input box for the highlighted row or toggles a checkbox. Action 50 is
          // the default; screens 9, 15 and 22 use 11, 9 and 25.
          pendingAction = 50;
          switch (currentScreen) {
            case 4:
            case 9:
            case 15:
            case 22:
            case 30:
              if (chatForm.getItemType(chatForm.getSelectedIndex()) == 0 || chatForm.getItemType(chatForm.getSelectedIndex()) == 1) {
                if (currentScreen == 9) {
                  pendingAction = 11;
                } else if (currentScreen == 15) {
                  pendingAction = 9;
                } else if (currentScreen == 22) {
                  pendingAction = 25;
                }

                // Phone rows use phone input, password rows masked input except on screen 30,
                // everything else free text.
                this.showInputPrompt(chatForm.getLabel(chatForm.getSelectedIndex()), chatForm.getValue(chatForm.getSelectedIndex()) != null ? chatForm.getValue(chatForm.getSelectedIndex()) : "", 320, chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nomber HP") ? TextField.PHONENUMBER : chatForm.getLabel(chatForm.getSelectedIndex()).equals("Kata konci") && currentScreen != 30 ? TextField.PASSWORD : TextField.ANY, pendingAction);
              } else if (chatForm.getItemType(chatForm.getSelectedIndex()) == 6) {
                // Type 6 rows are checkboxes.
                chatForm.setChecked(chatForm.getSelectedIndex(), !chatForm.isChecked(chatForm.getSelectedIndex()));
                this.repaint();
              }
              break;
            case 8:
              // On the request form, Edit only toggles checkboxes.
              infoForm.setChecked(infoForm.getSelectedIndex(), !infoForm.isChecked(infoForm.getSelectedIndex()));
              this.repaint();
              break;
            default:
              // Other screens default to action 27; calls (17), code resend (40) and forgotten
              // details (14) use phone input with their own actions, and the port row numeric
              // input.
              pendingAction = 27;
              int inputConstraints = TextField.ANY;

              if (currentScreen == 23) {
                if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nomber HP")) {
                  inputConstraints = TextField.PHONENUMBER;
                }
              } else if (currentScreen == 17) {
                pendingAction = 6;
                inputConstraints = TextField.PHONENUMBER;
              } else if (currentScreen == 40) {
                pendingAction = 15;
                inputConstraints = TextField.PHONENUMBER;
              } else if (currentScreen == 14) {
                pendingAction = 24;
                inputConstraints = TextField.PHONENUMBER;
              } else if (currentScreen == 13 && chatForm.getLabel(chatForm.getSelectedIndex()).equals("Port")) {
                inputConstraints = TextField.NUMERIC;
              }

              this.showInputPrompt(chatForm.getLabel(chatForm.getSelectedIndex()), chatForm.getValue(chatForm.getSelectedIndex()) != null ? chatForm.getValue(chatForm.getSelectedIndex()) : "", 320, inputConstraints, pendingAction);
          }
        } else if (command == exitCommand) {
          // Before login the app exits directly; afterwards it logs out first.
          if (currentScreen == 15 || currentScreen == 42 || currentScreen == 49) {
            main.exitApp();
          } else {
            this.showWaitingScreen("Mulih", 0, "Mulih ti Aplikasi...");
            connection.sendRequest((short) 300);
          }
        }
      } else if (mode > 0) {
        // Next or Send while a popup is open, branching on pendingAction.
        switch (pendingAction) {
          case 12:
          case 16:
            this.setMode(0);

            // 12 and 16 close the popup, and 12 also returns to the login screen.
            if (pendingAction == 12) {
              currentScreen = 15;
            }
            break;
          case 14:
            // Notice acknowledged: login continues at stage 3.
            warningText = null;
            this.setMode(0);
            pendingAction = 0;
            this.connectStep(3);
            break;
          case 15:
            // Resends the code from a phone-number box; an empty box stays open.
            if (this.hasInputText()) {
              trimInputSuffix();
              this.showWaitingScreen("Kirim kode deui", 0, "Nyuhunkeun kode otentik");
              connection.sendCommand((short) 205, inputBox.getString());
            }

            return;
          case 18:
            // Coming from the login flow continues at stage 1; coming from the list
            // (pendingChoice) returns to it.
            if (!pendingChoice) {
              this.connectStep(1);
            } else {
              pendingChoice = false;
              currentScreen = 10;
              this.setMode(0);
            }
            break;
          case 19:
            this.setMode(3);
            break;
          case 20:
            this.connectStep(1);
            break;
          case 21:
            // Confirmed deletes send request 406 for the contact or 409 for the group.
            this.showWaitingScreen("Hapus Kontak", 0, "Nuju di proses");
            connection.sendIdCommand((short) 406, contactEntry.contactId);
            return;
          case 22:
            this.showWaitingScreen("Hapus Group", 0, "Nuju di proses");
            connection.sendIdCommand((short) 409, groupEntry.groupId);
            return;
          case 23:
            // The account notice leads to the activation screen.
            currentScreen = 41;
            this.setMode(0);
            break;
          case 29:
            this.showWaitingScreen("Angge Panggilan", 0, "Nyuhunkeun ngahubungi deui...");
            connection.requestCall(draftText, savedTargetNumber, 0);
            break;
          case 30:
            // Removing a network: its login fields are set to "" and sent, and connectState 3
            // marks the removal.
            connectState = 3;

            if (imDetails == null) {
              imDetails = new ChatRoom((short) 906);
            }

            if (imType == 85) {
              this.showWaitingScreen("Remove IM", this.getMode(), "Remove MSN...");
              imDetails.addField(new ProfileField((short) 15, ""));
              imDetails.addField(new ProfileField((short) 16, ""));
            } else if (imType == 86) {
              this.showWaitingScreen("Remove IM", this.getMode(), "Remove YAHOO...");
              imDetails.addField(new ProfileField((short) 18, ""));
              imDetails.addField(new ProfileField((short) 19, ""));
            } else if (imType == 88) {
              this.showWaitingScreen("Remove IM", this.getMode(), "Remove AIM...");
              imDetails.addField(new ProfileField((short) 21, ""));
              imDetails.addField(new ProfileField((short) 22, ""));
            } else if (imType == 87) {
              this.showWaitingScreen("Remove IM", this.getMode(), "Remove GTalk...");
              imDetails.addField(new ProfileField((short) 24, ""));
              imDetails.addField(new ProfileField((short) 25, ""));
            }

            connection.sendImDetails();
            break;
          case 35:
            this.showWaitingScreen("Blok Nu Ngangge", 29, "Nuju di proses");
            connection.setUserBlocked(contactListView.getContact(contactListView.getSelectedIndex()).getUserName(), true);
            break;
          case 38:
            // Opens a private chat with the typed nick in lower case.
            if (this.hasInputText()) {
              pendingEntry = new ContactEntry(inputBox.getString().toLowerCase(), 1, 1, 0);
              pendingEntry.setField(57, inputBox.getString().toLowerCase());
              contactListView.openChat(pendingEntry, 1, 1);
              display.setCurrent(this);
            }
            break;
          case 43:
            // The info popup closes to its parent mode.
            this.setMode(warningMenu.getParentMode());
            break;
          case 46:
            // Re-dispatches as Next with no popup.
            this.setMode(0);
            this.commandAction(nextCommand, this);
            break;
          default:
            break;
        }

        this.repaint();
      } else {
        // Next or Send with no popup: confirming an input box, or pressing a form button on the
        // canvas.
        if (display.getCurrent() == inputBox) {
          switch (pendingAction) {
            case 0:
            case 8:
            case 10:
              // Empty input keeps the box open.
              if (this.hasInputText()) {
                if (pendingAction == 0) {
                  this.showWaitingScreen("Tambih Group", 0, "Nuju di proses");
                  connection.addGroup(inputBox.getString());
                } else if (pendingAction == 10) {
                  this.showWaitingScreen("Dianyarkeun", 0, "Nuju di proses");
                  connection.renameGroup(inputBox.getString(), groupEntry.groupId);
                } else if (pendingAction == 8) {
                  this.showWaitingScreen("Kirim Serat", 0, "Nuju di proses");
                  connection.sendMessage((short) 9, contactEntry.mig33Name, contactEntry.contactId, inputBox.getString(), null, (short) 1);
                }
              }

              return;
            case 1:
              // The first SMS step saves the text and asks for the number.
              draftText = inputBox.getString();
              this.showInputPrompt("Nomber HP", contactEntry != null && contactEntry.phone != null ? contactEntry.phone : "", 320, TextField.PHONENUMBER, 2);
              return;
            case 2:
              // Sends the SMS with the number as destination and the saved text.
              if (this.hasInputText()) {
                trimInputSuffix();
                this.showWaitingScreen("SMS", 0, "SMS nuju dikirim...");
                connection.sendMessage((short) 2, inputBox.getString(), -1, draftText, null, (short) 1);
              }

              return;
            case 4:
              // Phone contact, step one: the number is saved and the name is asked next (action
              // 5).
              if (this.hasInputText()) {
                trimInputSuffix();
                draftText = inputBox.getString();
                this.showInputPrompt("Papan nami", "", 320, TextField.ANY, 5);
              }

              return;
            case 5:
              // More than one group opens the picker; otherwise the contact goes into the only
              // group.
              if (this.buildGroupPicker("Tambih ka Group", this.getMode()) > 1) {
                this.setMode(8);
                break;
              }

              this.showWaitingScreen("Tambih Kontak", 0, "Nuju di proses");
              connection.addContact(inputBox.getString(), draftText, null, null, null, null, null, groupPickerMenu.getItemId(0), false);
              return;
            case 6:
            case 9:
            case 11:
            case 15:
            case 24:
            case 25:
            case 27:
              // Field edits: the text is written back into the highlighted form row; nicknames are
              // stored in lower case, and other values lose a trailing NUL when they came from a
              // phone box.
              if (inputBox.getTitle().equals("Nami Nik")) {
                chatForm.setValue(chatForm.getSelectedIndex(), inputBox.getString().toLowerCase());
              } else {
                trimInputSuffix();
                chatForm.setValue(chatForm.getSelectedIndex(), inputBox.getString());
              }
              break;
            case 7: {
              // Sends the draft to the open chat; an empty draft keeps the box open.
              String messageText = inputBox.getString().trim();

              if (messageText.length() > 0) {
                synchronized (contactListView) {
                  activeContact = contactListView.getContact(contactListView.getSelectedIndex());

                  // Text starting with "/" is a command and is not echoed into the chat
                  if (!messageText.startsWith("/")) {
                    activeContact.addMessage(0, Defaults.credentials[0], messageText, roomList.parseEmoticons(messageText), (short) 1);
                  }

                  // Delivery route: a room id sends a room message, a contact id sends to the
                  // stored destination, otherwise the user name is used.
                  if (activeContact.getRoomId() != null) {
                    connection.sendRoomMessage((short) activeContact.getImType(), activeContact.getRoomId(), messageText, activeContact.getKind(), null, (short) 1);
                  } else if (activeContact.getCid() != -1) {
                    connection.sendMessage((short) activeContact.getImType(), activeContact.getDestination(), activeContact.getCid(), messageText, null, (short) 1);
                  } else if (activeContact.getUserName() != null) {
                    connection.sendMessage((short) activeContact.getImType(), activeContact.getUserName(), -1, messageText, null, (short) 1);
                  }
                }

                currentScreen = 6;
                break;
              }

              return;
            }
            case 13:
              // The activation code is sent with command 204.
              if (this.hasInputText()) {
                this.showWaitingScreen("Kaaslian Account", 0, "Nuju di proses");
                connection.sendCommand((short) 204, inputBox.getString());
              }
              break;
            case 31:
              // Adds an IM contact; the argument position follows the highlighted network label.
              if (this.hasInputText()) {
                this.showWaitingScreen("Tambih Kontak", 0, "Nuju di proses");

                if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("MSN")) {
                  connection.addContact(null, null, null, null, inputBox.getString().trim(), null, null, -1, false);
                } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Yahoo!")) {
                  connection.addContact(null, null, null, null, null, inputBox.getString().trim(), null, -1, false);
                } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Google Talk")) {
                  connection.addContact(null, null, null, null, null, null, inputBox.getString().trim(), -1, false);
                } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("AIM")) {
                  connection.addContact(null, null, null, inputBox.getString().trim(), null, null, null, -1, false);
                }
              }

              return;
            case 47:
              // Caption for the page's photo.
              photoSender.setCaption(inputBox.getString());
              break;
            case 50:
              // User-name rows are stored in lower case.
              if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nami Nu Nganggo mig33") || chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nu nampi Username")) {
                chatForm.setValue(chatForm.getSelectedIndex(), inputBox.getString().toLowerCase());
              } else {
                chatForm.setValue(chatForm.getSelectedIndex(), inputBox.getString());
              }
              break;
            default:
              break;
          }

          // Each input confirmed here returns to the canvas.
          display.setCurrent(this);
          this.repaint();
        } else {
          // A button pressed on a form screen.
          switch (currentScreen) {
            case 3:
            case 4:
            case 9:
            case 11:
            case 13:
            case 14:
            case 15:
            case 17:
            case 22:
            case 23:
            case 30:
            case 34:
            case 40:
            case 41:
              // Prepared before validation so the first missing field can write its message; shown
              // only when validation fails.
              errorMenu = new MenuScreen2(this, 21, "Kalepatan", 0);

              // The help row requests topic 4, 5, 2 or 1 on the call, registration, room creation
              // and room search screens.
              if (chatForm.getLabel(chatForm.getSelectedIndex()).compareTo("Bantosan?") == 0) {
                if (currentScreen == 17) {
                  this.showWaitingScreen("Angge Panggilan", 0, "Nyuhunkeun Bantosan...");
                  connection.requestHelp(4);
                } else if (currentScreen == 30) {
                  this.showWaitingScreen("Ngadaftarkeun", 0, "Nyuhunkeun Bantosan...");
                  connection.requestHelp(5);
                } else if (currentScreen == 11) {
                  this.showWaitingScreen("Ngadamel Kamar", 0, "Nyuhunkeun Bantosan...");
                  connection.requestHelp(2);
                } else if (currentScreen == 34) {
                  this.showWaitingScreen("Milari Kamar", 0, "Nyuhunkeun Bantosan...");
                  connection.requestHelp(1);
                }
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("mig33 kolibri")) {
                currentScreen = 4;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Nomber HP") && chatForm.getItemType(chatForm.getSelectedIndex()) == 5) {
                this.showInputPrompt("Nomber HP", "", 320, TextField.PHONENUMBER, 4);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("MSN")) {
                this.showInputPrompt("MSN Username", "", 320, TextField.ANY, 31);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("AIM")) {
                this.showInputPrompt("AIM Username", "", 320, TextField.ANY, 31);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Google Talk")) {
                this.showInputPrompt("Gtalk Username", "", 320, TextField.ANY, 31);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Yahoo!") && currentScreen == 3) {
                this.showInputPrompt("Yahoo! ID", "", 320, TextField.ANY, 31);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Macem sambungan")) {
                customConnection = true;
                currentScreen = 42;
                this.repaint();
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Lebetkeun Kode")) {
                this.showInputPrompt("Lebetkeun Kode", "", 320, TextField.NUMERIC, 13);
                return;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Kirim kode deui")) {
                currentScreen = 40;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Emutan deui engkin")) {
                // Postponing activation continues login at stage 2, or returns to the list when
                // the user came from there.
                if (!pendingChoice) {
                  this.connectStep(2);
                } else {
                  pendingChoice = false;
                  currentScreen = 10;
                }
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Lepat rincian")) {
                currentScreen = 14;
              } else if (!chatForm.getLabel(chatForm.getSelectedIndex()).equals("Daftar")) {
                // Submit: each row is checked in order and the first missing required value stops
                // the loop and stores its message. Checkbox rows save their settings as they are
                // read, even when a later row fails.
                formValid = true;
                shareNumber = false;
                itemIndex = 0;
                imLogin = null;
                imPassword = null;
                phoneNumber = null;
                targetNumber = null;
                startNumberInput = null;
                roomName = null;
                userName = null;
                contactName = null;
                msnUsername = null;
                aimUsername = null;
                yahooId = null;
                gtalkUsername = null;
                serverName = null;
                portNumber = null;
                fieldName = null;
                fieldValue = null;
                fieldHasValue = false;

                for (itemIndex = 0; itemIndex < chatForm.getItemCount(); ++itemIndex) {
                  fieldName = chatForm.getLabel(itemIndex);
                  fieldValue = chatForm.getValue(itemIndex);
                  fieldHasValue = fieldValue != null && fieldValue.length() > 0;

                  // Text rows, handled by label.
                  if (chatForm.getItemType(itemIndex) == 0) {
                    // Nick and recipient rows must be filled and feed imLogin; on the login screen
                    // they are also the user name.
                    if (!fieldName.equals("Nami Nik") && !fieldName.equals("Nu nampi Username")) {
                      if (!fieldName.equals("Papan nami") && !fieldName.equals("Nami anjeun")) {
                        // User name and phone are optional only on the details screen (9).
                        if (fieldName.equals("Nami Nu Nganggo mig33")) {
                          if (fieldHasValue) {
                            userName = fieldValue;
                          } else if (currentScreen != 9) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }
                        } else if (fieldName.equals("MSN Username")) {
                          if (fieldHasValue) {
                            msnUsername = fieldValue;
                          }
                        } else if (fieldName.equals("AIM Username")) {
                          if (fieldHasValue) {
                            aimUsername = fieldValue;
                          }
                        } else if (fieldName.equals("Gtalk Username")) {
                          if (fieldHasValue) {
                            gtalkUsername = fieldValue;
                          }
                        } else if (fieldName.equals("Yahoo! ID")) {
                          if (fieldHasValue) {
                            yahooId = fieldValue;
                          }
                        } else if (fieldName.equals("Kata konci")) {
                          if (!fieldHasValue) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }

                          imPassword = fieldValue;
                        } else if (fieldName.equals("Nomber HP")) {
                          if (fieldHasValue) {
                            phoneNumber = fieldValue;
                          } else if (currentScreen != 9) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }
                        } else if (fieldName.equals("Nomber Tujuan")) {
                          if (!fieldHasValue) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }

                          targetNumber = fieldValue;
                        } else if (fieldName.equals("Nomber mimiti")) {
                          if (!fieldHasValue) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }

                          startNumberInput = fieldValue;
                        } else if (!(fieldName.equals("Nami Kamar") || fieldName.equals("Nami Kamar Anyar"))) {
                          if (fieldName.equals("Server")) {
                            if (!fieldHasValue) {
                              formValid = false;
                              errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                              break;
                            }

                            serverName = fieldValue;
                          } else if (fieldName.equals("Port")) {
                            if (!fieldHasValue) {
                              formValid = false;
                              errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                              break;
                            }

                            portNumber = fieldValue;
                          }
                        } else {
                          if (!fieldHasValue) {
                            formValid = false;
                            errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                            break;
                          }

                          roomName = fieldValue;
                        }
                      } else {
                        if (!fieldHasValue) {
                          formValid = false;
                          errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                          break;
                        }

                        contactName = fieldValue;
                      }
                    } else {
                      if (!fieldHasValue) {
                        formValid = false;
                        errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                        break;
                      }

                      imLogin = chatForm.getValue(itemIndex);

                      if (currentScreen == 15) {
                        userName = fieldValue;
                      }
                    }
                  } else if (chatForm.getItemType(itemIndex) == 1) {
                    // Password rows.
                    if (fieldName.equals("Kata konci")) {
                      if (!fieldHasValue) {
                        formValid = false;
                        errorMenu.updateText(new StringBuffer(String.valueOf(fieldName)).append("di butuhkeun").toString());
                        break;
                      }

                      imPassword = fieldValue;

                      if (currentScreen == 15) {
                        imPassword = fieldValue.toString();
                      }
                    }
                  } else if (chatForm.getItemType(itemIndex) == 6) {
                    // Checkbox rows by their value: terms must be checked, the share-number and
                    // save-password choices are read, and the rest save the network or
                    // offline-contacts setting named by their label.
                    int settingId = 0;

                    if (chatForm.getValue(itemIndex).equals("TC")) {
                      if (!chatForm.isChecked(itemIndex)) {
                        formValid = false;
                        errorMenu.updateText("Anjeun kedah satuju kana syarat-syarat sareng katangtosan.");
                        break;
                      }
                    } else if (chatForm.getValue(itemIndex).equals("Bagikeun nomer HP")) {
                      shareNumber = chatForm.isChecked(itemIndex);
                    } else if (chatForm.getValue(itemIndex).equals("Simpen Kata konci")) {
                      saveSettingValue(1, chatForm.isChecked(itemIndex) ? 1 : 0);
                      settingsMenu.setItem(0, -1, "Simpen Kata konci", (byte) 1, loadSettingValue(1) == 1 ? "ON" : "OFF", -1, null);
                    } else if (chatForm.getValue(itemIndex).equals("Tanda supaya teu katingalian")) {
                      saveSettingValue(13, chatForm.isChecked(itemIndex) ? 1 : 0);
                    } else {
                      // A label matching no network maps to setting 6, the offline-contacts store.
                      if (chatForm.getLabel(itemIndex).equals("MSN")) {
                        settingId = 4;
                      } else if (chatForm.getLabel(itemIndex).equals("Yahoo!")) {
                        settingId = 5;
                      } else if (chatForm.getLabel(itemIndex).equals("AIM")) {
                        settingId = 7;
                      } else if (chatForm.getLabel(itemIndex).equals("Google Talk")) {
                        settingId = 3;
                      } else {
                        settingId = 6;
                      }

                      saveSettingValue(settingId, chatForm.isChecked(itemIndex) ? 1 : 0);

                      if (chatForm.getLabel(itemIndex).equals("Tenjokeun Kontak offline")) {
                        offlineContacts = chatForm.isChecked(itemIndex);
                      }
                    }
                  }
                }

                // All required values present: send the screen's request.
                if (formValid) {
                  switch (currentScreen) {
                    case 4:
                      // The user name goes to draftText and the share choice to pendingChoice for
                      // the Done handler if the picker opens.
                      draftText = userName;
                      pendingChoice = shareNumber;

                      if (this.buildGroupPicker("Tambih ka Group", this.getMode()) > 1) {
                        this.setMode(8);
                        this.repaint();
                      } else {
                        this.showWaitingScreen("Tambih Kontak", 0, "Nuju di proses");
                        connection.addContact(null, null, userName, null, null, null, null, groupPickerMenu.getItemId(0), shareNumber);
                      }
                      break;
                    case 9:
                      this.showWaitingScreen("Anyarkeun Rincian", 0, "Nuju di proses");
                      connection.updateContact(contactName, phoneNumber, userName, msnUsername, yahooId, aimUsername, gtalkUsername, contactEntry.contactId, contactEntry.groupId);
                      break;
                    case 11:
                      this.showWaitingScreen("Ngadamel Kamar", 0, "Nuju di proses");
                      connection.sendCommand((short) 705, roomName);
                      break;
                    case 13:
                      // Manual server: TCP mode with the entered server and port, then test
                      // request 2.
                      Main.connectionMode = Main.tcpMode;
                      Config.server = serverName;
                      Config.port = portNumber;
                      this.showWaitingScreen("Berebet....", 0, "Hubungan nuju di test...");
                      connection.sendRequest((short) 2);
                      break;
                    case 14:
                      this.showWaitingScreen("Lepat rincian", 0, "Nyuhunkeun info...");
                      connection.requestForgottenDetails(phoneNumber);
                      break;
                    case 15:
                      this.showWaitingScreen("Lebet", 0, "Nyambungkeun...");
                      connection.login(userName, imPassword);
                      break;
                    case 17:
                      this.showWaitingScreen("Angge Panggilan", 0, "Nyuhunkeun info...");
                      connection.requestCall(startNumberInput, targetNumber, 1);
                      break;
                    case 22:
                      // The third field of each network is a byte 0.
                      if (imDetails == null) {
                        imDetails = new ChatRoom((short) 906);
                      }

                      if (imType == 85) {
                        this.showWaitingScreen("MSN Setup", this.getMode(), "Nuju di proses");
                        imDetails.addField(new ProfileField((short) 15, imLogin));
                        imDetails.addField(new ProfileField((short) 16, imPassword));
                        imDetails.addField(new ProfileField((short) 17, (byte) 0));
                      } else if (imType == 86) {
                        this.showWaitingScreen("Yahoo! Setup", this.getMode(), "Nuju di proses");
                        imDetails.addField(new ProfileField((short) 18, imLogin));
                        imDetails.addField(new ProfileField((short) 19, imPassword));
                        imDetails.addField(new ProfileField((short) 20, (byte) 0));
                      } else if (imType == 87) {
                        this.showWaitingScreen("Gtalk Setup", this.getMode(), "Nuju di proses");
                        imDetails.addField(new ProfileField((short) 24, imLogin));
                        imDetails.addField(new ProfileField((short) 25, imPassword));
                        imDetails.addField(new ProfileField((short) 26, (byte) 0));
                      } else if (imType == 88) {
                        this.showWaitingScreen("AIM Setup", this.getMode(), "Nuju di proses");
                        imDetails.addField(new ProfileField((short) 21, imLogin));
                        imDetails.addField(new ProfileField((short) 22, imPassword));
                        imDetails.addField(new ProfileField((short) 23, (byte) 0));
                      }

                      connection.sendImDetails();
                      break;
                    case 23:
                      this.showWaitingScreen("Ngajak Rencang", 0, "Nuju di proses");
                      connection.inviteFriend(phoneNumber, contactName);
                      break;
                    case 30:
                      this.showWaitingScreen("Ngadaftarkeun", 0, "Daftarkeun nu nganggo...");
                      connection.register(imLogin, imPassword, phoneNumber);
                      break;
                    case 34:
                      activeMenu = null;
                      roomSearch = roomName;
                      this.showWaitingScreen("Milari Kamar", 0, "Nyuhunkeun info...");
                      connection.requestRooms(roomName, -1, null);
                      break;
                    case 40:
                      this.showWaitingScreen("Kirim kode deui", 0, "Nuju di proses");
                      connection.sendCommand((short) 205, phoneNumber);
                  }
                } else {
                  // Invalid form: shows the error popup.
                  this.setMode(21);
                }
              } else {
                // The "Daftar" row opens registration.
                currentScreen = 30;
              }

              this.repaint();
              break;
            case 8:
              // Accept reads both checkboxes; each choice stays true when its row is missing.
              if (infoForm.getLabel(infoForm.getSelectedIndex()).equals("Tampi")) {
                pendingChoice = true;
                pendingShareNumber = true;

                for (itemIndex = 0; itemIndex < infoForm.getItemCount(); ++itemIndex) {
                  if (infoForm.getItemType(itemIndex) == 6) {
                    if (infoForm.getValue(itemIndex).equals("Tambih ka daftar kontak")) {
                      if (!infoForm.isChecked(itemIndex)) {
                        pendingChoice = false;
                      }
                    } else if (infoForm.getValue(itemIndex).equals("Bagikeun nomer HP") && !infoForm.isChecked(itemIndex)) {
                      pendingShareNumber = false;
                    }
                  }
                }

                if (this.buildGroupPicker("Tambih ka Group", this.getMode()) > 1) {
                  this.setMode(8);
                  display.setCurrent(this);
                  this.repaint();
                } else {
                  this.showWaitingScreen("Tarima Kontak", 0, "Nuju di proses");

                  synchronized (pendingMessages) {
                    acceptedInfo = (String[]) pendingMessages.firstElement();
                    connection.acceptContact(acceptedInfo[0], pendingChoice, pendingShareNumber, groupPickerMenu.getItemId(0));
                  }
                }
              } else if (infoForm.getLabel(infoForm.getSelectedIndex()).equals("Tolak")) {
                // Reject sends command 414 with the requester.
                this.showWaitingScreen("Nyuhunkeun Kontak", 0, "Nuju di proses");

                synchronized (pendingMessages) {
                  String[] requestInfo = (String[]) pendingMessages.firstElement();
                  connection.sendCommand((short) 414, requestInfo[0]);
                }
              } else if (infoForm.getLabel(infoForm.getSelectedIndex()).equals("Ningal Nu Nganggo")) {
                // Opens the requester's page from element 1.
                synchronized (pendingMessages) {
                  String[] requestData = (String[]) pendingMessages.firstElement();
                  this.showPage(requestData[1], null, 48);
                }

                this.repaint();
              }
              break;
            case 42:
              // Manual opens the server form. HTTP is saved as setting 10, while other choices use
              // TCP without saving it.
              if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Manual")) {
                currentScreen = 13;
                this.repaint();
                return;
              }

              if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("HTTP")) {
                Main.connectionMode = Main.httpMode;
                saveSettingValue(10, Main.connectionMode);
              } else {
                Main.connectionMode = Main.tcpMode;
              }

              this.showWaitingScreen("Sambungan", 0, "Nyambungkeun...");
              connection.sendRequest((short) 2);
              break;
            case 43:
              // The welcome screen leads to login or registration.
              if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Lebet")) {
                currentScreen = 15;
              } else if (chatForm.getLabel(chatForm.getSelectedIndex()).equals("Ngadaftarkeun")) {
                currentScreen = 30;
              }

              this.repaint();
              break;
            case 44:
            case 46:
            case 48:
              // Result from the page's selected link: element 0 is a code and element 1 its data.
              selectedLink = photoSender.getResult();

              if (selectedLink != null) {
                // Code "2" sends the link to the open chat as message type 5 and shows the chat.
                if (selectedLink[0].equals("2")) {
                  synchronized (contactListView) {
                    activeContact = contactListView.getContact(contactListView.getSelectedIndex());
                    activeContact.addMessage(0, Defaults.credentials[0], "Photo nuju dikirim...", null, (short) 1);

                    if (activeContact.getCid() != -1) {
                      connection.sendMessage((short) activeContact.getImType(), activeContact.getDestination(), activeContact.getCid(), selectedLink[1], null, (short) 5);
                    } else if (activeContact.getRoomId() != null) {
                      connection.sendRoomMessage((short) activeContact.getImType(), activeContact.getRoomId(), selectedLink[1], activeContact.getKind(), null, (short) 5);
                    }
                  }

                  currentScreen = 6;
                } else if (!selectedLink[0].equals("0") && !selectedLink[0].equals("1")) {
                  // Code "4" hands the address to the platform and exits; other unlisted codes
                  // open the photo-source popup for an upload (action 26).
                  if (selectedLink[0].equals("4")) {
                    try {
                      this.main.platformRequest(selectedLink[1]);
                      main.exitApp();
                    } catch (Exception browserError) {
                      this.showPendingAction(new StringBuffer("Teu tiasa nyuhunkeun browser asli:").append(browserError.getMessage()).toString(), pendingAction, "Kalepatan", 0, currentScreen, 21);
                    }
                  } else {
                    activeMenu = new MenuScreen2(this, 28, "Tambah Photo", this.getMode());
                    pendingAction = 26;
                    activeMenu.addItem(-1, "Ti Kamera", CameraSupport.isCameraSupported() ? (byte) 1 : (byte) 2, null, -1);
                    activeMenu.addItem(-1, "Ti HP", CameraSupport.isImagePickerSupported() ? (byte) 1 : (byte) 2, null, -1);
                    this.setMode(28);
                  }
                } else {
                  // Codes "0" and "1" load the linked page with element 2 as the body.
                  this.showPage(selectedLink[1], selectedLink[2], 48);
                }
              }

              this.repaint();
              break;
            case 45:
            case 47:
              // A picker still browsing selects the image; otherwise the captured or picked bytes
              // are sent.
              if (currentScreen == 47 && imagePicker.state == 0) {
                imagePicker.select();
              } else {
                // A photo for a chat is sent as type 2 with the image bytes, then the chat is
                // shown.
                if (pendingAction == -1) {
                  synchronized (contactListView) {
                    activeContact = contactListView.getContact(contactListView.getSelectedIndex());
                    activeContact.addMessage(0, Defaults.credentials[0], "Photo nuju dikirim...", null, (short) 1);

                    if (activeContact.getCid() != -1) {
                      connection.sendMessage((short) activeContact.getImType(), activeContact.getDestination(), activeContact.getCid(), "Photo nuju dikirim...", currentScreen == 45 ? cameraCapture.imageBytes : imagePicker.imageBytes, (short) 2);
                    } else if (activeContact.getRoomId() != null) {
                      connection.sendRoomMessage((short) activeContact.getImType(), activeContact.getRoomId(), null, activeContact.getKind(), currentScreen == 45 ? cameraCapture.imageBytes : imagePicker.imageBytes, (short) 2);
                    }
                  }

                  currentScreen = 6;
                } else if (pendingAction == 26) {
                  // Page upload: the type comes from the page's link code, with 3 mapped to 1;
                  // when there is no link result yet, nothing is sent.
                  short photoType = 1;

                  if (photoSender != null) {
                    String[] photoResult = photoSender.getResult();

                    if (photoResult == null) {
                      return;
                    }

                    photoType = Short.parseShort(photoResult[0]);

                    if (photoType == 3) {
                      photoType = 1;
                    }
                  }

                  this.showWaitingScreen("Tambah Photo", 0, "Nuju di proses");
                  connection.uploadPhoto((short) 1, currentScreen == 45 ? cameraCapture.imageBytes : imagePicker.imageBytes, photoType);
                  currentScreen = 48;
                  pendingAction = -1;
                }

                this.repaint();
              }
              break;
            case 49:
              // First-run Next opens the connection type screen.
              chatForm = new MenuScreen("mig33 kolibri", 42, null);
              currentScreen = 42;
              this.repaint();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  /**
   * Replaces inputBox with a fresh box carrying Next and Back, stores actionId in pendingAction
   * for the Next and Back handlers, and shows it. The removals act on the new box, which has no
   * commands yet.
   */
  public void showInputPrompt(String promptTitle, String initialValue, int maxLength, int inputMode, int actionId) {
    inputBox = new TextBox(promptTitle, initialValue, maxLength, inputMode);
    inputBox.setCommandListener(this);
    inputBox.removeCommand(editCommand);
    inputBox.removeCommand(doneCommand);
    inputBox.removeCommand(sendCommand);
    inputBox.removeCommand(insertEmoticonCommand);
    inputBox.removeCommand(insertNickCommand);
    inputBox.addCommand(nextCommand);
    inputBox.addCommand(backCommand);
    pendingAction = actionId;
    display.setCurrent(inputBox);
    currentCommand = nextCommand;
  }

  /**
   * Handles arrow, FIRE and number keys. With a popup open the arrows move in the popup; otherwise
   * the current screen's view scrolls or moves.
   */
  public void keyPressed(int keyCode) {
    MenuScreen tempMenu;

    switch (this.getGameAction(keyCode)) {
      case DOWN:
        if (getMode() > 0) {
          this.getActiveMenu().scrollDown();
        } else {
          switch (currentScreen) {
            case 1:
            case 12:
            case 18:
            case 35:
            case 36:
            case 49:
              infoForm.scrollDown();
              this.repaint();
              break;
            case 6:
              // Repaints only below the title bar, and only when the chat actually scrolled.
              if (contactListView.getContact(contactListView.getSelectedIndex()).scrollDown()) {
                this.repaint(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
              }
              break;
            case 7:
              if (roomList.moveDown()) {
                this.repaint();
              }
              break;
            case 10:
              contactListModel.moveDown();
              this.repaint(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
              break;
            case 44:
            case 48:
              // Page scrolling works only after the page has drawn (state above 1).
              if (photoState > 1) {
                photoSender.scrollDown();
              }
              break;
            case 47:
              imagePicker.moveDown();
              break;
            default:
              // Form screens move the highlight; screen 8 uses infoForm.
              tempMenu = currentScreen == 8 ? infoForm : chatForm;
              tempMenu.selectNext();
              this.repaint();
          }
        }
        break;
      case FIRE:
        // FIRE on the list opens the row menu for the entry, then runs Menu, which opens the
        // matching row menu again, and Select on its highlighted item.
        if (currentScreen == 10 && this.getMode() == 0) {
          ContactEntry tempEntry = contactListModel.getEntry(contactListModel.getSelectedIndex());

          if (tempEntry.type == 3) {
            this.setMode(10);
            roomsRowMenu.show();
          } else if (tempEntry.type == 4) {
            this.setMode(39);
            messagesRowMenu.show();
          } else if (tempEntry.type == 1) {
            this.setMode(1);
            // A contact can be chatted with unless it is blocked and its presence is 99; for
            // example a blocked contact at presence 1 can still be chatted with.
            boolean canChat = !tempEntry.isBlocked() || tempEntry.presence != 99;

            if (messageUrl != null) {
              if (canChat) {
                mainMenu.setItem(0, -1, "Chat", (byte) 1, null, -1, null);
              } else if (tempEntry.mig33Name != null) {
                mainMenu.setItem(0, -1, "Kirim Serat", (byte) 1, null, -1, null);
              } else {
                mainMenu.setItem(0, -1, "Chat", (byte) 2, null, -1, null);
              }
            } else {
              mainMenu.setItem(0, -1, "Chat", canChat ? (byte) 1 : (byte) 2, null, -1, null);
            }

            mainMenu.show();
          } else if (tempEntry.type == 0) {
            this.setMode(2);
            groupRowMenu.show();
          }

          this.commandAction(menuCommand, this);
          this.commandAction(selectCommand, this);
        } else if (currentScreen != 48 && currentScreen != 44 && currentScreen != 46) {
          // Other non-page screens run the key that paint marked as primary.
          if (currentCommand != null) {
            this.commandAction(currentCommand, this);
          }
        } else if (sendInProgress) {
          // Pages: during a selection FIRE confirms it, with a popup open it runs the primary key,
          // and otherwise Menu then Select act on the page menu's highlighted item.
          this.commandAction(selectCommand, this);
        } else if (currentCommand != null && this.getMode() != 0) {
          this.commandAction(currentCommand, this);
        } else {
          this.commandAction(menuCommand, this);
          this.commandAction(selectCommand, this);
        }
        break;
      case LEFT:
        // Left and right on the list or chat call scrollBy with 1 and 2.
        if (getMode() == 0 && (currentScreen == 10 || currentScreen == 6)) {
          contactListView.scrollBy(1);
        } else if (currentScreen != 48 && currentScreen != 44) {
          if (currentScreen == 47) {
            if (imagePicker.moveLeft()) {
              this.repaint();
            }
          } else {
            if (currentScreen == 7) {
              if (roomList.moveLeft()) {
                this.repaint();
              }
            }
          }
        } else if (photoState > 1) {
          // Page panning works only after the page has drawn.
          if (photoSender.moveLeft()) {
            this.repaint();
          }
        }
        break;
      case RIGHT:
        if (getMode() == 0 && (currentScreen == 10 || currentScreen == 6)) {
          contactListView.scrollBy(2);
        } else if (currentScreen != 48 && currentScreen != 44) {
          if (currentScreen == 47) {
            if (imagePicker.moveRight()) {
              this.repaint();
            }
          } else {
            if (currentScreen == 7) {
              if (roomList.moveRight()) {
                this.repaint();
              }
            }
          }
        } else if (photoState > 1) {
          if (photoSender.moveRight()) {
            this.repaint();
          }
        }
        break;
      case UP:
        if (getMode() > 0) {
          this.getActiveMenu().scrollUp();
          this.repaint();
        } else {
          switch (currentScreen) {
            case 1:
            case 12:
            case 18:
            case 35:
            case 36:
            case 49:
              infoForm.scrollUp();
              this.repaint();
              break;
            case 6:
              if (contactListView.getContact(contactListView.getSelectedIndex()).scrollUp()) {
                this.repaint(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
              }
              break;
            case 7:
              if (roomList.moveUp()) {
                this.repaint();
              }
              break;
            case 10:
              contactListModel.moveUp();
              this.repaint(0, titleBarHeight, screenWidth, screenHeight - titleBarHeight);
              break;
            case 44:
            case 48:
              if (photoState > 1) {
                photoSender.scrollUp();
                this.repaint();
              }
              break;
            case 47:
              imagePicker.moveUp();
              break;
            default:
              tempMenu = currentScreen == 8 ? infoForm : chatForm;
              tempMenu.selectPrevious();
              this.repaint();
          }
        }
        break;
      default:
        // Number keys with no popup: on the list 3, 9, 1 and 7 call openGroup, closeGroup,
        // toggleGroup and resetView; on pages 9 zooms in and 3 zooms out; on the emoticon grid 9
        // and 3 page down and up.
        if (getMode() == 0) {
          if (currentScreen == 10) {
            if (keyCode == KEY_NUM3) {
              contactListModel.openGroup();
            } else if (keyCode == KEY_NUM9) {
              contactListModel.closeGroup();
            } else if (keyCode == KEY_NUM1) {
              contactListModel.toggleGroup();
            } else if (keyCode == KEY_NUM7) {
              contactListModel.resetView();
            }
          } else if (currentScreen == 48 || currentScreen == 46 || currentScreen == 44) {
            if (keyCode == KEY_NUM9) {
              photoSender.zoomIn();
            } else if (keyCode == KEY_NUM3) {
              photoSender.zoomOut();
            }
          } else {
            if (currentScreen == 7) {
              if (keyCode == KEY_NUM9) {
                if (roomList.pageDown()) {
                  this.repaint();
                }
              } else if (keyCode == KEY_NUM3) {
                if (roomList.pageUp()) {
                  this.repaint();
                }
              }
            }
          }
        }
    }
  }

  /**
   * Fixed popups map to their own menus; any other non-zero mode uses activeMenu.
   */
  private MenuScreen2 getActiveMenu() {
    switch (this.getMode()) {
      case 0:
        return null;
      case 1:
        return mainMenu;
      case 2:
        return groupRowMenu;
      case 3:
        return settingsMenu;
      case 20:
        return warningMenu;
      case 21:
        return errorMenu;
      case 23:
        return waitingMenu;
      case 22:
        return confirmMenu;
      case 39:
        return messagesRowMenu;
      case 10:
        return roomsRowMenu;
      case 8:
        return groupPickerMenu;
    }

    return activeMenu;
  }

  /**
   * Draws a four-row black triangle pointing up with its apex at (x, y): row i is 2i+2 pixels wide
   * and starts one pixel further left, so the base at y+3 spans x-3 to x+4. The previous colour is
   * restored.
   */
  public static void drawUpArrow(Graphics g, int x, int y) {
    savedColor = g.getColor();
    g.setColor(0, 0, 0);

    for (int i = 0; i < 4; ++i) {
      g.drawLine(x, y, x + 1 + 2 * i, y);
      --x;
      ++y;
    }

    g.setColor(savedColor);
  }

  /**
   * Mirror of drawUpArrow drawn upward from y-1, so the 2-pixel apex is at y-1 and the 8-pixel
   * base at y-4.
   */
  public static void drawDownArrow(Graphics g, int x, int y) {
    savedColor = g.getColor();
    g.setColor(0, 0, 0);
    --y;

    for (int i = 0; i < 4; ++i) {
      g.drawLine(x, y, x + 1 + 2 * i, y);
      --x;
      --y;
    }

    g.setColor(savedColor);
  }

  /**
   * Vertical rows moving right and up from (x, y): the apex is 2 pixels tall at x, and the column
   * at x+3 spans y-3 to y+4, so the triangle points left.
   */
  public static void drawLeftArrow(Graphics g, int x, int y) {
    savedColor = g.getColor();
    g.setColor(0, 0, 0);

    for (int i = 0; i < 4; ++i) {
      g.drawLine(x, y, x, y + 2 * i + 1);
      ++x;
      --y;
    }

    g.setColor(savedColor);
  }

  /**
   * Starts at x-1 and moves left, so the 2-pixel apex is at x-1 and the base at x-4, pointing
   * right.
   */
  public static void drawRightArrow(Graphics g, int x, int y) {
    savedColor = g.getColor();
    g.setColor(0, 0, 0);
    --x;

    for (int i = 0; i < 4; ++i) {
      g.drawLine(x, y, x, y + 2 * i + 1);
      --x;
      --y;
    }

    g.setColor(savedColor);
  }

  /**
   * Offers are stacked and used last in, first out. removeFileOffer throws if the stack is empty.
   */
  public void addFileOffer(ChatRoom fileOffer) {
    // Adding and removing lock this canvas, while currentFileOffer locks the vector itself.
    synchronized (this) {
      fileOffers.addElement(fileOffer);
    }
  }

  public void removeFileOffer() {
    synchronized (this) {
      fileOffers.removeElementAt(fileOffers.size() - 1);
    }
  }

  /**
   * Returns the newest offer, or null when none is pending.
   */
  public ChatRoom currentFileOffer() {
    synchronized (fileOffers) {
      return fileOffers.size() > 0 ? (ChatRoom) fileOffers.elementAt(fileOffers.size() - 1) : null;
    }
  }

  // Background loop: splash, camera calibration, cache clearing and header blinking
  public void run() {
    // The loop never ends. In the splash phase it waits until paint notifies or 10 seconds pass,
    // builds the screens, clears the splash flag and repaints.
    while (true) {
      if (loadingSplash) {
        synchronized (this) {
          try {
            this.wait(10000L);
          } catch (Exception waitErr) {
          }
        }

        this.initScreens();
        loadingSplash = false;
        this.repaint();
      } else {
        if (cameraPending) {
          // One probe per loop pass with no wait between them. Example: the text starts at 10% and
          // reads 90% after the eighth probe; the next pass stores setting 9 as 1 and shows the
          // camera menu.
          if (cameraStep <= 8) {
            captureSnapshot(cameraStep);
            ++cameraStep;
            activeMenu.updateText(new StringBuffer("Antosan heula,nya...").append(cameraStep * 10).append("%").toString());
          } else {
            cameraPending = false;
            saveSettingValue(9, 1);
            buildCameraMenu();
          }

          this.repaint();
        } else if (clearCacheRequested) {
          // Cache clearing runs once, then closes the waiting popup and returns to settings.
          RoomList.reset();
          clearCacheRequested = false;
          waitingMenu.hide();
          this.setMode(3);
          this.repaint();
        } else if (repaintRequested) {
          // Blinking toggles every 750 ms and repaints only the title bar.
          cursorVisible = !cursorVisible;
          this.repaint(0, 0, screenWidth, titleBarHeight);

          try {
            Thread.sleep(750L);
          } catch (Exception sleepErr) {
          }
        } else {
          // Idle: waits up to 30 seconds or until requestRepaint, the cache or camera items, or
          // paint notifies.
          synchronized (this) {
            try {
              this.wait(30000L);
            } catch (Exception waitErr) {
            }
          }
        }
      }
    }
  }
}
