// Stand-in for MicroEmulator's media Manager, with the stand-in camera.
package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTone;

/**
 * Stand-in for MicroEmulator's Manager, which has no camera (its createPlayer(String) returns
 * null): it shadows it on the classpath. When the system property supports.video.capture is
 * "true", "capture://video" and "capture://image" give the stand-in camera; any other locator
 * gives null as before. playTone is kept for MicroEmulator's own tone player.
 */
public final class Manager {
  private static final PCTone pcTone = new PCTone();

  public static Player createPlayer(String locator) throws IOException, MediaException {
    if ("true".equals(System.getProperty("supports.video.capture")) &&
            (locator.equals("capture://video") || locator.equals("capture://image"))) {
      return new CapturePlayer();
    }

    // JSR-135's Manager throws MediaException for an unsupported locator instead.
    return null;
  }

  public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
    pcTone.play(note, duration, volume);
  }
}
