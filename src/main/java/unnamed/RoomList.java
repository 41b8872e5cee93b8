package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The emoticon picker (screen 7), the emoticon codes the login reply gives, and the guard that
 * keeps one room request in flight. emoticonCodes.elementAt(i) is the code of tile i + 4 in /j.png
 * and altEmoticonCodes.elementAt(i) another code for the same tile.
 */
public class RoomList {
  public static Vector emoticonCodes = new Vector();
  public static Vector altEmoticonCodes = new Vector();
  public String pendingRoomRequest = null;
  private static final int CELL = 16;
  private int selected = 0;
  private int topRow = 0;

  public RoomList(ChatCanvas canvas) {
  }

  /**
   * "Bersihkeun Cache": forgets the cut tiles and the page addresses, and reloads the background.
   */
  public static void reset() {
    ChatCanvas.emoticonCache.clear();
    ChatCanvas.loadBackgroundImage();
    ChatCanvas.scrapbookUrl = null;
    ChatCanvas.communityUrl = null;
    ChatCanvas.profileUrl = null;
    ChatCanvas.accountUrl = null;
    ChatCanvas.scrapbookPhotoUrl = null;
  }

  public String getSelectedEmoticon() {
    return code(selected) == null ? "" : code(selected);
  }

  /**
   * Splits text into String pieces and the Integer tiles of the codes in it, the longest code
   * first where several start at one place. Null when emoticons are off or no code is found.
   */
  public Vector parseEmoticons(String text) {
    if (ChatCanvas.emoticonsEnabled != 1) {
      return null;
    }

    Vector parts = new Vector();
    int start = 0;

    for (int i = 0; i < text.length(); ) {
      int tile = -1;
      int length = 0;

      // All 76 codes are tried, so the longest code starting at i wins.
      for (int j = 0; j < 76; ++j) {
        String code = code(j);

        if (code != null && code.length() > length && text.startsWith(code, i)) {
          // Both code lists map to the same tiles, which start at 4. For example, j = 40 gives
          // tile 6, the same as j = 2.
          tile = j % 38 + 4;
          length = code.length();
        }
      }

      if (tile == -1) {
        // No code starts here, so the character stays in the pending text piece.
        ++i;
        continue;
      }

      if (i > start) {
        parts.addElement(text.substring(start, i));
      }

      parts.addElement(new Integer(tile));
      i += length;
      start = i;
    }

    // Text is only added next to a code, so no parts means no code was found.
    if (parts.isEmpty()) {
      return null;
    }

    // Adds the text after the last code.
    if (start < text.length()) {
      parts.addElement(text.substring(start));
    }

    return parts;
  }

  public boolean moveUp() {
    return select(selected - columns());
  }

  public boolean moveDown() {
    return select(selected + columns());
  }

  public boolean moveLeft() {
    return select(selected - 1);
  }

  public boolean moveRight() {
    return select(selected + 1);
  }

  public boolean pageUp() {
    // Page moves stop at the first or last tile instead of failing.
    return select(Math.max(0, selected - columns() * rows()));
  }

  public boolean pageDown() {
    return select(Math.min(count() - 1, selected + columns() * rows()));
  }

  public void paint(Graphics g) {
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);
    CameraSupport.drawTitle(g, "Emoticons", ChatCanvas.titleBarHeight, false);
    int left = (ChatCanvas.screenWidth - columns() * CELL) / 2;
    int top = ChatCanvas.titleBarHeight + 4;

    // Only the rows from topRow that fit on the screen are drawn.
    for (int i = topRow * columns(); i < count() && i < (topRow + rows()) * columns(); ++i) {
      int x = left + i % columns() * CELL;
      int y = top + (i / columns() - topRow) * CELL;
      g.drawRGB(ChatCanvas.loadEmoticonPixels(i + 4), 0, 12, x + 2, y + 2, 12, 12, true);

      if (i == selected) {
        CameraSupport.drawBox(g, x, x + CELL - 1, y, y + CELL - 1);
      }
    }

    if (topRow > 0) {
      ChatCanvas.drawUpArrow(g, ChatCanvas.screenWidth - 8, top);
    }

    if ((topRow + rows()) * columns() < count()) {
      ChatCanvas.drawDownArrow(g, ChatCanvas.screenWidth - 8, top + rows() * CELL);
    }

    g.setColor(0, 0, 0);
    g.setFont(ChatCanvas.smallFont);
    g.drawString(getSelectedEmoticon(), ChatCanvas.screenWidth / 2, ChatCanvas.screenHeight - 2,
            Graphics.HCENTER | Graphics.BOTTOM);
  }

  /**
   * Code j of 76: the first codes of the tiles, then their second ones; null where none is given.
   */
  private static String code(int j) {
    Vector words = j < 38 ? emoticonCodes : altEmoticonCodes;
    return j % 38 < words.size() ? (String) words.elementAt(j % 38) : null;
  }

  /**
   * The tiles shown: one per first code, at most 38.
   */
  private static int count() {
    return Math.min(38, emoticonCodes.size());
  }

  private static int columns() {
    // Leaves a 16 pixel margin. A 176 pixel screen gives 10 columns.
    return (ChatCanvas.screenWidth - 16) / CELL;
  }

  private static int rows() {
    return (ChatCanvas.screenHeight - ChatCanvas.titleBarHeight - ChatCanvas.lineSpacing - 10) / CELL;
  }

  /**
   * Moves the cursor to tile index when there is one, scrolling its row into view.
   */
  private boolean select(int index) {
    // Returns false when the cursor would not move, including at the edges.
    if (index < 0 || index >= count() || index == selected) {
      return false;
    }

    selected = index;

    // Scrolls just far enough to bring the new row into view.
    if (index / columns() < topRow) {
      topRow = index / columns();
    } else if (index / columns() >= topRow + rows()) {
      topRow = index / columns() - rows() + 1;
    }

    return true;
  }
}
