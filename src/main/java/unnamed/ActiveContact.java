package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One open chat: with a contact over one service (kind 1), a group chat (2) or a chat room (3).
 * Messages are wrapped into lines when they arrive; a line holds text pieces, emoticon tiles
 * (Integer) and colour changes (int[1]).
 */
public class ActiveContact {
  private int kind;
  private ContactEntry entry;
  private int imType = 1;
  private String roomId;
  private String title;
  private Vector lines = new Vector();
  private int topLine = 0;

  /**
   * A one-to-one chat with the entry over imType.
   */
  public ActiveContact(ContactEntry entry, int imType) {
    kind = 1;
    this.entry = entry;
    this.imType = imType;
    title = entry.name;
  }

  /**
   * A room (kind 3) or group chat (kind 2) with its id.
   */
  public ActiveContact(int kind, String id, String title) {
    this.kind = kind;
    roomId = id;
    this.title = title;
  }

  public int getKind() {
    return kind;
  }

  public int getCid() {
    return kind == 1 ? entry.contactId : -1;
  }

  public String getUserName() {
    return kind == 1 ? entry.mig33Name : null;
  }

  public String getRoomId() {
    return roomId;
  }

  public int getImType() {
    return imType;
  }

  /**
   * The contact's name on the chat's service.
   */
  public String getDestination() {
    switch (imType) {
      case 4:
        return entry.msnName;
      case 5:
        return entry.aimName;
      case 6:
        return entry.yahooName;
      case 8:
        return entry.gtalkName;
      default:
        return entry.mig33Name;
    }
  }

  public String getTitle() {
    return title;
  }

  /**
   * Wraps "sender: text" into lines of the content width and scrolls to the last line. Direction
   * 0 is an own message, 1 someone else's and 2 a notice.
   */
  public synchronized void addMessage(int direction, String sender, String text, Vector parsed, short contentType) {
    Font font = ChatCanvas.smallFont;
    int maxWidth = ChatCanvas.screenWidth - 12;
    // One colour entry is shared by every wrapped line, so each continuation line starts in the
    // message colour; notices are grey.
    int[] textColor = new int[] {direction == 2 ? 0x808080 : 0x000000};
    Vector line = new Vector();
    int x = 0;

    if (parsed == null) {
      parsed = new Vector();
      parsed.addElement(text);
    }

    if (sender != null) {
      line.addElement(new int[] {direction == 0 ? 0x335599 : 0xcc0000});
      line.addElement(sender + ": ");
      x = font.stringWidth(sender + ": ");
    }

    line.addElement(textColor);

    for (int p = 0; p < parsed.size(); ++p) {
      if (parsed.elementAt(p) instanceof Integer) {
        // An emoticon tile takes 13 pixels: 12 for the tile and 1 gap, the same step paint uses.
        if (x + 13 > maxWidth) {
          line = nextLine(line, textColor);
          x = 0;
        }

        line.addElement(parsed.elementAt(p));
        x += 13;
        continue;
      }

      String part = (String) parsed.elementAt(p);

      for (int i = 0; i < part.length(); ) {
        // The end index goes past the space, so each word keeps its trailing space; with no space
        // left the rest of the part is one word.
        int end = part.indexOf(' ', i) + 1;
        end = end == 0 ? part.length() : end;

        // A word that doesn't fit goes to the next line; one wider than a line is cut.
        while (x + font.substringWidth(part, i, end - i) > maxWidth) {
          // At the start of a line the word is wider than the whole line, so as many characters as
          // fit are cut off, at least one, and the loop retries the rest on a new line.
          if (x == 0) {
            int cut = i + 1;

            while (font.substringWidth(part, i, cut + 1 - i) <= maxWidth) {
              ++cut;
            }

            line.addElement(part.substring(i, cut));
            i = cut;
          }

          // A word that only overflows because of text before it moves whole to a fresh line.
          line = nextLine(line, textColor);
          x = 0;
        }

        line.addElement(part.substring(i, end));
        x += font.substringWidth(part, i, end - i);
        i = end;
      }
    }

    // Earlier lines of this message were already stored by nextLine; this stores the last one.
    lines.addElement(line);
    // Scrolls to the end: with 30 lines and 10 visible, topLine becomes 20.
    topLine = Math.max(0, lines.size() - visibleLines());
  }

  public synchronized boolean scrollUp() {
    if (topLine > 0) {
      --topLine;
      return true;
    }

    return false;
  }

  public synchronized boolean scrollDown() {
    if (topLine + visibleLines() < lines.size()) {
      ++topLine;
      return true;
    }

    return false;
  }

  public synchronized void paint(Graphics g) {
    g.setFont(ChatCanvas.smallFont);
    int y = ChatCanvas.titleBarHeight + 4;

    for (int i = topLine; i < lines.size() && i < topLine + visibleLines(); ++i) {
      Vector line = (Vector) lines.elementAt(i);
      int x = 6;

      for (int p = 0; p < line.size(); ++p) {
        Object part = line.elementAt(p);

        if (part instanceof int[]) {
          g.setColor(((int[]) part)[0]);
        } else if (part instanceof Integer) {
          // The tile is 12 by 12 pixels with scan length 12, drawn with its alpha.
          g.drawRGB(ChatCanvas.loadEmoticonPixels(((Integer) part).intValue()), 0, 12, x, y, 12, 12, true);
          x += 13;
        } else {
          g.drawString((String) part, x, y, Graphics.LEFT | Graphics.TOP);
          x += g.getFont().stringWidth((String) part);
        }
      }

      y += lineHeight();
    }

    if (topLine > 0) {
      ChatCanvas.drawUpArrow(g, ChatCanvas.screenWidth - 10, ChatCanvas.titleBarHeight + 5);
    }

    if (topLine + visibleLines() < lines.size()) {
      ChatCanvas.drawDownArrow(g, ChatCanvas.screenWidth - 10, ChatCanvas.screenHeight - 4);
    }
  }

  /**
   * The continuation line starts with the text colour only, so the sender colour is never carried
   * over.
   */
  private Vector nextLine(Vector line, int[] textColor) {
    lines.addElement(line);
    Vector next = new Vector();
    next.addElement(textColor);
    return next;
  }

  private static int lineHeight() {
    // At least 13 pixels, so emoticon tiles fit even with a small font.
    return Math.max(ChatCanvas.smallFont.getHeight(), 13);
  }

  private static int visibleLines() {
    // Leaves 4 pixels above and below the lines: a content height of 200 with 13-pixel lines gives
    // 14 lines.
    return (ChatCanvas.contentHeight - 8) / lineHeight();
  }
}
