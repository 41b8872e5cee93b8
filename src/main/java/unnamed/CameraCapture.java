package unnamed;

import javax.microedition.lcdui.Graphics;

/** SKELETON */
public class CameraCapture {
  public int state;
  public byte[] imageBytes;
  public CameraCapture(ChatCanvas canvas) throws Exception {}
  public void start() {}
  public void close() {}
  public void paint(Graphics g) {}
}
