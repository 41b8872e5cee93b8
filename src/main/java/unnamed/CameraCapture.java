package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Taking a photo with the camera (screen 45, "Ti Kamera"): the viewfinder is shown in
 * canvas.cameraForm, and "Candak Gambar" takes the snapshot at the size chosen in "Pangaturan
 * Kamera" (setting 8) on a thread of its own.
 */
public class CameraCapture implements Runnable {
  // The snapshot sizes of setting 8's choices 1 to 8, in the order of the camera menu.
  private static final String[] sizes = {null, "&width=120&height=160", "&width=240&height=320",
          "&width=288&height=352", "&width=480&height=640", "&width=160&height=120", "&width=320&height=240",
          "&width=352&height=288", "&width=640&height=480"};
  public int state = 0;
  public byte[] imageBytes = null;
  private ChatCanvas canvas;
  private Player player;
  private VideoControl videoControl;
  private Image picture = null;
  private String statusText = "Nuju di proses";

  /**
   * Opens the camera as captureSnapshot does and shows the viewfinder. Throws when the phone has no
   * camera.
   */
  public CameraCapture(ChatCanvas canvas) throws Exception {
    this.canvas = canvas;

    // Only the three listed models open the image capture locator; every other phone uses video
    // capture.
    if (ChatCanvas.phoneModel.indexOf("Nokia5300") == -1 && ChatCanvas.phoneModel.indexOf("Nokia6233") == -1 &&
            ChatCanvas.phoneModel.indexOf("Nokia6085") == -1) {
      player = Manager.createPlayer("capture://video");
    } else {
      player = Manager.createPlayer("capture://image");
    }

    if (player == null) {
      throw new MediaException("Kamera teu kapendak");
    }

    // The player must be realized before its VideoControl can be fetched.
    player.realize();
    videoControl = (VideoControl) player.getControl("VideoControl");
    canvas.cameraForm.append((Item) videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null));
    player.start();
  }

  /**
   * Takes the snapshot; state is already 1.
   */
  public void start() {
    new Thread(this).start();
  }

  public void run() {
    try {
      int size = ChatCanvas.loadSettingValue(8);
      // Choice 0 passes null, leaving the snapshot format to the phone; choices 1 to 8 ask for a
      // JPEG of that size.
      byte[] snapshot = videoControl.getSnapshot(size == 0 ? null : "encoding=jpeg".concat(sizes[size]));
      // picture is only a preview scaled to the screen below the header; the full snapshot bytes
      // are kept apart.
      picture = PhotoSender.scaleImage(Image.createImage(snapshot, 0, snapshot.length), ChatCanvas.screenWidth - 8,
              ChatCanvas.screenHeight - ChatCanvas.lineSpacing - 8, 100);
      // imageBytes is set before state becomes 2, so whoever sees state 2 also finds the bytes.
      imageBytes = snapshot;
      state = 2;
    } catch (Exception snapshotErr) {
      // On failure state stays as it was and paint shows this message instead of a picture.
      statusText = new StringBuffer("Kalepatan: ").append(snapshotErr.getMessage()).toString();
    }

    canvas.repaint();
  }

  public void close() {
    // stop can throw when the player is not running; close still runs.
    try {
      player.stop();
    } catch (Exception stopErr) {
    }

    player.close();
  }

  /**
   * The photo taken, or the text while it is being taken.
   */
  public void paint(Graphics g) {
    int header = ChatCanvas.lineSpacing + 2;
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, ChatCanvas.screenWidth, ChatCanvas.screenHeight);

    if (picture != null) {
      // Centred in the area below the header: (screenHeight + header) / 2 is the middle between
      // header and bottom.
      g.drawImage(picture, ChatCanvas.screenWidth / 2, (ChatCanvas.screenHeight + header) / 2, Graphics.HCENTER | Graphics.VCENTER);
    } else {
      g.setColor(0, 0, 0);
      g.setFont(ChatCanvas.smallFont);
      g.drawString(ChatCanvas.truncateText(statusText, ChatCanvas.screenWidth - 8, g), ChatCanvas.screenWidth / 2,
              ChatCanvas.screenHeight / 2, Graphics.HCENTER | Graphics.TOP);
    }

    CameraSupport.drawTitle(g, "Ti Kamera", header, false);
  }
}
