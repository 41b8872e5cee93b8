package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class ContactListModel {
  public ContactListModel(ChatCanvas canvas) {}
  public ContactEntry getEntry(int index) { return null; }
  public int getSelectedIndex() { return 0; }
  public int getCount() { return 0; }
  public void moveUp() {}
  public void moveDown() {}
  public void openGroup() {}
  public void closeGroup() {}
  public void toggleGroup() {}
  public void resetView() {}
  public void setHidden(boolean hidden, int index) {}
  public void setAllHidden(boolean hidden) {}
  public Vector getGroupMembers() { return new Vector(); }
  public void paint(Graphics g) {}
  public void setEntries(Vector entries) {}
  public ContactEntry findContact(int contactId) { return null; }
  public ContactEntry findByName(String userName) { return null; }
}
