/*
 * Logs the phone in as dewi with ujang online as a contact, then checks pages loaded from the
 * server's data, a photo ujang offers in a shared room, and following a link from the viewer's
 * menu. The tests run in name order on one phone, and each leaves the screen the next one starts
 * from. Pages come back through loaded(), which polls the canvas state and decodes the viewer's
 * byte buffer as text made of lines that start with T, L or I.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The pages, a photo offered in a room and the viewer's links and menu, run
 * from the phone against the server stand-in with a second user online.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PagesTest {
  static Peer ujang;

  @BeforeClass
  public static void logIn() throws Exception {
    Phone.server();
    Phone.logIn("dewi");
    ujang = Peer.user("ujang");
    addContact("ujang");
  }

  static void addContact(final String user) {
    ((Defaults) Phone.get(Phone.canvas, "connection")).addContact(null, null, user, null, null, null, null, 0, false);
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.canvas.contactListModel.findByName(user) != null;
      }
    }, 5000));
  }

  /** Chooses a menu item that opens a page and returns the page once it is loaded. */
  static String page(String item) throws Exception {
    Phone.command("menuCommand");
    Phone.selectItem(item);
    return loaded();
  }

  /** Waits until the viewer has loaded its page and returns the page; the display paints it. */
  static String loaded() throws Exception {
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        // Screen 48 with popup mode 0 and photoState 3 counts as a loaded page. The text comes
        // from the same static buffer that holds a received photo's bytes in b_.
        return ChatCanvas.currentScreen == 48 && Phone.canvas.getMode() == 0 && ChatCanvas.photoState == 3;
      }
    }, 5000));
    return new String(PhotoSender.imageData, "UTF-8");
  }

  @Test
  public void a_menuPagesComeFromTheServersData() throws Exception {
    assertTrue(page("Scrapbook sim kuring").startsWith("T Scrapbook dewi\n"));
    assertEquals("/scrapbook?user=dewi&", ChatCanvas.scrapbookUrl);
    Phone.command("closeCommand");
    assertTrue(page("Komunitas mig33").indexOf("L 0 /profile?user=ujang& ujang (online)") >= 0);
    assertEquals("/community?", ChatCanvas.communityUrl);
    Phone.command("closeCommand");
    assertTrue(page("Profil sim kuring").startsWith("T Profil dewi\n"));
    assertEquals("/profile?user=dewi&", ChatCanvas.profileUrl);
    Phone.command("closeCommand");
    // Peer.user registered 6200 plus the length of the name, so dewi's number is 62004. indexOf >
    // 0 also requires that this line is not the first.
    assertTrue(page("Account sim kuring").indexOf("T Nomber HP: 62004\nT Account: aktip") > 0);
    assertEquals("/account?", ChatCanvas.accountUrl);
    // A page without links has no "Lajeng" in its menu.
    Phone.command("menuCommand");
    assertEquals(1, Phone.menu().getItemCount());
    Phone.selectItem("Jandela ditutup");
    Phone.waitScreen(10, 0);

    // Moves down the contact list until ujang, added in logIn(), is selected.
    while (!"ujang".equals(Phone.canvas.contactListModel.getEntry(Phone.canvas.contactListModel.getSelectedIndex()).name)) {
      Phone.key(Canvas.DOWN);
    }

    assertTrue(page("Ningal Profil").startsWith("T Profil ujang\nT Kasumpingan: Online\n"));
    Phone.command("closeCommand");
    Phone.waitScreen(10, 0);
  }

  @Test
  public void b_photoSentToARoomIsOfferedToTheOthers() throws Exception {
    // Ujang joins the Bandung room, and the phone joins it over its own connection, which opens
    // chat screen 6.
    ujang.call(703, new Object[] {1, "Bandung"});
    ((Defaults) Phone.get(Phone.canvas, "connection")).sendCommand((short) 703, "Bandung");
    Phone.waitScreen(6, 0);
    offer(ViewerTest.png(30, 20));
    // The first offer is declined, and the paint lets the popup close, leaving mode 0.
    Phone.command("noCommand");
    Phone.paint();
    assertEquals(0, Phone.canvas.getMode());
    // A different size from the declined photo lets the byte comparison below tell the two apart.
    byte[] photo = ViewerTest.png(40, 10);
    offer(photo);
    Phone.command("okCommand");
    loaded();
    assertArrayEquals(photo, PhotoSender.imageData);
    Phone.command("closeCommand");
    Phone.waitScreen(6, 0);
  }

  /** Ujang sends a photo to the room; the phone shows the "Nampi file" popup. */
  static void offer(byte[] photo) throws Exception {
    ChatRoom message = new ChatRoom((short) 500);
    message.addField(new ProfileField((short) 1, "Bandung"));
    message.addField(new ProfileField((short) 53, 3));
    message.addField(new ProfileField((short) 12, 1));
    message.addField(new ProfileField((short) 14, 2));
    message.addField(new ProfileField((short) 13, photo));
    // Written straight to ujang's private output stream rather than through call(), so no sequence
    // field is added and nothing waits for a reply. Mode 37 is the offer popup.
    message.write((DataOutputStream) Phone.get(ujang, "out"));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.canvas.getMode() == 37;
      }
    }, 5000));
  }

  @Test
  public void c_viewerFollowsALinkFromItsMenu() throws Exception {
    Phone.key(Canvas.LEFT);
    Phone.waitScreen(10, 0);
    page("Komunitas mig33");
    PhotoSender viewer = (PhotoSender) Phone.get(Phone.canvas, "photoSender");

    // Steps right through the page's links, at most five times, until the viewer's result points
    // at ujang's profile.
    for (int n = 0; n < 5 && !viewer.getResult()[1].startsWith("/profile?user=ujang"); ++n) {
      Phone.key(Canvas.RIGHT);
    }

    // Zooming keeps the links' labels.
    Phone.digit('9');
    Vector links = (Vector) Phone.get(viewer, "links");
    // Reads the private links and selected index to check that the third element of the selected
    // link, its label, is still there after the zoom.
    assertEquals("ujang (online)", ((String[]) links.elementAt(((Integer) Phone.get(viewer, "selected")).intValue()))[2]);
    Phone.command("menuCommand");
    assertEquals("Lajeng", Phone.menu().getLabel(0));
    // Back only closes the menu popup: mode returns to 0 and the page stays open.
    Phone.command("backCommand");
    assertEquals(0, Phone.canvas.getMode());
    Phone.command("menuCommand");
    Phone.selectItem("Lajeng");
    assertTrue(loaded().startsWith("T Profil ujang\n"));
    Phone.command("menuCommand");
    Phone.selectItem("Jandela ditutup");
    Phone.waitScreen(10, 0);
  }
}
