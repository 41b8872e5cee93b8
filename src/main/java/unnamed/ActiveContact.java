package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class ActiveContact {
  public int getKind() { return 1; }
  public int getCid() { return -1; }
  public String getUserName() { return null; }
  public String getSecondaryId() { return null; }
  public int getImType() { return 1; }
  public String getDestination() { return null; }
  public void addMessage(int direction, String sender, String text, Vector parsed, short contentType) {}
  public boolean scrollUp() { return false; }
  public boolean scrollDown() { return false; }
  public void paint(Graphics g) {}
}
