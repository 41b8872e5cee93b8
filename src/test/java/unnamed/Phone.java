package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.projectgoth.Roshan.Main;

/**
 * The test phone: runs the MIDlet once per JVM in MicroEmulator's headless device (system class
 * loader, in-memory record stores) and drives ChatCanvas with keys and soft-key commands.
 */
public class Phone {
  public interface Check {
    boolean ok();
  }

  public static Main midlet;
  public static ChatCanvas canvas;

  /**
   * Starts the MIDlet and waits until initScreens() has run and the first screen was painted.
   */
  public static ChatCanvas start() {
    if (canvas == null) {
      Headless.main(new String[] {"--usesystemclassloader", "com.projectgoth.Roshan.Main"});
      assertTrue("MIDlet started", waitFor(new Check() {
        public boolean ok() {
          return MIDletBridge.getCurrentMIDlet() instanceof Main;
        }
      }, 20000));
      midlet = (Main) MIDletBridge.getCurrentMIDlet();
      canvas = (ChatCanvas) get(midlet, "canvas");
      assertTrue("screens built", waitFor(new Check() {
        public boolean ok() {
          return get(canvas, "roomList") != null && get(canvas, "currentCommand") != null;
        }
      }, 20000));
    }

    return canvas;
  }

  public static chatserver.ChatServer server;

  /**
   * Starts the server stand-in once on free ports of this machine and points Config at it.
   */
  public static chatserver.ChatServer server() {
    if (server == null) {
      try {
        server = new chatserver.ChatServer(0, 0);
      } catch (java.io.IOException e) {
        throw new RuntimeException(e);
      }

      server.start();
      Config.server = "localhost";
      Config.port = String.valueOf(server.getTcpPort());
      Config.httpPort = String.valueOf(server.getHttpPort());
    }

    return server;
  }

  /**
   * Runs the action on the display's event thread, where the phone runs its keys, commands and
   * paints, after what is queued there (such as a setCurrent), and waits for it.
   */
  public static void onEventThread(final Runnable action) {
    final Throwable[] failure = new Throwable[1];
    final boolean[] done = new boolean[1];
    canvas.display.callSerially(new Runnable() {
      public void run() {
        try {
          action.run();
        } catch (Throwable t) {
          failure[0] = t;
        }

        done[0] = true;
      }
    });
    assertTrue("event thread", waitFor(new Check() {
      public boolean ok() {
        return done[0];
      }
    }, 10000));

    if (failure[0] instanceof RuntimeException) {
      throw (RuntimeException) failure[0];
    } else if (failure[0] != null) {
      throw (Error) failure[0];
    }
  }

  public static void settle() {
    onEventThread(new Runnable() {
      public void run() {
      }
    });
  }

  public static void key(final int gameAction) {
    onEventThread(new Runnable() {
      public void run() {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
      }
    });
  }

  public static void digit(final char c) {
    onEventThread(new Runnable() {
      public void run() {
        canvas.keyPressed(c);
      }
    });
  }

  public static void command(final String fieldName) {
    onEventThread(new Runnable() {
      public void run() {
        canvas.commandAction((Command) get(canvas, fieldName), canvas.display.getCurrent());
      }
    });
  }

  public static void type(final String text) {
    settle();
    assertTrue("text box shown", waitFor(new Check() {
      public boolean ok() {
        return canvas.display.getCurrent() instanceof TextBox;
      }
    }, 5000));
    onEventThread(new Runnable() {
      public void run() {
        ((TextBox) canvas.display.getCurrent()).setString(text);
      }
    });
  }

  public static boolean waitFor(Check c, long ms) {
    long end = System.currentTimeMillis() + ms;

    while (!c.ok()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }

      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }

    return true;
  }

  /** Waits for this screen and popup mode, then paints once (forms are built in paint). */
  public static void waitScreen(final int screen, final int mode) {
    assertTrue("screen " + screen + " mode " + mode + " (now " + ChatCanvas.currentScreen + "/" + canvas.getMode() + ")",
            waitFor(new Check() {
              public boolean ok() {
                return ChatCanvas.currentScreen == screen && canvas.getMode() == mode;
              }
            }, 10000));
    paint();
  }

  /** Chooses a form's button with the left soft key. */
  public static void press(String button) {
    selectButton(button);
    command("nextCommand");
  }

  /** Logs the phone in through the welcome and login forms as a new, activated account. */
  public static void logIn(String name) throws java.io.IOException {
    Peer.user(name);
    start();
    command("nextCommand");
    waitScreen(42, 0);
    press("TCP");
    waitScreen(43, 0);
    press("Lebet");
    waitScreen(15, 0);
    setField("Nami Nik", name);
    setField("Kata konci", "pw");
    press("Lebet");
    waitScreen(10, 0);
  }

  /** Paints the canvas once offscreen, so paint-driven state changes happen. */
  public static void paint() {
    onEventThread(new Runnable() {
      public void run() {
        canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
      }
    });
  }

  public static MenuScreen2 menu() {
    try {
      Method m = ChatCanvas.class.getDeclaredMethod("getActiveMenu");
      m.setAccessible(true);
      return (MenuScreen2) m.invoke(canvas);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /** The text of the popup shown, its lines joined by spaces. */
  public static String popupText() {
    java.util.Vector lines = (java.util.Vector) get(menu(), "textLines");
    StringBuffer text = new StringBuffer();

    for (int i = 0; i < lines.size(); ++i) {
      text.append(i == 0 ? "" : " ").append(lines.elementAt(i));
    }

    return text.toString();
  }

  /** Moves to the popup item with this label and chooses it. */
  public static void selectItem(String label) {
    MenuScreen2 menu = menu();
    int target = -1;

    for (int i = 0; i < menu.getItemCount(); ++i) {
      if (label.equals(menu.getLabel(i))) {
        target = i;
      }
    }

    for (int n = 0; n < 50 && target != -1 && menu.getSelectedIndex() != target; ++n) {
      key(menu.getSelectedIndex() < target ? Canvas.DOWN : Canvas.UP);
    }

    if (target == -1 || menu.getSelectedIndex() != target) {
      fail("no menu item " + label);
    }

    command("selectCommand");
  }

  public static MenuScreen form() {
    return ChatCanvas.currentScreen == 8 ? canvas.infoForm : canvas.chatForm;
  }

  /** Moves the form's selection to the button or field with this label. */
  public static void selectButton(String label) {
    MenuScreen form = form();
    int target = -1;

    for (int i = 0; i < form.getItemCount(); ++i) {
      if (label.equals(form.getLabel(i))) {
        target = i;
      }
    }

    for (int n = 0; n < 50 && target != -1 && form.getSelectedIndex() != target; ++n) {
      key(form.getSelectedIndex() < target ? Canvas.DOWN : Canvas.UP);
    }

    if (target == -1 || form.getSelectedIndex() != target) {
      StringBuffer labels = new StringBuffer();

      for (int i = 0; i < form.getItemCount(); ++i) {
        labels.append(i == form.getSelectedIndex() ? "[" : "").append(form.getLabel(i)).append(i == form.getSelectedIndex() ? "]" : "").append("|");
      }

      fail("no button " + label + " on screen " + ChatCanvas.currentScreen + " mode " + canvas.getMode() + ": " + labels);
    }
  }

  /** Edits a chatForm field as a user does: select it, Edit, type, Next. */
  public static void setField(String label, String value) {
    selectButton(label);
    command("editCommand");
    type(value);
    command("nextCommand");
  }

  static Object get(Object owner, String name) {
    try {
      Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
