package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The contact list of screen 10. The server's flat list of groups and contacts becomes rows: the
 * chat-rooms row, the messages row when a messages page exists, then each group followed by its
 * contacts (online ones first) unless the group is collapsed or hidden. Collapsed and hidden
 * groups are kept by group id across list updates.
 */
public class ContactListModel {
  private ChatCanvas canvas;
  private Vector entries = new Vector();
  private Vector rows = new Vector();
  /**
   * Both tables are used as sets of group ids, each key stored as its own value.
   */
  private Hashtable closedGroups = new Hashtable();
  private Hashtable hiddenGroups = new Hashtable();
  private boolean hiding = false;
  private ContactEntry roomsRow = new ContactEntry("Kamar Chat", 3, 1, 0);
  private ContactEntry messagesRow = new ContactEntry("Serat", 4, 1, 0);
  private int selectedIndex = 0;
  private int topIndex = 0;

  public ContactListModel(ChatCanvas canvas) {
    this.canvas = canvas;
    // After this, rows always holds at least the chat-rooms row, so index 0 is a valid selection.
    rebuild();
  }

  public synchronized ContactEntry getEntry(int index) {
    return (ContactEntry) rows.elementAt(index);
  }

  public synchronized int getSelectedIndex() {
    return selectedIndex;
  }

  public synchronized int getCount() {
    return rows.size();
  }

  public synchronized void moveUp() {
    if (selectedIndex > 0) {
      --selectedIndex;
    }
  }

  public synchronized void moveDown() {
    if (selectedIndex < rows.size() - 1) {
      ++selectedIndex;
    }
  }

  /**
   * Key 3: expands the selected group, or the group of the selected contact.
   */
  public synchronized void openGroup() {
    Integer groupId = selectedGroup();

    if (groupId != null) {
      closedGroups.remove(groupId);
      rebuild();
    }
  }

  /**
   * Key 9: collapses the selected group, or the group of the selected contact, and selects the
   * group's row.
   */
  public synchronized void closeGroup() {
    Integer groupId = selectedGroup();

    if (groupId != null) {
      // The selection moves to the group row because the group's contacts leave the rows.
      closedGroups.put(groupId, groupId);
      selectGroup(groupId);
    }
  }

  /**
   * Key 1: collapses an expanded group and expands a collapsed one.
   */
  public synchronized void toggleGroup() {
    Integer groupId = selectedGroup();

    if (groupId != null && closedGroups.containsKey(groupId)) {
      openGroup();
    } else {
      closeGroup();
    }
  }

  /**
   * Key 7: every group expanded and the first row selected.
   */
  public synchronized void resetView() {
    closedGroups.clear();
    selectedIndex = 0;
    topIndex = 0;
    rebuild();
  }

  /**
   * Marks the group at index hidden or shown again. A hidden group keeps its row.
   */
  public synchronized void setHidden(boolean hidden, int index) {
    // Only the entry's groupId is used, so a contact row marks its own group.
    Integer groupId = new Integer(getEntry(index).groupId);

    if (hidden) {
      hiddenGroups.put(groupId, groupId);
    } else {
      hiddenGroups.remove(groupId);
    }

    rebuild();
  }

  /**
   * Turns on or off the leaving out of hidden groups' contacts; "Sumputkeun" turns it on.
   */
  public synchronized void setHiding(boolean hidden) {
    hiding = hidden;
    rebuild();
  }

  /**
   * The group entries in server order, for the group picker.
   */
  public synchronized Vector getGroups() {
    Vector groups = new Vector();

    for (int i = 0; i < entries.size(); ++i) {
      if (((ContactEntry) entries.elementAt(i)).type == 0) {
        groups.addElement(entries.elementAt(i));
      }
    }

    return groups;
  }

  /**
   * Replaces the list with the server's group and contact entries, in server order.
   */
  public synchronized void setEntries(Vector entries) {
    this.entries = entries;
    rebuild();
  }

  public synchronized ContactEntry findByName(String userName) {
    for (int i = 0; i < entries.size(); ++i) {
      ContactEntry entry = (ContactEntry) entries.elementAt(i);

      if (entry.type == 1 && userName.equals(entry.mig33Name)) {
        return entry;
      }
    }

    return null;
  }

  /**
   * The presence tile of /j.png: 8 online, 9 away, 10 busy, 11 offline. The list orders contacts
   * the same way.
   */
  static int presenceTile(int presence) {
    return presence == 1 ? 8 : presence == 4 ? 9 : presence == 3 ? 10 : 11;
  }

  public synchronized void paint(Graphics g) {
    g.setFont(ChatCanvas.smallFont);
    // At least 12 pixels for the presence tiles plus 2 pixels of spacing.
    int rowHeight = Math.max(ChatCanvas.smallFont.getHeight(), 12) + 2;
    int visibleRows = (ChatCanvas.contentHeight - 4) / rowHeight;
    // Clamps after the list shrank: with 5 rows and 10 visible rows, topIndex becomes 0.
    topIndex = Math.max(0, Math.min(topIndex, rows.size() - visibleRows));

    // Then scrolls just enough to keep the selected row in view.
    if (selectedIndex < topIndex) {
      topIndex = selectedIndex;
    } else if (selectedIndex >= topIndex + visibleRows) {
      topIndex = selectedIndex - visibleRows + 1;
    }

    int y = ChatCanvas.titleBarHeight + 3;

    for (int i = topIndex; i < rows.size() && i < topIndex + visibleRows; ++i) {
      ContactEntry entry = getEntry(i);
      int x = 5;
      String label = entry.name;
      String imName = null;

      if (i == selectedIndex) {
        g.setColor(188, 212, 246);
        g.fillRect(2, y - 1, ChatCanvas.screenWidth - 4, rowHeight);
      }

      if (entry.type == 0) {
        // The count is every contact of the group, listed or not; "- " marks a listed group, "+ "
        // a collapsed or hidden one.
        label = new StringBuffer(listed(entry) ? "- " : "+ ").append(entry.groupName).append(" (")
                .append(entry.memberCount).append(")").toString();
      } else if (entry.type == 1) {
        x += 8;
        g.drawRGB(ChatCanvas.loadEmoticonPixels(presenceTile(entry.presence)), 0, 12, x, y, 12, 12, true);
        x += 14;

        // A contact without an own-service name shows the first other service it has,
        // right-aligned, and its label is shortened by that width.
        if (entry.mig33Name == null) {
          imName = entry.msnName != null ? "MSN" : entry.yahooName != null ? "Yahoo!" : entry.gtalkName != null ?
                  "Google Talk" : entry.aimName != null ? "AIM" : null;
        }
      } else if (entry.type == 3) {
        g.drawRGB(ChatCanvas.loadEmoticonPixels(40), 0, 12, x, y, 12, 12, true);
        x += 14;
      }

      int imWidth = imName == null ? 0 : g.getFont().stringWidth(imName) + 4;
      g.setColor(entry.hidden || entry.isBlocked() ? 0x999999 : 0x000000);
      g.drawString(ChatCanvas.truncateText(label, ChatCanvas.screenWidth - 6 - imWidth - x, g), x, y,
              Graphics.LEFT | Graphics.TOP);

      if (imName != null) {
        g.setColor(0x999999);
        g.drawString(imName, ChatCanvas.screenWidth - 5, y, Graphics.RIGHT | Graphics.TOP);
      }

      y += rowHeight;
    }
  }

  /**
   * The group id of the selected group or contact row, null on the other rows.
   */
  private Integer selectedGroup() {
    ContactEntry entry = getEntry(selectedIndex);
    return entry.type == 0 || entry.type == 1 ? new Integer(entry.groupId) : null;
  }

  private void selectGroup(Integer groupId) {
    rebuild();

    // There is no break, so if two group rows had the same id the last one would be selected.
    for (int i = 0; i < rows.size(); ++i) {
      if (getEntry(i).type == 0 && getEntry(i).groupId == groupId.intValue()) {
        selectedIndex = i;
      }
    }
  }

  /**
   * True when the group's contacts are listed under it.
   */
  private boolean listed(ContactEntry group) {
    // A group's contacts are left out when it is collapsed, or hidden while hiding is on.
    return !closedGroups.containsKey(new Integer(group.groupId)) && !(hiding && group.hidden);
  }

  /**
   * Online contacts come first (online, away, busy, then offline), then by name.
   */
  private static boolean before(ContactEntry a, ContactEntry b) {
    int rankA = presenceTile(a.presence);
    int rankB = presenceTile(b.presence);
    // Equal presence falls back to the name, compared in lower case.
    return rankA < rankB || rankA == rankB && a.name.toLowerCase().compareTo(b.name.toLowerCase()) < 0;
  }

  /**
   * Builds the rows from the entries and keeps the selection on the same entry where it is still
   * listed.
   */
  private void rebuild() {
    // The selected entry is taken before the rows are cleared, so the selection can follow it to
    // its new index.
    ContactEntry selected = rows.isEmpty() ? null : getEntry(selectedIndex);
    rows.removeAllElements();
    rows.addElement(roomsRow);

    if (ChatCanvas.messageUrl != null) {
      rows.addElement(messagesRow);
    }

    for (int i = 0; i < entries.size(); ++i) {
      ContactEntry group = (ContactEntry) entries.elementAt(i);

      if (group.type != 0) {
        continue;
      }

      // hidden and memberCount are recomputed on every rebuild from the tables and the entries.
      group.hidden = hiddenGroups.containsKey(new Integer(group.groupId));
      group.memberCount = 0;
      rows.addElement(group);
      int first = rows.size();

      // Every group scans all entries, so a rebuild costs groups times entries.
      for (int j = 0; j < entries.size(); ++j) {
        ContactEntry contact = (ContactEntry) entries.elementAt(j);

        if (contact.type == 1 && contact.groupId == group.groupId) {
          ++group.memberCount;

          if (listed(group)) {
            int position = first;

            // Insertion sort within the group: the contact goes before the first row it sorts
            // ahead of, so equal contacts keep server order.
            while (position < rows.size() && !before(contact, getEntry(position))) {
              ++position;
            }

            rows.insertElementAt(contact, position);
          }
        }
      }
    }

    // Clamped first, in case the selected entry is no longer listed.
    selectedIndex = Math.min(selectedIndex, rows.size() - 1);

    for (int i = 0; selected != null && i < rows.size(); ++i) {
      ContactEntry entry = getEntry(i);

      // Contacts match by contactId; group, rooms and messages rows match by type and groupId.
      if (entry.type == selected.type &&
              (entry.type == 1 ? entry.contactId == selected.contactId : entry.groupId == selected.groupId)) {
        selectedIndex = i;
        break;
      }
    }

    canvas.repaint();
  }
}
