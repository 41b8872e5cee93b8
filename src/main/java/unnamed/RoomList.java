package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class RoomList {
  public static Vector firstWords = new Vector();
  public static Vector secondWords = new Vector();
  public String pendingRoomRequest = null;
  public RoomList(ChatCanvas canvas) {}
  public static void reset() {}
  public String getSelectedEmoticon() { return ""; }
  public Vector parseEmoticons(String text) { return null; }
  public boolean moveUp() { return false; }
  public boolean moveDown() { return false; }
  public boolean moveLeft() { return false; }
  public boolean moveRight() { return false; }
  public boolean pageUp() { return false; }
  public boolean pageDown() { return false; }
  public void paint(Graphics g) {}
}
