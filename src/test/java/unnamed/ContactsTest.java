/*
 * Runs budi's contact flows in name order on one logged-in account that starts empty. Peers call
 * the server to send requests, presence and messages, and the packets they receive are checked for
 * what budi's actions sent out. Helpers select rows by pressing keys toward a row's index, open a
 * row's menu, type and confirm, and choose a group in the picker. Later tests rely on rows and
 * groups made by earlier ones, such as Kulawarga, Sobat, Ujang, sari and tini, so none can run
 * alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The contact jobs as budi runs them on the phone while other users (peers) take part: adding
 * contacts, groups, contact requests, browsing, own presence, details and blocking. The tests run
 * in order on one account that starts empty.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
  static Peer sari;
  static ContactListModel model;

  @BeforeClass
  public static void logIn() throws Exception {
    Phone.logIn("budi");
    sari = Peer.user("sari");
    model = Phone.canvas.contactListModel;
  }

  /**
   * A linear search by entry name that returns -1 when the name is absent. row passes that -1
   * straight to getEntry.
   */
  static int index(String name) {
    for (int i = 0; i < model.getCount(); ++i) {
      if (name.equals(model.getEntry(i).name)) {
        return i;
      }
    }

    return -1;
  }

  static ContactEntry row(String name) {
    return model.getEntry(index(name));
  }

  static void waitRow(final String name, final boolean listed) {
    // The list changes only as the server's replies arrive, so presence or absence is polled for
    // up to 5 s.
    assertTrue(name, Phone.waitFor(() -> index(name) != -1 == listed, 5000));
  }

  /** Moves the list's selection to the named row with the keys. */
  static void select(String name) {
    waitRow(name, true);

    // The target index is recomputed on every press because the list can change, with at most 50
    // presses.
    for (int n = 0; n < 50 && model.getSelectedIndex() != index(name); ++n) {
      Phone.key(model.getSelectedIndex() < index(name) ? Canvas.DOWN : Canvas.UP);
    }
  }

  static void menu(String row, String item) {
    select(row);
    Phone.command("menuCommand");
    Phone.selectItem(item);
  }

  static void typeNext(String text) {
    Phone.type(text);
    Phone.command("nextCommand");
  }

  /** Chooses a group in the group picker with "Parantos". */
  static void pick(String group) {
    // Waits for mode 8 on whatever screen is current, so the picker works from both the list and
    // the forms.
    Phone.waitScreen(ChatCanvas.currentScreen, 8);
    MenuScreen2 picker = Phone.menu();

    // Only DOWN is pressed, so the group must lie below the first selection within 20 steps.
    for (int n = 0; n < 20 && !group.equals(picker.getLabel(picker.getSelectedIndex())); ++n) {
      Phone.key(Canvas.DOWN);
    }

    Phone.command("doneCommand");
  }

  /** The last list entry the peer was sent for this user. */
  static ChatRoom listed(Peer peer, String user) {
    // Scans newest first, so the latest 402 packet for the user wins.
    for (int i = peer.received.size() - 1; i >= 0; --i) {
      ChatRoom packet = (ChatRoom) peer.received.elementAt(i);

      if (packet.getType() == 402 && user.equals(packet.getString((short) 57))) {
        return packet;
      }
    }

    return null;
  }

  static void addGroup(String name) {
    menu("Rerencangan", "Tambih Group");
    typeNext(name);
    Phone.waitScreen(10, 0);
    waitRow(name, true);
  }

  static void addContact(String button) {
    menu("Rerencangan", "Tambih Kontak");
    Phone.waitScreen(3, 0);
    Phone.press(button);
  }

  @Test
  public void aLastGroupIsKept() {
    // Rerencangan is the only group of the fresh account, so deleting it is refused. The two
    // backCommands return to the list.
    menu("Rerencangan", "Hapus Group");
    Phone.waitScreen(10, 21);
    assertEquals("Anjeun kedah gaduh sakedikna hiji Group.", Phone.popupText());
    Phone.command("backCommand");
    Phone.command("backCommand");
  }

  @Test
  public void bAddContact() throws Exception {
    // By user name with the number shared; one group, so no picker.
    addContact("mig33 kolibri");
    Phone.waitScreen(4, 0);
    Phone.setField("Nami Nu Nganggo mig33", "Sari");
    AccountTest.toggle("Bagikeun nomer HP");
    Phone.press("Lajeng");
    Phone.waitScreen(10, 0);
    waitRow("sari", true);
    // sari's new row starts at presence 1, and sari receives a 412 naming budi in field 7. After
    // her 411 answer, the entry she gets for budi carries his number 62004 in field 6, with the
    // number option toggled.
    assertEquals(1, row("sari").presence);
    assertEquals("budi", sari.await(412).getString((short) 7));
    sari.call(411, new Object[] {7, "budi", 51, 1, 52, 0, 10, 0});
    assertEquals("62004", listed(sari, "budi").getString((short) 6));

    String[] ims = {"MSN", "Yahoo!", "Google Talk", "AIM"};

    for (int i = 0; i < ims.length; ++i) {
      // Each IM button goes straight to a single name step. The name lands in the matching IM
      // field of the new row.
      addContact(ims[i]);
      typeNext("asep" + i);
      Phone.waitScreen(10, 0);
      waitRow("asep" + i, true);
    }

    assertEquals("asep0 asep1 asep2 asep3", row("asep0").msnName + " " + row("asep1").yahooName + " "
            + row("asep2").gtalkName + " " + row("asep3").aimName);

    // By phone number: number, name, then the group picker.
    addGroup("Kulawarga");
    addContact("Nomber HP");
    typeNext("62813");
    typeNext("Ujang");
    // With two groups, the picker comes after the name.
    pick("Kulawarga");
    Phone.waitScreen(10, 0);
    waitRow("Ujang", true);
    assertEquals("62813", row("Ujang").phone);
    assertEquals(row("Kulawarga").groupId, row("Ujang").groupId);
  }

  @Test
  public void cUnknownUserIsRefused() {
    // An unknown name passes the form and the picker before the server refuses it. The remaining
    // backCommands walk back to the list.
    addContact("mig33 kolibri");
    Phone.waitScreen(4, 0);
    Phone.setField("Nami Nu Nganggo mig33", "nobody");
    Phone.press("Lajeng");
    pick("Rerencangan");
    Phone.waitScreen(4, 21);
    assertEquals("Nu nganggo nobody teu kapendak.", Phone.popupText());
    Phone.command("backCommand");
    Phone.waitScreen(4, 0);
    Phone.command("backCommand");
    Phone.command("backCommand");
    Phone.command("backCommand");
    Phone.waitScreen(10, 0);
  }

  @Test
  public void dGroups() {
    addGroup("Sobat");
    addGroup("Baraya");
    // Renaming replaces the row, so the test waits for the old name to disappear. Deleting the
    // then empty group asks for confirmation first.
    menu("Baraya", "Namian deui Group");
    typeNext("Dulur");
    Phone.waitScreen(10, 0);
    waitRow("Baraya", false);
    menu("Dulur", "Hapus Group");
    Phone.waitScreen(10, 22);
    assertEquals("Anjeun nuju Mupus Group\"Dulur\"ti daftar kontak anjeun", Phone.popupText());
    Phone.command("nextCommand");
    Phone.waitScreen(10, 0);
    waitRow("Dulur", false);

    // Kulawarga still holds Ujang, so deleting it is refused.
    menu("Kulawarga", "Hapus Group");
    Phone.waitScreen(10, 21);
    assertEquals("Group kedah kosong sareng teu kenging nyumput", Phone.popupText());
    Phone.command("backCommand");
    Phone.command("backCommand");

    menu("Ujang", "Ngalih ka Group");
    pick("Sobat");
    Phone.waitScreen(10, 0);
    // The move is confirmed once Ujang's groupId equals Sobat's, polled because the update comes
    // from the server.
    assertTrue(Phone.waitFor(() -> row("Ujang").groupId == row("Sobat").groupId, 5000));

    menu("asep3", "Hapus Kontak");
    Phone.waitScreen(10, 22);
    // asep3 has an IM name, so the delete question ends with the IM warning appended without a
    // space.
    assertEquals("Anjeun nuju Mupus\"asep3\"ti daftar kontak anjeunBakal ngahapus sambungan dektop IM nyaneh oge.", Phone.popupText());
    Phone.command("nextCommand");
    Phone.waitScreen(10, 0);
    waitRow("asep3", false);
  }

  @Test
  public void eContactRequest() throws Exception {
    Peer tini = Peer.user("tini");
    tini.call(404, new Object[] {57, "budi"});
    // tini's 404 naming budi brings up screen 8. Ningal Nu Nganggo opens her page on screen 48,
    // and closing it comes back to screen 8.
    Phone.waitScreen(8, 0);
    Phone.press("Ningal Nu Nganggo");
    Phone.waitScreen(48, 0);
    Phone.command("closeCommand");
    Phone.waitScreen(8, 0);
    AccountTest.toggle("Bagikeun nomer HP");
    Phone.press("Tampi");
    pick("Sobat");
    Phone.waitScreen(10, 0);
    waitRow("tini", true);
    assertEquals(row("Sobat").groupId, row("tini").groupId);
    // With the number toggled before Tampi, the entry tini gets for budi carries 62004.
    assertTrue(Phone.waitFor(() -> "62004".equals(listed(tini, "budi").getString((short) 6)), 5000));

    // A request that comes during a chat takes over, then the chat is back.
    menu("sari", "Chat");
    Phone.waitScreen(6, 0);
    // wati's request takes over from the open chat. Tolak returns to the chat, and wati is never
    // added to the list.
    Peer.user("wati").call(404, new Object[] {57, "budi"});
    Phone.waitScreen(8, 0);
    Phone.press("Tolak");
    Phone.waitScreen(6, 0);
    Phone.key(Canvas.LEFT);
    Phone.waitScreen(10, 0);
    assertEquals(-1, index("wati"));
  }

  @Test
  public void fBrowse() {
    select("tini");
    // On tini, digit 9 collapses Sobat and selects its row, digit 3 reopens it, digit 1 collapses
    // it again, and digit 7 reopens all with row 0 selected.
    Phone.digit('9');
    assertEquals(-1, index("tini"));
    assertEquals(index("Sobat"), model.getSelectedIndex());
    Phone.digit('3');
    assertTrue(index("tini") != -1);
    Phone.digit('1');
    assertEquals(-1, index("tini"));
    Phone.digit('7');
    assertTrue(index("tini") != -1 && model.getSelectedIndex() == 0);

    // Sumputkeun hides Sobat's contacts and Beberkeun shows them again. Kulawarga is empty after
    // Ujang moved, so its Beberkeun item is listed first but cannot be selected.
    menu("Sobat", "Sumputkeun");
    assertEquals(-1, index("Ujang"));
    menu("Sobat", "Beberkeun");
    assertTrue(index("Ujang") != -1);
    select("Kulawarga");
    Phone.command("menuCommand");
    assertEquals("Beberkeun", Phone.menu().getLabel(0));
    assertTrue(Phone.menu().isUnselectable(0));
    Phone.command("backCommand");
  }

  @Test
  public void gPresence() throws Exception {
    String[] labels = {"Sibuk", "Dikantun", "Muncul offline", "Online"};
    int[] values = {3, 4, 99, 1};

    for (int i = 0; i < labels.length; ++i) {
      final int presence = values[i];
      // sari's received packets are cleared each round, so an entry left from an earlier choice
      // cannot match.
      sari.received.removeAllElements();
      menu("Rerencangan", "Atur Kasumpingan");
      Phone.selectItem(labels[i]);
      Phone.waitScreen(10, 0);
      // Each choice is checked both in the view's presence field and in field 11 of the latest
      // entry sari receives for budi.
      assertEquals(presence, Phone.get(Phone.canvas.contactListView, "presence"));
      assertTrue(labels[i], Phone.waitFor(() -> listed(sari, "budi") != null && listed(sari, "budi").getNumber((short) 11) == presence, 5000));
    }

    // sari's 207 call with field 11 set to 4 updates her row's presence on budi's list.
    sari.call(207, new Object[] {11, 4});
    assertTrue(Phone.waitFor(() -> row("sari").presence == 4, 5000));
  }

  @Test
  public void hDetails() {
    menu("sari", "Ningal Rincian");
    Phone.waitScreen(9, 0);
    Phone.selectButton("Nami Nu Nganggo mig33");
    // Selecting the user name field shows sari. The new display name replaces the row name, so
    // later tests use Sari Dewi.
    assertEquals("sari", Phone.form().getValue(Phone.form().getSelectedIndex()));
    Phone.setField("Papan nami", "Sari Dewi");
    Phone.setField("Nomber HP", "62855");
    Phone.press("Dianyarkeun");
    Phone.waitScreen(10, 0);
    waitRow("Sari Dewi", true);
    assertEquals("62855", row("Sari Dewi").phone);
  }

  @Test
  public void iBlock() throws Exception {
    menu("Sari Dewi", "Chat");
    Phone.waitScreen(6, 0);
    // The lines vector is taken before blocking, so later messages can be counted on that same
    // vector.
    Vector lines = (Vector) Phone.get(Phone.canvas.contactListView.getContact(0), "lines");
    Phone.command("menuCommand");
    Phone.selectItem("Blok Nu Ngangge");
    Phone.waitScreen(6, 22);
    assertEquals("Anjeun yakin bade ngablok?sari ?", Phone.popupText());
    Phone.command("nextCommand");
    Phone.waitScreen(6, 0);
    sari.call(500, new Object[] {7, "budi", 8, "halo", 12, 1, 14, 1});
    sari.call(404, new Object[] {57, "budi"});
    // Blocked input is dropped rather than queued: after 500 ms, sari's message and request leave
    // no line and nothing pending.
    Thread.sleep(500);
    assertEquals(0, lines.size());
    assertTrue(Phone.canvas.pendingMessages.isEmpty());

    Phone.key(Canvas.LEFT);
    Phone.waitScreen(10, 0);
    menu("Rerencangan", "Pangaturan");
    Phone.selectItem("Nu Ngangge Bade Diblok");
    Phone.waitScreen(10, 34);
    assertEquals("sari", Phone.menu().getLabel(0));
    Phone.command("blockCommand");
    // Unblocking from the block list is polled until the list is empty, and then a notice is
    // shown. sari's next message arrives in the same chat.
    assertTrue(Phone.waitFor(() -> Phone.canvas.getMode() == 34 && Phone.menu().getItemCount() == 0, 5000));
    assertEquals("Teu aya nu diblok.", Phone.popupText());
    sari.call(500, new Object[] {7, "budi", 8, "halo", 12, 1, 14, 1});
    assertTrue(Phone.waitFor(() -> lines.size() > 0, 5000));
  }
}
