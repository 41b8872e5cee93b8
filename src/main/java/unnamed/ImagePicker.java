package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class ImagePicker {
  public int pickMode;
  public int state;
  public byte[] imageBytes;
  public String statusText;
  public ImagePicker(ChatCanvas canvas) {}
  public void start() {}
  public void select() {}
  public void moveUp() {}
  public void moveDown() {}
  public boolean moveLeft() { return false; }
  public boolean moveRight() { return false; }
  public void paint(Graphics g) {}
}
