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

  // LEAD: static chatserver.ChatServer server() goes here.

  public static void key(int gameAction) {
    canvas.keyPressed(canvas.getKeyCode(gameAction));
  }

  public static void digit(char c) {
    canvas.keyPressed(c);
  }

  public static void command(String fieldName) {
    canvas.commandAction((Command) get(canvas, fieldName), canvas.display.getCurrent());
  }

  public static void type(String text) {
    ((TextBox) canvas.display.getCurrent()).setString(text);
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

  /** Paints the canvas once offscreen, so paint-driven state changes happen. */
  public static void paint() {
    canvas.paint(Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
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
      fail("no button " + label);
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
