// Stand-in for JSR-135's GUIControl, served by no registry.
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Stand-in for JSR-135's GUIControl (VideoControl's parent), which no registry serves.
 */
public interface GUIControl extends Control {
  int USE_GUI_PRIMITIVE = 0;

  Object initDisplayMode(int mode, Object arg);
}
