/*
 * Runs the room and group-chat flows end to end: the phone logs in as ujang, while Peer objects
 * act as other users. The tests use their calls to set the scene and their received packets to
 * check what reached them. JUnit runs the methods in name order, and each one starts from the
 * screen and room state the previous one left, so they cannot run alone or in another order. The
 * helpers find a menu label, count or wait for a peer's packets, read the selected chat, and open
 * the room menu or a chat menu item before waiting for the screen it leads to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chat rooms and group chats as the phone runs them with other users, and the room
 * rules under them: paging ends, a search with no match, kicking someone who already left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoomsTest {
  /**
   * These are static because later tests reuse the same peers: dede in b and d, euis in b.
   */
  static Peer dede;
  static Peer euis;

  static boolean has(String label) {
    for (int i = 0; i < Phone.menu().getItemCount(); ++i) {
      if (label.equals(Phone.menu().getLabel(i))) {
        return true;
      }
    }

    return false;
  }

  /** How many packets of this type the peer got whose field 8 holds the text (null: any). */
  static int count(Peer peer, int type, String text) {
    int n = 0;

    // The received list is locked for the whole scan so that its size and its elements are read
    // together.
    synchronized (peer.received) {
      for (int i = 0; i < peer.received.size(); ++i) {
        ChatRoom p = (ChatRoom) peer.received.elementAt(i);
        String got = p.getString((short) 8);
        // A packet counts only when its type matches and, when text is given, its field 8 contains
        // that text. A packet with no field 8 counts only for a null text.
        n += p.getType() == type && (text == null || got != null && got.indexOf(text) >= 0) ? 1 : 0;
      }
    }

    return n;
  }

  static void heard(final Peer peer, final int type, final String text) {
    assertTrue(text, Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return count(peer, type, text) > 0;
      }
    }, 10000));
  }

  static ActiveContact shown() {
    return Phone.canvas.contactListView.getContact(Phone.canvas.contactListView.getSelectedIndex());
  }

  static void roomMenu() {
    // LEFT is pressed until no chat is selected in the contact list view, so the menu opened next
    // is the main one whatever chat was open.
    while (Phone.canvas.contactListView.getSelectedIndex() != -1) {
      Phone.key(Canvas.LEFT);
    }

    Phone.command("menuCommand");
    Phone.selectItem("Buka Kamar Chat");
    Phone.waitScreen(10, 7);
  }

  static void chatMenu(String item, int mode) {
    Phone.command("menuCommand");
    Phone.selectItem(item);
    Phone.waitScreen(6, mode);
  }

  @Test
  public void a_roomsListedSearchedCreatedJoinedAndLeft() throws Exception {
    Phone.logIn("ujang");
    dede = Peer.user("dede");
    dede.call(703, new Object[] {1, "Bandung"});
    roomMenu();
    // dede joined Bandung just before this, and the first entry's right text is expected to read
    // (1/25).
    assertEquals("(1/25)", ((java.util.Vector) Phone.get(Phone.menu(), "rightTexts")).elementAt(0));
    Phone.selectItem("Milari");
    Phone.waitScreen(34, 0);
    Phone.press("Milari");
    Phone.waitScreen(34, 21);
    Phone.command("backCommand");
    Phone.press("Bantosan?");
    Phone.waitScreen(35, 0);
    Phone.command("closeCommand");
    // Part of a name is enough for a search: dung matches Bandung.
    Phone.setField("Nami Kamar", "dung");
    Phone.press("Milari");
    Phone.waitScreen(10, 7);
    Phone.selectItem("Bandung");
    Phone.waitScreen(6, 0);
    Phone.command("writeCommand");
    Phone.type("wilujeng");
    Phone.command("sendCommand");
    heard(dede, 500, "wilujeng");
    dede.call(500, new Object[] {1, "Bandung", 53, 3, 12, 1, 14, 1, 8, "halo"});
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.get(shown(), "lines").toString().indexOf("halo") > 0;
      }
    }, 5000));

    // The recent rooms come first; a new room is joined at once and left again.
    roomMenu();
    assertEquals("Bandung", Phone.menu().getLabel(0));
    assertEquals(null, Phone.menu().getLabel(1));
    Phone.selectItem("Ngadamel Kamar");
    Phone.waitScreen(11, 0);
    Phone.press("Bantosan?");
    Phone.waitScreen(12, 0);
    Phone.command("closeCommand");
    Phone.setField("Nami Kamar Anyar", "Sumedang");
    Phone.press("Ciptakeun");
    Phone.waitScreen(6, 0);
    // Creating a room opens its chat at once. Leaving it returns to the Bandung chat, and the
    // member list dede asks for Sumedang is empty, which shows the phone left the room.
    assertEquals("Sumedang", shown().getRoomId());
    chatMenu("Mulih Ti Kamar", 0);
    assertEquals("Bandung", shown().getRoomId());
    assertEquals("", dede.call(707, new Object[] {1, "Sumedang"}).getString((short) 8));
  }

  @Test
  public void b_participantsProfilePrivateChatKickAndNick() throws Exception {
    euis = Peer.user("euis");
    euis.call(703, new Object[] {1, "Bandung"});
    chatMenu("Ningal Profil Nu Nganggo", 33);
    // ujang, the user of this phone, is not offered in the participants list.
    assertFalse(has("ujang"));
    Phone.selectItem("euis");
    Phone.waitScreen(48, 0);
    assertTrue(PhotoSender.encodedUrl.startsWith("%2Fprofile%3Fuser%3Deuis"));
    Phone.command("closeCommand");
    Phone.waitScreen(6, 0);

    chatMenu("Kojom", 31);
    Phone.selectItem("dede");
    assertEquals("dede", shown().getUserName());
    Phone.key(Canvas.LEFT);
    chatMenu("Kojom", 31);
    Phone.selectItem("Nami Nik...");
    // The name is typed as Euis, yet the chat that opens is expected under the user name euis.
    Phone.type("Euis");
    Phone.command("nextCommand");
    assertEquals("euis", shown().getUserName());
    Phone.key(Canvas.LEFT);
    Phone.key(Canvas.LEFT);
    assertEquals("Bandung", shown().getRoomId());

    chatMenu("Tajong", 30);
    Phone.selectItem("euis");
    heard(euis, 708, "ditajong ti kamar Bandung");
    Phone.waitScreen(6, 0);

    Phone.command("writeCommand");
    Phone.type("wilujeng");
    // Inserting a nick opens a user list without euis, who was just kicked. Choosing dede appends
    // that name, so dede hears "wilujeng dede".
    Phone.command("insertNickCommand");
    Phone.waitScreen(6, 33);
    assertFalse(has("euis"));
    Phone.selectItem("dede");
    Phone.command("sendCommand");
    heard(dede, 500, "wilujeng dede");
  }

  @Test
  public void c_groupChatInviteParticipantsAddAndLeave() throws Exception {
    Peer odah = Peer.user("odah");
    PagesTest.addContact("dede");
    PagesTest.addContact("euis");
    PagesTest.addContact("odah");
    Thread.sleep(300); // the last reply, which follows the list, is handled too
    Phone.canvas.contactListView.openChat(Phone.canvas.contactListModel.findByName("dede"), 1, 1);
    // Inviting euis into the private chat with dede turns it into a group chat of kind 2 with a
    // fresh room id, which dede and euis both receive in a 751 packet.
    chatMenu("Ngajak Nu Nganggo", 32);
    Phone.selectItem("euis");
    Phone.waitScreen(6, 0);
    String id = shown().getRoomId();
    assertEquals(2, shown().getKind());
    assertEquals(id, dede.await(751).getString((short) 1));
    assertEquals(id, euis.await(751).getString((short) 1));

    chatMenu("Ngajak Nu Nganggo", 32);
    Phone.selectItem("odah");
    Phone.waitScreen(6, 0);
    assertEquals(id, odah.await(751).getString((short) 1));
    // Adding odah sends the 751 packet to odah only. dede, already a member, gets a notice instead
    // and still has exactly one 751.
    heard(dede, 500, "ujang ngajak odah");
    assertEquals(1, count(dede, 751, null));
    chatMenu("Ningal Profil Nu Nganggo", 33);
    assertTrue(has("dede") && has("euis") && has("odah"));
    Phone.command("backCommand");
    Phone.waitScreen(6, 29);
    Phone.selectItem("Tambih ka daftar kontak");
    Phone.waitScreen(6, 35);
    Phone.selectItem("odah");
    Phone.waitScreen(4, 0);
    assertEquals("odah", Phone.form().getValue(1));
    Phone.command("backCommand");
    // Closing the group chat removes it from the list view, and the others hear that ujang left.
    chatMenu("Chat ditutup", 0);
    assertEquals(null, Phone.canvas.contactListView.findRoom(id));
    heard(odah, 500, "ujang kaluar");
  }

  @Test
  public void d_pagingEndsNoMatchAndKickOfOneWhoLeft() throws Exception {
    // Rooms Dago1 to Dago6 are created one by one, and from the fifth on a search for dago is run.
    // Five matches fit on one page, so the next-page entry Salajengna must appear only with the
    // sixth room, and the first page never offers Sateuacanna.
    for (int i = 1; i <= 6; ++i) {
      dede.call(705, new Object[] {1, "Dago" + i});

      if (i >= 5) {
        roomMenu();
        Phone.selectItem("Milari");
        Phone.waitScreen(34, 0);
        Phone.setField("Nami Kamar", "dago");
        Phone.press("Milari");
        Phone.waitScreen(10, 7);
        assertEquals(i == 6, has("Salajengna"));
        assertFalse(has("Sateuacanna"));
      }
    }

    // The second page starts with Dago6 and offers only the way back.
    Phone.selectItem("Salajengna");
    Phone.waitScreen(10, 7);
    assertEquals("Dago6", Phone.menu().getLabel(0));
    assertTrue(has("Sateuacanna") && !has("Salajengna"));
    // Back from the second page returns to the first room menu, with the recent room Bandung on
    // top.
    Phone.command("backCommand");
    assertEquals("Bandung", Phone.menu().getLabel(0));
    Phone.selectItem("Milari");
    Phone.waitScreen(34, 0);
    Phone.setField("Nami Kamar", "Ciamis");
    Phone.press("Milari");
    Phone.waitScreen(34, 21);
    assertEquals("[Kamar chat teu kapendak.]", Phone.get(Phone.menu(), "textLines").toString());

    Phone.command("backCommand");
    Phone.command("backCommand");
    Phone.command("backCommand");
    Phone.waitScreen(10, 10);
    Phone.command("backCommand");
    Phone.key(Canvas.RIGHT);
    assertEquals("Bandung", shown().getRoomId());
    chatMenu("Tajong", 30);
    // dede leaves Bandung after the kick list is shown but before dede is picked, so the kick is
    // refused.
    dede.call(704, new Object[] {1, "Bandung"});
    Phone.selectItem("dede");
    Phone.waitScreen(6, 21);
    // The refusal arrives as two wrapped text lines, which Vector.toString joins with a comma.
    assertTrue(Phone.get(Phone.menu(), "textLines").toString().equals("[dede teu aya di kamar, Bandung.]"));
  }
}
