package unnamed;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Picking a picture from the phone's files (screen 47, "Ti HP"): the roots, folders and picture
 * files (.png, .jpg, .jpeg, .gif) are listed; "../" goes up a folder. Up and down move the cursor,
 * left goes up a folder and right opens the folder under the cursor. The files are read on a
 * thread of its own.
 */
public class ImagePicker implements Runnable {
  /**
   * Set to 1 by select once a picture file is chosen; while it is 1, moveLeft and moveRight do
   * nothing and paint shows the picture.
   */
  public int pickMode;
  public int state = 0;
  public byte[] imageBytes = null;
  public String statusText = "Nuju di proses";
  private ChatCanvas canvas;
  // The folder listed, as "root/folder/", and "" for the roots.
  private String path = "";
  private Vector entries = new Vector();
  private int cursor = 0;
  private int topIndex = 0;
  // The folder or file the thread is opening, null when it is idle.
  private String target = null;
  private Image picture = null;

  public ImagePicker(ChatCanvas canvas) {
    this.canvas = canvas;
  }

  public void start() {
    open("");
  }

  public void moveUp() {
    if (cursor > 0) {
      --cursor;
      canvas.repaint();
    }
  }

  public void moveDown() {
    if (cursor < entries.size() - 1) {
      ++cursor;
      canvas.repaint();
    }
  }

  /**
   * Opens the folder under the cursor, or loads and shows the picture file there.
   */
  public void select() {
    // While the thread is still opening something, keys are ignored, so only one thread runs at a
    // time.
    if (target == null && !entries.isEmpty()) {
      String name = (String) entries.elementAt(cursor);

      if (name.equals("../")) {
        moveLeft();
      } else if (name.endsWith("/")) {
        open(path.concat(name));
      } else {
        // State and picture are set before the thread starts, so paint shows statusText until the
        // picture is ready.
        state = 1;
        picture = null;
        open(path.concat(name));
      }
    }
  }

  /**
   * Goes up a folder; false at the roots.
   */
  public boolean moveLeft() {
    if (target != null || state == 1 || path.length() == 0) {
      return false;
    }

    // Cuts the last folder off path. For "E:/pics/" the search starts at index 6 and finds the
    // slash at 2, giving "E:/". For "E:/" no slash is found, -1 + 1 is 0, and path becomes "", the
    // roots.
    open(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
    return true;
  }

  /**
   * Opens the folder under the cursor; false when it is a file.
   */
  public boolean moveRight() {
    if (target != null || state == 1 || entries.isEmpty() || !((String) entries.elementAt(cursor)).endsWith("/")) {
      return false;
    }

    select();
    return true;
  }

  private void open(String name) {
    target = name;
    new Thread(this).start();
  }

  /**
   * Lists the target folder (the roots for "") or reads the target file.
   */
  public void run() {
    FileConnection file = null;

    try {
      if (target.length() == 0) {
        // Entries and path are replaced only after a listing succeeds. If the open fails, the last
        // folder stays listed.
        entries = list(FileSystemRegistry.listRoots(), false);
        path = target;
      } else {
        file = (FileConnection) Connector.open("file:///".concat(target), Connector.READ);

        if (target.endsWith("/")) {
          entries = list(file.list(), true);
          path = target;
        } else {
          // The buffer is sized from fileSize. Read may return fewer bytes than asked, so the loop
          // runs until the buffer is full.
          byte[] bytes = new byte[(int) file.fileSize()];
          InputStream in = file.openInputStream();

          for (int read = 0; read < bytes.length;) {
            read += in.read(bytes, read, bytes.length - read);
          }

          in.close();
          // Fitted below the title bar with a 4 pixel margin on each side, at 100 percent.
          picture = PhotoSender.scaleImage(Image.createImage(bytes, 0, bytes.length), ChatCanvas.screenWidth - 8,
                  ChatCanvas.screenHeight - ChatCanvas.lineSpacing - 8, 100);
          // Set only after the bytes decode as an image, so a file that fails to load leaves the
          // previous bytes in place.
          imageBytes = bytes;
        }
      }
    } catch (Exception fileErr) {
      statusText = "Kalepatan Muat";
    }

    try {
      if (file != null) {
        file.close();
      }
    } catch (Exception closeErr) {
    }

    // Cleared last, so keys stay ignored until the listing or picture is in place.
    target = null;
    canvas.repaint();
  }

  /**
   * The folders and picture files of a listing, after "../" when below the roots.
   */
  private Vector list(Enumeration names, boolean belowRoots) {
    Vector listed = new Vector();

    if (belowRoots) {
      listed.addElement("../");
    }

    while (names.hasMoreElements()) {
      String name = (String) names.nextElement();
      String lower = name.toLowerCase();

      if (name.endsWith("/") || lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") ||
              lower.endsWith(".gif")) {
        listed.addElement(name);
      }
    }

    // Each new listing starts at its first row.
    cursor = 0;
    topIndex = 0;
    return listed;
  }

  /**
   * The listing with the cursor, or the chosen picture (statusText while it loads or when it
   * fails).
   */
  public void paint(Graphics g) {
    int header = ChatCanvas.lineSpacing + 2;
    int rows = (ChatCanvas.screenHeight - header - 4) / ChatCanvas.lineSpacing;
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);
    g.setFont(ChatCanvas.smallFont);

    if (state == 1 && picture != null) {
      g.drawImage(picture, ChatCanvas.screenWidth / 2, (ChatCanvas.screenHeight + header) / 2, Graphics.HCENTER | Graphics.VCENTER);
    } else if (state == 1 || entries.isEmpty()) {
      g.setColor(0, 0, 0);
      g.drawString(statusText, ChatCanvas.screenWidth / 2, ChatCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
    } else {
      // Keeps the cursor inside the visible window. With 5 rows, cursor 7 and topIndex 0, this
      // gives max(0, 3) = 3, so rows 3 to 7 are shown.
      topIndex = Math.max(Math.min(topIndex, cursor), cursor - rows + 1);

      for (int i = topIndex; i < entries.size() && i < topIndex + rows; ++i) {
        int y = header + 2 + (i - topIndex) * ChatCanvas.lineSpacing;

        if (i == cursor) {
          g.setColor(51, 85, 153);
          g.fillRect(2, y, ChatCanvas.screenWidth - 4, ChatCanvas.lineSpacing);
          g.setColor(255, 255, 255);
        } else {
          g.setColor(0, 0, 0);
        }

        g.drawString(ChatCanvas.truncateText((String) entries.elementAt(i), ChatCanvas.screenWidth - 8, g), 4, y,
                Graphics.LEFT | Graphics.TOP);
      }
    }

    CameraSupport.drawTitle(g, "Ti HP", header, false);
  }
}
