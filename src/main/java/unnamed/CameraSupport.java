package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing helpers shared by the forms, the address encoding of the page viewer, and what the
 * phone offers for pictures: a camera and a file system.
 */
public class CameraSupport {

  /**
   * Draws the title bar over the top headerHeight pixels. A selected bar is drawn darker.
   */
  public static void drawTitle(Graphics g, String title, int headerHeight, boolean selected) {
    int[] colors;

    for (int y = 0; y < headerHeight; ++y) {
      // One colour per row from the start to the end colour; ending at headerHeight - 1 gives the
      // last row the end colour exactly.
      colors = selected ? ContactListView.gradientColors(51, 85, 153, 17, 51, 119, y, 0, headerHeight - 1) :
              ContactListView.gradientColors(142, 179, 231, 51, 85, 153, y, 0, headerHeight - 1);
      g.setColor(colors[0], colors[1], colors[2]);
      g.drawLine(0, y, ChatCanvas.screenWidth, y);
    }

    g.setColor(255, 255, 255);
    g.setFont(ChatCanvas.smallFont);
    g.drawString(ChatCanvas.truncateText(title, ChatCanvas.screenWidth - 8, g), 4,
            headerHeight / 2 - ChatCanvas.getFontLineHeight(g) / 2, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Fills the box from x1 to x2 and y1 to y2 in white inside a grey border.
   */
  public static void fillBox(Graphics g, int x1, int x2, int y1, int y2) {
    g.setColor(255, 255, 255);
    // drawRect covers one pixel more than fillRect in each direction, so the border ends at x2 and
    // y2.
    g.fillRect(x1, y1, x2 - x1, y2 - y1);
    g.setColor(136, 170, 221);
    g.drawRect(x1, y1, x2 - x1, y2 - y1);
  }

  /**
   * Draws the highlight border of a selected box.
   */
  public static void drawBox(Graphics g, int x1, int x2, int y1, int y2) {
    g.setColor(51, 85, 153);
    g.drawRect(x1, y1, x2 - x1, y2 - y1);
    // The second rectangle, inset by one pixel, makes the border two pixels thick.
    g.drawRect(x1 + 1, y1 + 1, x2 - x1 - 2, y2 - y1 - 2);
  }

  /**
   * Percent-encodes every character but letters, digits and "-_.~" as UTF-8 bytes.
   */
  public static String encodeUrl(String text) {
    if (text == null) {
      return null;
    }

    StringBuffer encoded = new StringBuffer();
    byte[] bytes;

    try {
      bytes = text.getBytes("UTF-8");
    } catch (Exception encodingErr) {
      // When UTF-8 is not supported the platform's default encoding is used.
      bytes = text.getBytes();
    }

    for (int i = 0; i < bytes.length; ++i) {
      // Masking gives 0 to 255, so non-ASCII bytes are not negative: byte -61 becomes 195 and is
      // written "%C3".
      int b = bytes[i] & 0xff;

      if (b >= 'a' && b <= 'z' || b >= 'A' && b <= 'Z' || b >= '0' && b <= '9' || b == '-' || b == '_' ||
              b == '.' || b == '~') {
        encoded.append((char) b);
      } else {
        encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
      }
    }

    return encoded.toString();
  }

  /**
   * The phone says it can capture video through the MMAPI system property.
   */
  public static boolean isCameraSupported() {
    return "true".equals(System.getProperty("supports.video.capture"));
  }

  /**
   * Pictures can be picked from the phone when the JSR-75 file API is there.
   */
  public static boolean isImagePickerSupported() {
    // Throwable is caught because a missing optional API can surface as an error, not only as
    // ClassNotFoundException.
    try {
      Class.forName("javax.microedition.io.file.FileConnection");
      return true;
    } catch (Throwable notThere) {
      return false;
    }
  }
}
