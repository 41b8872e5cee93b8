package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The page and picture viewer (screens 44, 46 and 48). A reply is either a picture (PNG or JPEG),
 * shown alone, or a page of UTF-8 lines: "T text" a paragraph, "L code address label" a link and
 * "I address" a picture. The page's pictures are then asked for one at a time, in page order, and
 * each later reply is the next one. Left and right move between the links, 9 and 3 zoom the
 * pictures.
 */
public class PhotoSender {
  public static String encodedUrl;
  public static byte[] imageData;
  public static String statusText;
  private static PhotoSender current = null;
  private ChatCanvas canvas;
  private Defaults connection;
  // The page in order: wrapped text lines (String), links (String[] code, address, label) and
  // pictures (Object[] address, picture, picture as shown). Null until the reply is read.
  private Vector elements = null;
  private Vector links = new Vector();
  private Vector pictures = new Vector();
  private int[] linkTops = new int[0];
  private int selected = -1;
  private int scrollY = 0;
  private int pageHeight = 0;
  private int zoom = 100;
  private String caption = null;
  private boolean finished = false;

  /**
   * A new viewer cancels the one before it while that one is still loading, so that a picture it
   * asked for is not taken for the new page.
   */
  public PhotoSender(ChatCanvas canvas, Defaults connection) {
    this.canvas = canvas;
    this.connection = connection;
    // Cleared so that the first reply received is taken as the page, not as one of its pictures.
    imageData = null;

    if (current != null && !current.finished) {
      current.finish();
      connection.cancelRequest();
    }

    current = this;
  }

  /**
   * The replies drive the loading, so nothing is left to do once the request has gone.
   */
  public void startSend() {
  }

  /**
   * The first reply is kept and read on the next paint; each later one is the next picture. An
   * empty picture reply (a failed request) leaves that picture out.
   */
  public void receiveData(byte[] data, int start, int end) {
    if (finished) {
      return;
    }

    if (imageData == null) {
      byte[] reply = new byte[end - start];
      System.arraycopy(data, start, reply, 0, reply.length);
      imageData = reply;
      ChatCanvas.photoState = 1;
    } else {
      // photoIndex counts from 1, so picture n is at n - 1.
      Object[] picture = (Object[]) pictures.elementAt(ChatCanvas.photoIndex - 1);

      try {
        // A picture that fails to decode keeps a null image, and draw skips it.
        picture[1] = Image.createImage(data, start, end - start);
      } catch (Exception pictureErr) {
      }

      // The next picture is asked for only after this one arrives, so replies come in page order.
      ++ChatCanvas.photoIndex;
      requestPicture();
    }

    canvas.repaint();
  }

  /**
   * Reads the reply on the first call (ChatCanvas shows a failure here as a loading error), then
   * draws the page.
   */
  public void paint(Graphics g) {
    if (elements == null) {
      parse();
    }

    draw(g);
  }

  /**
   * Draws the page with statusText on the bottom line. True when a link is selected.
   */
  public boolean paintStatus(Graphics g) {
    int header = ChatCanvas.lineSpacing + 2;
    draw(g);
    // Moves the origin to the bottom line to draw the status bar there, then puts the origin back.
    g.translate(0, ChatCanvas.screenHeight - header);
    CameraSupport.drawTitle(g, statusText, header, true);
    g.translate(0, header - ChatCanvas.screenHeight);
    return selected != -1;
  }

  public void finish() {
    finished = true;
  }

  /**
   * The selected link as {code, address, caption}, or null when no link is selected.
   */
  public String[] getResult() {
    if (selected == -1) {
      return null;
    }

    String[] link = (String[]) links.elementAt(selected);
    return new String[] {link[0], link[1], caption};
  }

  /**
   * Nothing starts a send that needs confirming (ChatCanvas never sets sendInProgress).
   */
  public void confirmSelection() {
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public void scrollUp() {
    scrollY = Math.max(0, scrollY - ChatCanvas.lineSpacing * 2);
    canvas.repaint();
  }

  public void scrollDown() {
    // Capped at the page bottom, and kept at 0 when the page is shorter than the view.
    scrollY = Math.max(0, Math.min(scrollY + ChatCanvas.lineSpacing * 2, pageHeight - viewHeight()));
    canvas.repaint();
  }

  public boolean moveLeft() {
    return selectLink(selected - 1);
  }

  public boolean moveRight() {
    return selectLink(selected + 1);
  }

  /**
   * Pictures are shown from half to three times their fitted size.
   */
  public void zoomIn() {
    if (zoom < 300) {
      zoom += 50;
      rescale();
    }
  }

  public void zoomOut() {
    if (zoom > 50) {
      zoom -= 50;
      rescale();
    }
  }

  /**
   * Scales a picture down to fit maxWidth by maxHeight, then by percent, taking the nearest pixel.
   */
  static Image scaleImage(Image source, int maxWidth, int maxHeight, int percent) {
    int sourceWidth = source.getWidth();
    int sourceHeight = source.getHeight();
    int width = sourceWidth;
    int height = sourceHeight;

    // Fits the width first, then the height, keeping the aspect ratio. 400x300 into 232x280 gives
    // 232x174; at 150 percent that becomes 348x261.
    if (width > maxWidth) {
      height = height * maxWidth / width;
      width = maxWidth;
    }

    if (height > maxHeight) {
      width = width * maxHeight / height;
      height = maxHeight;
    }

    width = Math.max(1, width * percent / 100);
    height = Math.max(1, height * percent / 100);

    // When nothing changes size, the source is returned as is and no pixels are copied.
    if (width == sourceWidth && height == sourceHeight) {
      return source;
    }

    int[] from = new int[sourceWidth * sourceHeight];
    int[] to = new int[width * height];
    source.getRGB(from, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

    for (int y = 0; y < height; ++y) {
      for (int x = 0; x < width; ++x) {
        // Each target pixel takes the source pixel at the same fraction of the width and height.
        to[y * width + x] = from[y * sourceHeight / height * sourceWidth + x * sourceWidth / width];
      }
    }

    return Image.createRGBImage(to, width, height, true);
  }

  /**
   * A reply starting with a PNG or JPEG signature is a picture alone. An empty reply (a failed
   * request) throws here.
   */
  private void parse() {
    Vector page = new Vector();

    // A PNG starts with 0x89 'P' and a JPEG with 0xFF 0xD8.
    if (imageData[0] == (byte) 0x89 && imageData[1] == 'P' || imageData[0] == (byte) 0xFF && imageData[1] == (byte) 0xD8) {
      page.addElement(new Object[] {null, Image.createImage(imageData, 0, imageData.length), null});
    } else {
      String text;

      try {
        text = new String(imageData, "UTF-8");
      } catch (Exception encodingErr) {
        // Falls back to the platform's default encoding.
        text = new String(imageData);
      }

      for (int from = 0; from < text.length();) {
        // Lines end at '\n'. trim also drops a trailing '\r'.
        int to = text.indexOf('\n', from) == -1 ? text.length() : text.indexOf('\n', from);
        String line = text.substring(from, to).trim();
        from = to + 1;

        if (line.startsWith("T ")) {
          wrap(page, line.substring(2));
        } else if (line.startsWith("L ")) {
          // The label is everything after the second space, so it may contain spaces.
          int codeEnd = line.indexOf(' ', 2);
          int addressEnd = line.indexOf(' ', codeEnd + 1);
          String[] link = {line.substring(2, codeEnd), line.substring(codeEnd + 1, addressEnd), line.substring(addressEnd + 1)};
          links.addElement(link);
          page.addElement(link);
        } else if (line.startsWith("I ")) {
          Object[] picture = {line.substring(2), null, null};
          pictures.addElement(picture);
          page.addElement(picture);
        }
      }
    }

    // Sized once per page. draw fills in each link's top.
    linkTops = new int[links.size()];
    selected = links.isEmpty() ? -1 : 0;
    elements = page;
    // The first picture is asked for straight away. The rest follow from receiveData.
    ChatCanvas.photoTotal = pictures.size();
    ChatCanvas.photoIndex = 1;

    // ChatCanvas goes straight to its last state when there is nothing more to load, and leaves
    // the loading text up.
    if (pictures.isEmpty()) {
      statusText = "Beres dipuat";
    }

    requestPicture();
  }

  /**
   * Breaks a paragraph into lines that fit the screen, at spaces where it can.
   */
  private static void wrap(Vector page, String text) {
    Font font = ChatCanvas.smallFont;

    do {
      int end = text.length();

      // Shortens the line to the last space before end, or by one character when there is no space
      // past the start.
      while (font.stringWidth(text.substring(0, end)) > ChatCanvas.screenWidth - 8) {
        int space = text.lastIndexOf(' ', end - 1);
        end = space > 0 ? space : end - 1;
      }

      page.addElement(text.substring(0, end));
      // trim drops the space the line broke at.
      text = text.substring(end).trim();
    } while (text.length() > 0);
  }

  private void requestPicture() {
    if (ChatCanvas.photoIndex <= ChatCanvas.photoTotal) {
      // Asks for picture photoIndex of the page.
      connection.openPage((short) 998, (String) ((Object[]) pictures.elementAt(ChatCanvas.photoIndex - 1))[0], null);
    }
  }

  private int viewHeight() {
    // The screen minus the title bar at the top and a status bar of the same height at the bottom.
    return ChatCanvas.screenHeight - 2 * (ChatCanvas.lineSpacing + 2);
  }

  /**
   * Selects a link and scrolls it into view. False past either end.
   */
  private boolean selectLink(int link) {
    if (link < 0 || link >= links.size()) {
      return false;
    }

    selected = link;

    // A link that is not wholly in view is brought to the middle of the view.
    if (linkTops[link] < scrollY || linkTops[link] + ChatCanvas.lineSpacing > scrollY + viewHeight()) {
      scrollY = Math.max(0, linkTops[link] - viewHeight() / 2);
    }

    return true;
  }

  /**
   * Drops the pictures as shown (a link's third part is its label, kept).
   */
  private void rescale() {
    for (int i = 0; elements != null && i < elements.size(); ++i) {
      // Only picture entries are Object[]. Clearing their shown image makes draw scale them again
      // at the new zoom.
      if (!(elements.elementAt(i) instanceof String) && !(elements.elementAt(i) instanceof String[])) {
        ((Object[]) elements.elementAt(i))[2] = null;
      }
    }

    canvas.repaint();
  }

  /**
   * Draws the white page under the title bar, from scrollY down, and notes where each link is.
   */
  private void draw(Graphics g) {
    int header = ChatCanvas.lineSpacing + 2;
    int top = header + 2;
    int y = top - scrollY;
    int link = 0;
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);
    g.setFont(ChatCanvas.smallFont);
    // Clipped so the page does not draw over the title or status bar.
    g.setClip(0, header, ChatCanvas.screenWidth, viewHeight());

    for (int i = 0; elements != null && i < elements.size(); ++i) {
      Object element = elements.elementAt(i);

      if (element instanceof String) {
        g.setColor(0, 0, 0);
        g.drawString((String) element, 4, y, Graphics.LEFT | Graphics.TOP);
        y += ChatCanvas.lineSpacing;
      } else if (element instanceof String[]) {
        String label = ChatCanvas.truncateText(((String[]) element)[2], ChatCanvas.screenWidth - 16, g);
        int right = 10 + g.getFont().stringWidth(label);
        CameraSupport.fillBox(g, 2, right + 4, y + 1, y + ChatCanvas.lineSpacing + 4);

        if (link == selected) {
          CameraSupport.drawBox(g, 2, right + 4, y + 1, y + ChatCanvas.lineSpacing + 4);
        }

        g.setColor(51, 85, 153);
        g.drawString(label, 7, y + 2, Graphics.LEFT | Graphics.TOP);
        g.drawLine(7, y + 3 + ChatCanvas.getFontLineHeight(g), right, y + 3 + ChatCanvas.getFontLineHeight(g));
        // Stored in page coordinates, so the value does not depend on scrollY.
        linkTops[link++] = y - top + scrollY;
        y += ChatCanvas.lineSpacing + 7;
      } else {
        Object[] picture = (Object[]) element;

        // Scaled lazily on the first draw after loading or after a zoom change.
        if (picture[1] != null && picture[2] == null) {
          picture[2] = scaleImage((Image) picture[1], ChatCanvas.screenWidth - 8, viewHeight() - 4, zoom);
        }

        if (picture[2] != null) {
          g.drawImage((Image) picture[2], ChatCanvas.screenWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
          y += ((Image) picture[2]).getHeight() + 2;
        }
      }
    }

    pageHeight = y - top + scrollY;
    g.setClip(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);
    CameraSupport.drawTitle(g, "", header, false);
  }
}
