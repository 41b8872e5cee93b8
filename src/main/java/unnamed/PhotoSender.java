package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class PhotoSender {
  public static String encodedUrl;
  public static byte[] imageData;
  public static String statusText;
  public PhotoSender(ChatCanvas canvas, Defaults connection) {}
  public void startSend() {}
  public void receiveData(byte[] data, int start, int end) {}
  public void paint(Graphics g) {}
  public boolean paintStatus(Graphics g) { return false; }
  public void finish() {}
  public String[] getResult() { return null; }
  public void confirmSelection() {}
  public void setCaption(String caption) {}
  public void scrollUp() {}
  public void scrollDown() {}
  public boolean moveLeft() { return false; }
  public boolean moveRight() { return false; }
  public void zoomIn() {}
  public void zoomOut() {}
}
