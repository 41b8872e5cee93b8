/*
 * Keeps a popup's items in six parallel vectors indexed together, with wrapped text rows placed
 * above them; text rows and item rows share one row numbering that topIndex scrolls through.
 * Adding or replacing an item, or setting the text, reruns layout, which sizes the box, and moves
 * the highlight off any item that can no longer be selected. Key handlers move selectedIndex among
 * selectable items, and keepVisible scrolls so that its row shows. paint centres the box in the
 * content area.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A popup drawn over the current screen: a title, an optional wrapped text and a list of items.
 * A null label is a separator and state 2 is greyed out; neither can be selected. The parent mode
 * given to the constructor is what getParentMode returns, so Back can return to it.
 */
public class MenuScreen2 {
  public int width;
  public int height;
  private ChatCanvas canvas;
  private int mode;
  private String title;
  private int parentMode;
  /**
   * Item i has its entry at index i in each of these six vectors, so every change must touch all
   * six of them.
   */
  private Vector labels = new Vector();
  private Vector states = new Vector();
  private Vector rightTexts = new Vector();
  private Vector ids = new Vector();
  private Vector values = new Vector();
  private Vector icons = new Vector();
  /**
   * Wrapped text rows, drawn before the items: row r of the box is textLines r when r <
   * textLines.size(), and otherwise item r minus that size.
   */
  private Vector textLines = new Vector();
  /**
   * Item index of the highlight, or -1 when no item is selectable.
   */
  private int selectedIndex = 0;
  /**
   * First row shown, counting text rows and item rows together.
   */
  private int topIndex = 0;
  private boolean visible = true;
  private int lineHeight;

  public MenuScreen2(ChatCanvas canvas, int mode, String title, int parentMode) {
    this.canvas = canvas;
    this.mode = mode;
    this.title = title;
    this.parentMode = parentMode;
    lineHeight = ChatCanvas.smallFont.getHeight() + 2;
    width = ChatCanvas.screenWidth - 16;
    layout();
  }

  public synchronized void addItem(int icon, String label, byte state, String rightText, int id) {
    setItem(labels.size(), icon, label, state, rightText, id, null);
  }

  public synchronized void addMemberItem(int icon, String label, int id, byte state, String value) {
    setItem(labels.size(), icon, label, state, null, id, value);
  }

  public synchronized void setItem(int index, int icon, String label, byte state, String rightText, int id, String value) {
    // Any index at or past the end appends, so the item lands at size() rather than at index.
    if (index >= labels.size()) {
      labels.addElement(label);
      states.addElement(new Integer(state));
      rightTexts.addElement(rightText);
      ids.addElement(new Integer(id));
      values.addElement(value);
      icons.addElement(new Integer(icon));
    } else {
      labels.setElementAt(label, index);
      states.setElementAt(new Integer(state), index);
      rightTexts.setElementAt(rightText, index);
      ids.setElementAt(new Integer(id), index);
      values.setElementAt(value, index);
      icons.setElementAt(new Integer(icon), index);
    }

    // Also catches the -1 left while no item was selectable, so the first selectable item added
    // takes the highlight.
    if (isUnselectable(selectedIndex)) {
      selectedIndex = nextSelectable(0, 1);
    }

    layout();
  }

  public synchronized void setText(String text) {
    textLines.removeAllElements();
    int maxWidth = width - 8;
    int start = 0;

    // Each pass cuts one line from start: end grows while the next character fits in maxWidth and
    // is not a newline, and the last space seen is remembered.
    while (text != null && start < text.length()) {
      int end = start;
      int lastSpace = -1;

      while (end < text.length() && text.charAt(end) != '\n' &&
              ChatCanvas.smallFont.stringWidth(text.substring(start, end + 1)) <= maxWidth) {
        if (text.charAt(end) == ' ') {
          lastSpace = end;
        }

        ++end;
      }

      // When width stopped the line mid-text, it breaks at the last space after start; e.g. with
      // four characters fitting, "ab cd" grows to end 4, breaks at the space at 2, gives "ab",
      // then "cd".
      if (end < text.length() && text.charAt(end) != '\n' && lastSpace > start) {
        end = lastSpace;
      } else if (end == start && text.charAt(end) != '\n') {
        ++end;
      }

      textLines.addElement(text.substring(start, end));
      // Skips the space or newline the line ended on; a word split by width resumes right at end.
      start = end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\n') ? end + 1 : end;
    }

    layout();
  }

  public void updateText(String text) {
    setText(text);
    canvas.repaint();
  }

  /**
   * Resets scrolling and the highlight, unlike showDialog, which keeps both.
   */
  public void show() {
    visible = true;
    topIndex = 0;
    selectedIndex = nextSelectable(0, 1);
  }

  public void showDialog() {
    visible = true;
    canvas.repaint();
  }

  public void hide() {
    visible = false;
  }

  public synchronized int getSelectedIndex() {
    return selectedIndex;
  }

  public int getParentMode() {
    return parentMode;
  }

  public synchronized int getItemId(int index) {
    return index < 0 || index >= ids.size() ? -1 : ((Integer) ids.elementAt(index)).intValue();
  }

  public synchronized String getItemValue(int index) {
    return index < 0 || index >= values.size() ? null : (String) values.elementAt(index);
  }

  public synchronized String getLabel(int index) {
    return index < 0 || index >= labels.size() ? null : (String) labels.elementAt(index);
  }

  public synchronized int getItemCount() {
    return labels.size();
  }

  /**
   * True when the item can't be chosen: a separator, a greyed item, or no item at all.
   */
  public synchronized boolean isUnselectable(int index) {
    return index < 0 || index >= labels.size() || labels.elementAt(index) == null ||
            ((Integer) states.elementAt(index)).intValue() == 2;
  }

  public synchronized void scrollUp() {
    int previous = nextSelectable(selectedIndex - 1, -1);

    if (previous != -1) {
      selectedIndex = previous;
    }

    keepVisible();
  }

  public synchronized void scrollDown() {
    int next = nextSelectable(selectedIndex + 1, 1);

    if (next != -1) {
      selectedIndex = next;
    } else if (labels.isEmpty() && topIndex + visibleRows() < textLines.size()) {
      ++topIndex;
    }

    keepVisible();
    canvas.repaint();
  }

  private int nextSelectable(int from, int step) {
    // Walks from "from" by step and stops at either end of the items; -1 when none is selectable.
    for (int i = from; i >= 0 && i < labels.size(); i += step) {
      if (!isUnselectable(i)) {
        return i;
      }
    }

    return -1;
  }

  private int visibleRows() {
    // Rows under the title band; e.g. lineHeight 14 and height 62 give (62-14-4)/14 = 3.
    return (height - lineHeight - 4) / lineHeight;
  }

  private void keepVisible() {
    // Items follow the text rows, so the selection's row is offset by the text row count.
    int row = textLines.size() + selectedIndex;

    if (labels.isEmpty()) {
      return;
    }

    if (row < topIndex) {
      topIndex = row;
    } else if (row >= topIndex + visibleRows()) {
      topIndex = row - visibleRows() + 1;
    }
  }

  private void layout() {
    int rows = textLines.size() + labels.size();
    int maxHeight = ChatCanvas.contentHeight - 10;
    // One extra row for the title plus 6 pixels of padding, capped so the box fits the content
    // area; e.g. 3 rows at lineHeight 14 give 62.
    height = Math.min(maxHeight, (rows + 1) * lineHeight + 6);
  }

  public synchronized void paint(Graphics g) {
    if (!visible) {
      return;
    }

    int x = (ChatCanvas.screenWidth - width) / 2;
    // Centres the box vertically in the content area below the title bar.
    int y = (ChatCanvas.contentHeight - height) / 2 + ChatCanvas.titleBarHeight;
    g.setFont(ChatCanvas.smallFont);
    g.setColor(255, 255, 255);
    g.fillRect(x, y, width, height);
    int[] colors;

    // Shades the title band line by line between two blues.
    for (int i = 0; i < lineHeight + 2; ++i) {
      colors = ContactListView.gradientColors(142, 179, 231, 51, 85, 153, i, 0, lineHeight + 1);
      g.setColor(colors[0], colors[1], colors[2]);
      g.drawLine(x, y + i, x + width, y + i);
    }

    g.setColor(255, 255, 255);
    g.drawString(ChatCanvas.truncateText(title == null ? "" : title, width - 8, g), x + 4, y + 1, Graphics.LEFT | Graphics.TOP);
    int rowY = y + lineHeight + 4;
    int rows = visibleRows();

    // Draws at most visibleRows rows from topIndex, text rows before items.
    for (int row = topIndex; row < topIndex + rows && row < textLines.size() + labels.size(); ++row) {
      if (row < textLines.size()) {
        g.setColor(0, 0, 0);
        g.drawString((String) textLines.elementAt(row), x + 4, rowY, Graphics.LEFT | Graphics.TOP);
      } else {
        paintItem(g, row - textLines.size(), x, rowY);
      }

      rowY += lineHeight;
    }

    if (topIndex > 0) {
      ChatCanvas.drawUpArrow(g, x + width - 8, y + lineHeight + 6);
    }

    if (topIndex + rows < textLines.size() + labels.size()) {
      ChatCanvas.drawDownArrow(g, x + width - 8, y + height - 3);
    }

    g.setColor(51, 85, 153);
    g.drawRect(x, y, width - 1, height - 1);
  }

  private void paintItem(Graphics g, int index, int x, int rowY) {
    String label = (String) labels.elementAt(index);

    if (label == null) {
      g.setColor(160, 160, 160);
      g.drawLine(x + 4, rowY + lineHeight / 2, x + width - 5, rowY + lineHeight / 2);
      return;
    }

    if (index == selectedIndex) {
      g.setColor(188, 212, 246);
      g.fillRect(x + 2, rowY - 1, width - 4, lineHeight);
    }

    int textX = x + 4;
    int icon = ((Integer) icons.elementAt(index)).intValue();

    // Icons are 12x12 ARGB pixel arrays; a negative icon, or one with no pixels, draws nothing,
    // and the label starts at the left edge.
    if (icon >= 0 && ChatCanvas.loadEmoticonPixels(icon) != null) {
      g.drawRGB(ChatCanvas.loadEmoticonPixels(icon), 0, 12, textX, rowY, 12, 12, true);
      textX += 14;
    }

    String rightText = (String) rightTexts.elementAt(index);
    // Room for the right-hand text plus a 4-pixel gap, so the truncated label stops short of it.
    int rightWidth = rightText == null ? 0 : g.getFont().stringWidth(rightText) + 4;
    g.setColor(((Integer) states.elementAt(index)).intValue() == 2 ? 0x999999 : 0x000000);
    g.drawString(ChatCanvas.truncateText(label, x + width - 6 - rightWidth - textX, g), textX, rowY, Graphics.LEFT | Graphics.TOP);

    if (rightText != null) {
      g.drawString(rightText, x + width - 4, rowY, Graphics.RIGHT | Graphics.TOP);
    }
  }
}
