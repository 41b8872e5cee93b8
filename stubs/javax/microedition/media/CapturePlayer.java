// Stand-in for the phone's camera (see the class comment).
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

/**
 * Stand-in for a phone camera (no camera can be had here), given by the stand-in Manager. Its
 * sensor is 640x480: a snapshot is a real JPEG of the size asked ("width=..&height=..", 160x120
 * when none), showing a drawn test scene; a size past the sensor is refused as a phone does. The
 * viewfinder is an ImageItem with the same scene.
 */
class CapturePlayer implements Player, VideoControl {
  public void realize() {
  }

  public void prefetch() {
  }

  public void start() {
  }

  public void stop() {
  }

  public void deallocate() {
  }

  public void close() {
  }

  public long setMediaTime(long now) {
    return 0;
  }

  public long getMediaTime() {
    return TIME_UNKNOWN;
  }

  /**
   * Always STARTED in this stub, while a JSR-135 Player starts UNREALIZED and changes state on
   * realize, prefetch, start and close.
   */
  public int getState() {
    return STARTED;
  }

  public long getDuration() {
    return TIME_UNKNOWN;
  }

  public String getContentType() {
    return "video/x-camera";
  }

  public void setLoopCount(int count) {
  }

  /**
   * Listeners are dropped, so no events reach them, unlike JSR-135.
   */
  public void addPlayerListener(PlayerListener listener) {
  }

  public void removePlayerListener(PlayerListener listener) {
  }

  public Control[] getControls() {
    return new Control[] {this};
  }

  public Control getControl(String type) {
    return type.endsWith("VideoControl") ? this : null;
  }

  public Object initDisplayMode(int mode, Object arg) {
    byte[] scene = snapshot(160, 120);
    return new ImageItem(null, Image.createImage(scene, 0, scene.length), ImageItem.LAYOUT_CENTER, "Kamera");
  }

  public void setDisplaySize(int width, int height) {
  }

  public byte[] getSnapshot(String imageType) throws MediaException {
    int width = parameter(imageType, "width=", 160);
    int height = parameter(imageType, "height=", 120);

    if (width > 640 || height > 480) {
      throw new MediaException("camera can't take " + width + "x" + height);
    }

    return snapshot(width, height);
  }

  private static int parameter(String imageType, String name, int otherwise) {
    int at = imageType == null ? -1 : imageType.indexOf(name);

    if (at == -1) {
      return otherwise;
    }

    int end = imageType.indexOf('&', at);
    return Integer.parseInt(imageType.substring(at + name.length(), end == -1 ? imageType.length() : end));
  }

  private static byte[] snapshot(int width, int height) {
    BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = picture.createGraphics();
    g.setPaint(new GradientPaint(0, 0, new Color(90, 150, 230), 0, height * 2 / 3, Color.WHITE));
    g.fillRect(0, 0, width, height);
    g.setColor(new Color(70, 140, 60));
    g.fillRect(0, height * 2 / 3, width, height);
    g.setColor(Color.ORANGE);
    g.fillOval(width * 2 / 3, height / 8, width / 5, width / 5);
    g.setColor(Color.BLACK);
    g.drawString(width + "x" + height, 4, height - 6);
    g.dispose();

    try {
      ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
      ImageIO.write(picture, "jpeg", jpeg);
      return jpeg.toByteArray();
    } catch (Exception writeErr) {
      throw new RuntimeException(writeErr.toString());
    }
  }
}
