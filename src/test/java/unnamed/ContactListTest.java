/*
 * Checks the contact list model on screen 10 against a fixed list, without a server. showList
 * resets the shared static canvas state and loads serverList before each test, so every test
 * starts from the rows in the first assertion. rows prints the list as one string with * after the
 * selected row, and select presses DOWN until a named row is selected. Together they let each test
 * state both layout and selection in a single comparison.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The contact list of screen 10 driven by its keys and group menu: presence order, collapsed and
 * hidden groups, and the selection across list updates.
 */
public class ContactListTest {
  private ContactListModel model;

  @Before
  public void showList() {
    model = Phone.start().contactListModel;
    Defaults.credentials[0] = "me";
    // These values are static and shared across tests, so they are reset each time. A null
    // messageUrl keeps the Serat row out of the list.
    ChatCanvas.messageUrl = null;
    ChatCanvas.currentScreen = 10;
    Phone.canvas.setMode(0);
    model.setEntries(serverList(99));
    // resetView after setEntries puts the selection on row 0, Kamar Chat.
    model.resetView();
  }

  /** Groups 1 "Babaturan" and 2 "Kulawarga"; amy's presence is given. */
  static Vector serverList(int amyPresence) {
    Vector list = new Vector();
    list.addElement(group(1, "Babaturan"));
    // With amy at 99, the expected order is presence 1, then 4, then 3, then 99, with amy before
    // zed within 99.
    list.addElement(contact(10, "zed", 99, 1));
    list.addElement(contact(11, "amy", amyPresence, 1));
    list.addElement(contact(12, "Cat", 3, 1));
    list.addElement(contact(13, "dan", 4, 1));
    list.addElement(contact(14, "bob", 1, 1));
    list.addElement(group(2, "Kulawarga"));
    list.addElement(contact(20, "eve", 1, 2));
    return list;
  }

  static ContactEntry group(int id, String name) {
    // Groups are type 0 entries with presence 99, whose own id is also their group id.
    ContactEntry group = new ContactEntry(name, 0, 99, id);
    group.groupName = name;
    return group;
  }

  static ContactEntry contact(int id, String name, int presence, int groupId) {
    ContactEntry contact = new ContactEntry(name, 1, presence, groupId);
    contact.contactId = id;
    // Field 57 also carries the name.
    contact.setField(57, name);
    return contact;
  }

  private String rows() {
    String rows = "";

    for (int i = 0; i < model.getCount(); ++i) {
      ContactEntry entry = model.getEntry(i);
      rows += (entry.type == 0 ? entry.groupName : entry.name) + (i == model.getSelectedIndex() ? "* " : " ");
    }

    return rows;
  }

  private void select(String name) {
    // Stops after 20 presses. contains also matches a longer name that ends with the given one.
    for (int n = 0; n < 20 && !rows().contains(name + "*"); ++n) {
      Phone.key(Canvas.DOWN);
    }
  }

  @Test
  public void contactsOrderedByPresenceThenName() {
    assertEquals("Kamar Chat* Babaturan bob dan Cat amy zed Kulawarga eve ", rows());
    // The group row's memberCount counts its five contacts.
    assertEquals(5, model.getEntry(1).memberCount);
  }

  @Test
  public void updateKeepsTheSelectedContact() {
    select("amy");
    // Setting messageUrl adds the Serat row. With amy now at presence 1 she moves ahead of bob,
    // and the selection follows her contact id 11 rather than her old row index.
    ChatCanvas.messageUrl = "http://serat/";
    model.setEntries(serverList(1));
    assertEquals("Kamar Chat Serat Babaturan amy* bob dan Cat zed Kulawarga eve ", rows());
    assertEquals(11, model.getEntry(model.getSelectedIndex()).contactId);
  }

  @Test
  public void collapsedGroupIsSkippedAndReopens() {
    select("Cat");
    // Digit 9 on a contact collapses only that contact's group and selects the group row. DOWN
    // then steps over the collapsed group's contacts.
    Phone.digit('9');
    assertEquals("Kamar Chat Babaturan* Kulawarga eve ", rows());
    Phone.key(Canvas.DOWN);
    assertEquals("Kamar Chat Babaturan Kulawarga* eve ", rows());
    // Digit 1 on Kulawarga collapses it and digit 3 on Babaturan reopens it, and both states
    // survive setEntries. Digit 7 reopens every group and selects row 0.
    Phone.digit('1');
    Phone.key(Canvas.UP);
    Phone.digit('3');
    model.setEntries(serverList(99));
    assertEquals("Kamar Chat Babaturan* bob dan Cat amy zed Kulawarga ", rows());
    Phone.digit('7');
    assertEquals("Kamar Chat* Babaturan bob dan Cat amy zed Kulawarga eve ", rows());
  }

  @Test
  public void hiddenGroupKeepsItsRowAcrossUpdates() {
    select("Babaturan");
    // FIRE on a group hides its contacts but keeps its row. Unlike a collapsed group, it is not
    // reopened by digit 3 after an update, and DOWN still reaches the next group. Beberkeun, the
    // first menu item, shows the contacts again in the updated order.
    Phone.key(Canvas.FIRE);
    assertEquals("Kamar Chat Babaturan* Kulawarga eve ", rows());
    model.setEntries(serverList(1));
    Phone.digit('3');
    assertEquals("Kamar Chat Babaturan* Kulawarga eve ", rows());
    assertTrue(model.getEntry(1).hidden);
    Phone.key(Canvas.DOWN);
    assertEquals("Kulawarga", model.getEntry(model.getSelectedIndex()).groupName);
    Phone.key(Canvas.UP);
    Phone.command("menuCommand");
    assertEquals("Beberkeun", Phone.menu().getLabel(0));
    Phone.command("selectCommand");
    assertEquals("Kamar Chat Babaturan* amy bob dan Cat zed Kulawarga eve ", rows());
  }
}
