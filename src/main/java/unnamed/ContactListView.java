package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class ContactListView {
  public ContactListView(ChatCanvas canvas, ContactListModel model) {}
  public int getSelectedIndex() { return -1; }
  public ActiveContact getContact(int index) { return null; }
  public void openChat(ContactEntry entry, int chatKind, int select) {}
  public void closeChat() {}
  public void clearSelection() {}
  public void scrollBy(int direction) {}
  public void setPresence(int presenceType, int presenceValue) {}
  public void paint(Graphics g) {}
  public ActiveContact openRoom(int kind, String id, String title) { return null; }
  public ActiveContact findRoom(String id) { return null; }
  public ActiveContact incoming(ContactEntry entry, int imType, String userName) { return null; }
  public void closeChat(String id) {}
  public void messageAdded(ActiveContact chat) {}
  public static int[] gradientColors(int r1, int g1, int b1, int r2, int g2, int b2, int pos, int from, int to) {
    int span = to - from <= 0 ? 1 : to - from;
    int p = pos - from;
    return new int[] {r1 + (r2 - r1) * p / span, g1 + (g2 - g1) * p / span, b1 + (b2 - b1) * p / span};
  }
}
