/*
 * Starts the app: the first startApp copies the platform name, the saved connection mode and any
 * saved server into static state, then builds the ChatCanvas; later calls only show that canvas
 * again.
 */
package com.projectgoth.Roshan;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ChatCanvas;
import unnamed.Config;

/**
 * The MIDlet: it takes the saved connection mode and manual server, then shows the ChatCanvas,
 * which draws the splash and builds every screen.
 */
public class Main extends MIDlet {
  public static String version = "1.0";
  public static int tcpMode = 1;
  public static int httpMode = 2;
  public static int connectionMode = tcpMode;
  private ChatCanvas canvas = null;

  protected void startApp() {
    // Only the first start builds the canvas, so a resume after pauseApp keeps the same one.
    if (canvas == null) {
      // An empty string keeps phoneModel's indexOf checks from failing on null.
      ChatCanvas.phoneModel = System.getProperty("microedition.platform") == null ? "" :
              System.getProperty("microedition.platform");
      if (ChatCanvas.loadSettingValue(10) == httpMode) {
        connectionMode = httpMode;
      }

      // Both server and port must be saved, or Config keeps its defaults.
      if (ChatCanvas.loadServerSetting(1) != null && ChatCanvas.loadServerSetting(2) != null) {
        Config.server = ChatCanvas.loadServerSetting(1);
        Config.port = ChatCanvas.loadServerSetting(2);
      }

      canvas = new ChatCanvas(this);
    }

    Display.getDisplay(this).setCurrent(canvas);
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
  }

  public void exitApp() {
    destroyApp(true);
    notifyDestroyed();
  }
}
