package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The top bar over screens 10 and 6: the own presence, then one tab for the contact list (index
 * -1, named after the user) and one per open chat. A chat that gets a message while it is not
 * the shown one is unread: its tab blinks until it is selected or closed.
 */
public class ContactListView {
  private ChatCanvas canvas;
  private Vector chats = new Vector();
  private Vector unread = new Vector();
  /**
   * -1 is the contact list tab; 0 and up are indexes into chats.
   */
  private int selectedIndex = -1;
  /**
   * Starts at -1 so the contact list tab is in view.
   */
  private int firstTab = -1;
  private int presence = 1;

  public ContactListView(ChatCanvas canvas, ContactListModel model) {
    this.canvas = canvas;
  }

  public synchronized int getSelectedIndex() {
    return selectedIndex;
  }

  public synchronized ActiveContact getContact(int index) {
    return (ActiveContact) chats.elementAt(index);
  }

  /**
   * Opens, or finds, the one-to-one chat with the entry over imType and shows it. Every caller
   * passes select 1.
   */
  public synchronized void openChat(ContactEntry entry, int imType, int select) {
    // This chat object only supplies the destination; chatWith returns an open chat with the same
    // service and destination when there is one.
    ActiveContact chat = new ActiveContact(entry, imType);
    select(chats.indexOf(chatWith(chat, chat.getDestination())));
    canvas.setMode(0);
  }

  /**
   * Closes the shown chat and shows the one before it, or the contact list.
   */
  public synchronized void closeChat() {
    remove(selectedIndex);
  }

  public synchronized void clearSelection() {
    selectedIndex = -1;
  }

  /**
   * Direction 1 selects the tab on the left, 2 the one on the right; the ends wrap round.
   */
  public synchronized void scrollBy(int direction) {
    int tabs = chats.size() + 1;
    // Indexes are shifted by one so -1 becomes 0; left adds tabs - 1, which is one step back
    // modulo tabs. With 2 chats, left from -1 gives (0 + 2) % 3 - 1 = 1, the last chat.
    select((selectedIndex + 1 + (direction == 1 ? tabs - 1 : 1)) % tabs - 1);
  }

  /**
   * Type 1 is the own service, the presence shown in the bar.
   */
  public synchronized void setPresence(int presenceType, int presenceValue) {
    if (presenceType == 1) {
      presence = presenceValue;
      canvas.repaint();
    }
  }

  public synchronized void paint(Graphics g) {
    int height = ChatCanvas.titleBarHeight;
    CameraSupport.drawTitle(g, "", height, false);
    g.drawRGB(ChatCanvas.loadEmoticonPixels(ContactListModel.presenceTile(presence)), 0, 12, 2, (height - 12) / 2,
            12, 12, true);
    // Tabs are at least 60 pixels wide beside 30 reserved pixels: a 176-pixel screen gives 2 tabs
    // of 73 pixels.
    int visibleTabs = Math.max(1, (ChatCanvas.screenWidth - 30) / 60);
    int tabWidth = (ChatCanvas.screenWidth - 30) / visibleTabs;

    // Scrolls the tabs just enough to keep the selected one in view.
    if (selectedIndex < firstTab) {
      firstTab = selectedIndex;
    } else if (selectedIndex >= firstTab + visibleTabs) {
      firstTab = selectedIndex - visibleTabs + 1;
    }

    g.setFont(ChatCanvas.smallFont);

    for (int i = firstTab; i < chats.size() && i < firstTab + visibleTabs; ++i) {
      int x = 22 + (i - firstTab) * tabWidth;

      // An unread tab is filled orange only while cursorVisible is true, which makes it blink;
      // index -1 has no chat to check.
      if (i == selectedIndex || canvas.cursorVisible && i >= 0 && unread.contains(getContact(i))) {
        g.setColor(i == selectedIndex ? 0xffffff : 0xff9900);
        g.fillRect(x, 2, tabWidth - 2, height - 3);
      }

      g.setColor(i == selectedIndex ? 0x000000 : 0xffffff);
      g.drawRect(x, 2, tabWidth - 2, height - 3);
      g.drawString(ChatCanvas.truncateText(i == -1 ? Defaults.credentials[0] : getContact(i).getTitle(), tabWidth - 8, g),
              x + 3, (height - ChatCanvas.getFontLineHeight(g)) / 2, Graphics.LEFT | Graphics.TOP);
    }

    // An unread chat whose tab is out of view makes the arrow on its side blink.
    g.setColor(0xff9900);

    if (firstTab > -1) {
      // The range starts at 0 because tab -1 is never unread.
      if (canvas.cursorVisible && hasUnread(0, firstTab)) {
        g.fillRect(14, 2, 7, height - 3);
      }

      ChatCanvas.drawLeftArrow(g, 16, height / 2);
    }

    if (firstTab + visibleTabs < chats.size()) {
      if (canvas.cursorVisible && hasUnread(firstTab + visibleTabs, chats.size())) {
        g.fillRect(ChatCanvas.screenWidth - 8, 2, 7, height - 3);
      }

      ChatCanvas.drawRightArrow(g, ChatCanvas.screenWidth - 2, height / 2);
    }
  }

  private boolean hasUnread(int from, int to) {
    for (int i = from; i < to; ++i) {
      if (unread.contains(getContact(i))) {
        return true;
      }
    }

    return false;
  }

  /**
   * Finds or opens the room (kind 3) or group chat (kind 2) with that id and shows it.
   */
  public synchronized ActiveContact openRoom(int kind, String id, String title) {
    ActiveContact chat = findRoom(id);

    if (chat == null) {
      chat = new ActiveContact(kind, id, title);
      chats.addElement(chat);
    }

    select(chats.indexOf(chat));
    return chat;
  }

  public synchronized ActiveContact findRoom(String id) {
    for (int i = 0; i < chats.size(); ++i) {
      if (id.equals(getContact(i).getRoomId())) {
        return getContact(i);
      }
    }

    return null;
  }

  /**
   * Finds or opens the one-to-one chat with userName over imType, leaving the selection as it
   * is. A user who is not in the contact list gets an entry of their own.
   */
  public synchronized ActiveContact incoming(ContactEntry entry, int imType, String userName) {
    if (entry == null) {
      entry = new ContactEntry(userName, 1, 1, 0);
      entry.setField(57, userName);
    }

    return chatWith(new ActiveContact(entry, imType), userName);
  }

  /**
   * Closes the room or group chat with that id, if it is open.
   */
  public synchronized void closeChat(String id) {
    int index = chats.indexOf(findRoom(id));

    if (index != -1) {
      remove(index);
    }
  }

  /**
   * Called after a message was added to chat: a chat that is not the shown one becomes unread,
   * and the first unread mark starts the blinking.
   */
  public synchronized void messageAdded(ActiveContact chat) {
    // requestRepaint runs only when a chat newly joins unread, and releaseRepaint only when
    // removeElement finds it, so the calls stay paired.
    if (chats.indexOf(chat) != selectedIndex && !unread.contains(chat)) {
      unread.addElement(chat);
      canvas.requestRepaint();
    }

    canvas.repaint();
  }

  public static int[] gradientColors(int r1, int g1, int b1, int r2, int g2, int b2, int pos, int from, int to) {
    // A span of at least 1 avoids dividing by zero on a one-row range. From 0 to 2, pos 1 gives
    // the colour halfway between.
    int span = to - from <= 0 ? 1 : to - from;
    int p = pos - from;
    return new int[] {r1 + (r2 - r1) * p / span, g1 + (g2 - g1) * p / span, b1 + (b2 - b1) * p / span};
  }

  /**
   * The open one-to-one chat of the same service and destination, or the given one, added.
   */
  private ActiveContact chatWith(ActiveContact chat, String destination) {
    for (int i = 0; i < chats.size(); ++i) {
      // Room and group chats are skipped before getDestination, which reads the contact entry.
      if (getContact(i).getKind() == 1 && getContact(i).getImType() == chat.getImType() &&
              destination.equals(getContact(i).getDestination())) {
        return getContact(i);
      }
    }

    chats.addElement(chat);
    return chat;
  }

  /**
   * Shows the tab at index (-1 the contact list); selecting an unread chat stops its blinking.
   */
  private void select(int index) {
    selectedIndex = index;
    ChatCanvas.currentScreen = index == -1 ? 10 : 6;

    // releaseRepaint runs only if the chat really was unread.
    if (index != -1 && unread.removeElement(getContact(index))) {
      canvas.releaseRepaint();
    }

    canvas.repaint();
  }

  private void remove(int index) {
    // The unread mark is dropped while index still points at this chat.
    if (unread.removeElement(getContact(index))) {
      canvas.releaseRepaint();
    }

    chats.removeElementAt(index);

    // Closing a tab left of the shown one shifts the shown index down by one; closing the shown
    // one selects the tab before it, -1 being the contact list.
    if (index < selectedIndex) {
      --selectedIndex;
    } else if (index == selectedIndex) {
      select(index - 1);
    }
  }
}
