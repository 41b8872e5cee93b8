/*
 * Runs ani's chat, kept-message, SMS, call and invite flows on the emulated phone, with peers
 * calling the same server. logIn builds the accounts and contacts through peer calls, then logs
 * ani in over TCP with MSN toggled on. The tests run in name order on that one session, and each
 * must end back on the list at screen 10 so the next can start. Small static helpers wrap the
 * shared Phone driver for selecting contacts, reading form values and typed text, counting chat
 * lines, sending, and polling for what bob receives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Chats, kept messages, SMS, calls and invitations as the phone's user "ani" runs them,
 * with "bob" online (also on MSN), "cici" offline and the server stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatsTest {
  static Peer bob;

  @BeforeClass
  public static void logIn() throws IOException {
    Phone.server();
    bob = Peer.user("bob");
    // Each call's array alternates field numbers and values, the same numbers later read back with
    // getString((short) n). ani's first 404 call gives bob the number 62812, used below for SMS
    // and calls, and the MSN name bob@msn.
    Peer.user("cici").call(300, new Object[0]);
    Peer ani = Peer.user("ani");
    ani.call(404, new Object[] {57, "bob", 6, "62812", 58, "bob@msn"});
    ani.call(404, new Object[] {57, "cici"});
    ani.call(906, new Object[] {15, "ani@msn", 16, "pw"});
    // bob's 501 call leaves the message Wilujeng for ani while she is logged out. It is announced
    // at log-in and found later on the messages page.
    bob.call(501, new Object[] {12, 9, 7, "ani", 8, "Wilujeng"});
    Phone.start();
    Phone.command("nextCommand");
    Phone.waitScreen(42, 0);
    Phone.press("TCP");
    Phone.waitScreen(43, 0);
    Phone.press("Lebet");
    Phone.waitScreen(15, 0);
    Phone.setField("Nami Nik", "ani");
    Phone.setField("Kata konci", "pw");
    // MSN is toggled on the log-in form, so the session also logs in to MSN; the MSN chat in the
    // first test needs this.
    AccountTest.toggle("MSN");
    Phone.press("Lebet");
    // The message kept while ani was away is announced at login.
    Phone.waitScreen(15, 20);
    assertTrue(Phone.popupText().indexOf("1 serat anyar") > 0);
    assertEquals(4, Phone.canvas.contactListModel.getEntry(1).type);
    Phone.command("nextCommand");
    Phone.waitScreen(10, 0);
    assertTrue(ChatCanvas.msnChatEnabled);
  }

  /**
   * Finds a contact by name with DOWN up to 15 times and then UP up to 15 times, and fails the
   * test if it is still not selected.
   */
  static void select(String name) {
    ContactListModel model = Phone.canvas.contactListModel;

    for (int n = 0; n < 30 && !name.equals(model.getEntry(model.getSelectedIndex()).name); ++n) {
      Phone.key(n < 15 ? Canvas.DOWN : Canvas.UP);
    }

    assertEquals(name, model.getEntry(model.getSelectedIndex()).name);
  }

  /**
   * Returns the value of the first item with the label and item type 0, skipping other items that
   * carry the same label, or null if there is none.
   */
  static String value(String label) {
    for (int i = 0; i < Phone.form().getItemCount(); ++i) {
      if (label.equals(Phone.form().getLabel(i)) && Phone.form().getItemType(i) == 0) {
        return Phone.form().getValue(i);
      }
    }

    return null;
  }

  /**
   * Settles the display first so that the TextBox opened by the last command is current. The cast
   * fails if another screen is shown.
   */
  static String typed() {
    Phone.settle();
    return ((TextBox) Phone.canvas.display.getCurrent()).getString();
  }

  /**
   * Counts the entries in the chat's lines field, read through Phone.get.
   */
  static int lines(ActiveContact chat) {
    return ((Vector) Phone.get(chat, "lines")).size();
  }

  static void send(String message) {
    Phone.command("writeCommand");
    Phone.type(message);
    Phone.command("sendCommand");
  }

  /**
   * Polls for up to 5 s until the latest 500 packet bob received carries the text in field 8. The
   * text doubles as the failure message.
   */
  static void bobGets(final String text) {
    assertTrue(text, Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return bob.find(500, -1) != null && text.equals(bob.find(500, -1).getString((short) 8));
      }
    }, 5000));
  }

  static void waitLines(final ActiveContact chat, final int count) {
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return lines(chat) == count;
      }
    }, 5000));
  }

  @Test
  public void aChatBothWaysBetweenOpenChats() throws IOException {
    ContactListView view = Phone.canvas.contactListView;
    select("bob");
    Phone.key(Canvas.FIRE);
    Phone.waitScreen(10, 25);
    Phone.selectItem("mig33 chat");
    Phone.waitScreen(6, 0);
    final ActiveContact chat = view.getContact(view.getSelectedIndex());
    send("hai");
    assertEquals(1, lines(chat));
    bobGets("hai");
    // /away does not become a chat line, so the count stays at 1.
    send("/away");
    assertEquals(1, lines(chat));
    // bob's reply, with ani in field 7 and the text in field 8, becomes the second line.
    bob.call(500, new Object[] {12, 1, 7, "ani", 8, "halo", 14, 1});
    waitLines(chat, 2);

    // A user with no open chat: it opens behind the shown one and blinks.
    Peer.user("dodi").call(500, new Object[] {12, 1, 7, "ani", 8, "punten", 14, 1});
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return ChatCanvas.repaintRequested;
      }
    }, 5000));
    // The shown chat stays selected when dodi's chat opens. RIGHT moves to dodi and clears the
    // repaint request, and LEFT goes back.
    assertEquals(chat, view.getContact(view.getSelectedIndex()));
    Phone.key(Canvas.RIGHT);
    assertEquals("dodi", view.getContact(view.getSelectedIndex()).getUserName());
    assertFalse(ChatCanvas.repaintRequested);
    Phone.key(Canvas.LEFT);
    assertEquals(chat, view.getContact(view.getSelectedIndex()));

    // Screen 7: the second emoticon goes into the text.
    Phone.command("writeCommand");
    Phone.command("insertEmoticonCommand");
    Phone.waitScreen(7, 0);
    // RIGHT moves from the first emoticon to the second. insertCommand appends its code followed
    // by a space to the text being written.
    Phone.key(Canvas.RIGHT);
    Phone.command("insertCommand");
    assertEquals(":( ", typed());
    Phone.command("sendCommand");
    bobGets(":(");
    waitLines(chat, 3);

    Phone.command("menuCommand");
    Phone.selectItem("Chat ditutup");
    Phone.waitScreen(10, 0);
    // Closing the chat leaves dodi's chat at index 0 and returns to the list.
    assertEquals("dodi", view.getContact(0).getUserName());

    // The MSN chat goes to the IM stand-in.
    Phone.key(Canvas.FIRE);
    Phone.selectItem("MSN chat");
    Phone.waitScreen(6, 0);
    send("ti msn");
    // The IM message shows up as a plain string among the server's records, polled for up to 5 s.
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.server.records.contains("MSN: ani ka bob@msn: ti msn");
      }
    }, 5000));
    Phone.command("menuCommand");
    Phone.selectItem("Chat ditutup");
    // After the MSN chat is closed, LEFT returns to screen 10.
    Phone.key(Canvas.LEFT);
    Phone.waitScreen(10, 0);
  }

  @Test
  public void bKeptMessageAndMessagesPage() throws Exception {
    // cici is offline, so the text is kept as a message. A new Peer logging in as cici is told of
    // 1 message in field 35 and finds it on the /messages? page returned in field 27.
    select("cici");
    Phone.command("menuCommand");
    Phone.selectItem("Kirim Serat");
    Phone.type("Kumaha damang?");
    Phone.command("nextCommand");
    Phone.waitScreen(10, 20);
    assertEquals("Serat parantos dikirim.", Phone.popupText());
    Phone.command("nextCommand");
    Peer cici = new Peer();
    assertTrue(cici.call(200, new Object[] {1, "cici", 2, "pw", 11, 1}).getString((short) 35).indexOf("1 serat") > 0);
    byte[] page = cici.call(998, new Object[] {28, "/messages?"}).getBytes((short) 27);
    assertTrue(new String(page, "UTF-8").indexOf("T ani: Kumaha damang?") >= 0);

    select("Serat");
    // The Serat row opens screen 48, which loads the page bytes into PhotoSender.imageData in the
    // background. The page must contain bob's kept message to ani.
    Phone.key(Canvas.FIRE);
    Phone.waitScreen(48, 0);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return PhotoSender.imageData != null;
      }
    }, 5000));
    assertTrue(new String(PhotoSender.imageData, "UTF-8").indexOf("T bob: Wilujeng") >= 0);
    Phone.command("closeCommand");
    Phone.waitScreen(10, 0);
  }

  @Test
  public void cSmsNeedsAnActiveAccount() {
    select("bob");
    Phone.command("menuCommand");
    Phone.selectItem("Kirim SMS");
    Phone.type("Tepang engke");
    Phone.command("nextCommand");
    // The number step is prefilled with bob's stored number 62812.
    assertEquals("62812", typed());
    Phone.command("nextCommand");
    Phone.waitScreen(10, 20);
    assertEquals("SMS parantos dikirim.", Phone.popupText());
    assertEquals("SMS ti ani ka 62812: Tepang engke", Phone.server.records.lastElement());
    Phone.command("nextCommand");

    // With accountEnabled false, the same item is refused and nextCommand leads to screen 41. The
    // flag is set back before Emutan deui engkin so later tests run with an active account.
    ChatCanvas.accountEnabled = false;
    Phone.command("menuCommand");
    Phone.selectItem("Kirim SMS");
    Phone.waitScreen(10, 22);
    assertEquals("Anjeun kedah aktifkeun account heula..", Phone.popupText());
    Phone.command("nextCommand");
    Phone.waitScreen(41, 0);
    ChatCanvas.accountEnabled = true;
    Phone.press("Emutan deui engkin");
    Phone.waitScreen(10, 0);
  }

  @Test
  public void dCallPrefilledAndRefusedEmpty() {
    select("bob");
    Phone.command("menuCommand");
    Phone.selectItem("Angge Panggilan");
    Phone.waitScreen(17, 0);
    // The call form is prefilled with bob's number as the target and 62003 as the starting number.
    assertEquals("62812", value("Nomber Tujuan"));
    assertEquals("62003", value("Nomber mimiti"));
    Phone.press("Bantosan?");
    Phone.waitScreen(18, 0);
    Phone.command("closeCommand");
    Phone.waitScreen(17, 0);
    Phone.setField("Nomber Tujuan", "");
    Phone.press("Sambungkeun Ayeuna");
    Phone.waitScreen(17, 21);
    // The refusal text is the field label joined directly to di butuhkeun, with no space between
    // them.
    assertEquals("Nomber Tujuandi butuhkeun", Phone.popupText());
    Phone.command("backCommand");
    Phone.setField("Nomber Tujuan", "62899");
    Phone.press("Sambungkeun Ayeuna");
    Phone.waitScreen(10, 20);
    assertEquals("Panggilan ti ani: 62003 ka 62899", Phone.server.records.lastElement());
    Phone.command("nextCommand");
  }

  @Test
  public void eInviteNeedsAPhone() {
    Phone.waitScreen(10, 0);
    Phone.command("menuCommand");
    Phone.selectItem("Ngajak Rencang");
    Phone.waitScreen(23, 0);
    // The invite form is prefilled with ani's nick. Without a phone number it is refused; with
    // one, the server records an SMS to that number.
    assertEquals("ani", value("Nami anjeun"));
    Phone.press("Ngajak rencang");
    Phone.waitScreen(23, 21);
    assertEquals("Nomber HPdi butuhkeun", Phone.popupText());
    Phone.command("backCommand");
    Phone.setField("Nomber HP", "62877");
    Phone.press("Ngajak rencang");
    Phone.waitScreen(10, 20);
    assertEquals("SMS ka 62877: ani ngajak anjeun gabung.", Phone.server.records.lastElement());
  }
}
