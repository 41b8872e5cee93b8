/*
 * Shows pages on screen 48 through ChatCanvas, feeds their replies in by hand with
 * handleIncomingData, and checks both the viewer's state and the exact sequence of requests.
 * Before each test, the canvas's private connection field is replaced by reflection. Each address
 * asked for is stored with "?body" added when a body is sent, and a cancelled request is stored as
 * "cancel", so no request leaves the test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/**
 * The page viewer (screen 48) driven through ChatCanvas, with a connection that records the pages
 * asked for: pictures one at a time, the links' ends and result codes, zoom limits, a picture alone.
 */
public class ViewerTest {
  private Vector asked = new Vector();
  private ChatCanvas canvas;

  @Before
  public void connect() throws Exception {
    canvas = Phone.start();
    Field connection = ChatCanvas.class.getDeclaredField("connection");
    connection.setAccessible(true);
    connection.set(canvas, new Defaults(canvas, null, null, null) {
      public void openPage(short type, String url, String body) {
        asked.addElement(url + (body == null ? "" : "?" + body));
      }

      public void cancelRequest() {
        asked.addElement("cancel");
      }
    });
  }

  /**
   * A blank RGB picture of the given size, PNG-encoded with ImageIO, serves as a picture reply.
   */
  static byte[] png(int width, int height) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
    return out.toByteArray();
  }

  /**
   * Opens the page, delivers its reply as if it had arrived, and paints once so the viewer is
   * built. The viewer is then read from the canvas's photoSender field.
   */
  private PhotoSender open(String url, byte[] reply) {
    canvas.showPage(url, null, 48);
    canvas.handleIncomingData(reply, 0, reply.length);
    Phone.paint();
    return (PhotoSender) Phone.get(canvas, "photoSender");
  }

  @Test
  public void pageLoadsPicturesInTurnAndFollowsLinks() throws Exception {
    PhotoSender viewer = open("/page", ("T Wilujeng sumping\nL 0 /next Salajengna\nI /p1\n" +
            "L 3 - Tambah Photo\nI /p2\nL 4 http://m.example Browser\n").getBytes("UTF-8"));
    // Only the first picture is requested along with the page. Each picture reply below triggers
    // the next request, and after the second picture no more are asked for.
    assertEquals("[/page, /p1]", asked.toString());
    assertEquals(2, ChatCanvas.photoTotal);
    assertEquals("Muatkeun Gambar1/2", PhotoSender.statusText);
    byte[] picture = png(20, 10);
    canvas.handleIncomingData(picture, 0, picture.length);
    assertEquals("[/page, /p1, /p2]", asked.toString());
    canvas.handleIncomingData(picture, 0, picture.length);
    // photoIndex ends one past the last of the two pictures.
    assertEquals(3, ChatCanvas.photoIndex);
    Phone.paint();
    assertEquals("Beres dipuat", PhotoSender.statusText);
    assertEquals(3, asked.size());

    // The cursor starts on the first link, code 0 to /next with no third value, and moves right
    // through the links: code 3, then code 4, then no further.
    assertFalse(viewer.moveLeft());
    assertArrayEquals(new String[] {"0", "/next", null}, viewer.getResult());
    assertTrue(viewer.moveRight());
    assertEquals("3", viewer.getResult()[0]);
    assertTrue(viewer.moveRight());
    assertArrayEquals(new String[] {"4", "http://m.example", null}, viewer.getResult());
    assertFalse(viewer.moveRight());
    // Two LEFT presses go back to /next. The caption set there is sent as the body, which gives
    // /next?poto.
    Phone.key(Canvas.LEFT);
    Phone.key(Canvas.LEFT);
    viewer.setCaption("poto");
    Phone.command("nextCommand");
    assertEquals("[/page, /p1, /p2, /next?poto]", asked.toString());
  }

  @Test
  public void newPageWhileLoadingCancelsTheOldRequest() throws Exception {
    open("/page", "I /p1\nI /p2\n".getBytes("UTF-8"));
    // A new page shown while the second picture is still pending cancels that request before
    // /other is asked for.
    canvas.showPage("/other", null, 48);
    assertEquals("[/page, /p1, cancel, /other]", asked.toString());
  }

  @Test
  public void pictureAloneZoomsBetweenHalfAndThreeTimes() throws Exception {
    // A reply that is a picture instead of page text is shown alone. It has no links, so getResult
    // is null and moveRight fails.
    PhotoSender viewer = open("/photo", png(40, 30));
    assertEquals(3, ChatCanvas.photoState);
    assertEquals("Beres dipuat", PhotoSender.statusText);
    assertEquals("[/photo]", asked.toString());
    assertNull(viewer.getResult());
    assertFalse(viewer.moveRight());
    assertEquals(40, shownWidth(viewer));

    // Six presses of 9 are expected to stop at 120, three times the 40-pixel width, and eight
    // presses of 3 to stop at 20, half of it.
    for (int i = 0; i < 6; ++i) {
      Phone.digit('9');
    }

    assertEquals(120, shownWidth(viewer));

    for (int i = 0; i < 8; ++i) {
      Phone.digit('3');
    }

    assertEquals(20, shownWidth(viewer));
  }

  @Test
  public void failedRequestShowsTheLoadingError() {
    // An empty reply still ends loading, but with the loading error as the status.
    open("/gone", new byte[0]);
    assertEquals(3, ChatCanvas.photoState);
    assertEquals("Kalepatan Muat", PhotoSender.statusText);
  }

  private static int shownWidth(PhotoSender viewer) {
    Phone.paint();
    // The first element is an Object[] whose third slot holds the Image at its current scale.
    return ((Image) ((Object[]) ((Vector) Phone.get(viewer, "elements")).elementAt(0))[2]).getWidth();
  }
}
