// Stand-in for JSR-135's VideoControl, served by no registry.
package javax.microedition.media.control;

import javax.microedition.media.MediaException;

/**
 * Stand-in for JSR-135's VideoControl, which no registry serves: the members this program calls.
 */
public interface VideoControl extends GUIControl {
  void setDisplaySize(int width, int height) throws MediaException;

  byte[] getSnapshot(String imageType) throws MediaException;
}
