package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which no registry serves: the members this program calls.
 */
public interface VideoControl extends GUIControl {
  int USE_DIRECT_VIDEO = 1;

  void setDisplayLocation(int x, int y);

  void setDisplaySize(int width, int height) throws MediaException;

  void setVisible(boolean visible);

  byte[] getSnapshot(String imageType) throws MediaException;
}
