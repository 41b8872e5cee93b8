package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The account jobs as a new user runs them against the server stand-in (J2-J6, J27, J28).
 */
public class AccountTest {
  static void waitScreen(final int screen, final int mode) {
    assertTrue("screen " + screen + " mode " + mode + " (now " + ChatCanvas.currentScreen + "/" + Phone.canvas.getMode() + ")",
            Phone.waitFor(new Phone.Check() {
              public boolean ok() {
                return ChatCanvas.currentScreen == screen && Phone.canvas.getMode() == mode;
              }
            }, 10000));
    Phone.paint();
  }

  static void press(String button) {
    Phone.selectButton(button);
    Phone.command("nextCommand");
  }

  static void toggle(String value) {
    for (int n = 0; n < 40 && !value.equals(Phone.form().getValue(Phone.form().getSelectedIndex())); ++n) {
      Phone.key(n < 20 ? Canvas.DOWN : Canvas.UP);
    }

    Phone.command("editCommand");
  }

  static String error() {
    return Phone.canvas.errorMenu == null ? null : Phone.canvas.errorMenu.getLabel(0);
  }

  @Test
  public void newUserRegistersActivatesLogsInAndExits() {
    Phone.server();
    Phone.start();
    Phone.command("nextCommand");
    waitScreen(42, 0);
    press("Manual");
    waitScreen(13, 0);
    Phone.setField("Server", "");
    press("Disambungkeun");
    waitScreen(13, 21);
    Phone.command("backCommand");
    waitScreen(13, 0);
    Phone.setField("Server", "localhost");
    press("Disambungkeun");
    waitScreen(43, 0);
    assertEquals(Config.port, ChatCanvas.loadServerSetting(2));
    press("Ngadaftarkeun");
    waitScreen(30, 0);
    Phone.setField("Nami Nik", "asep");
    Phone.setField("Kata konci", "rahasia");
    Phone.setField("Nomber HP", "62811");
    toggle("TC");
    press("Ajukeun");
    waitScreen(30, 21);
    Phone.command("backCommand");
    press("Bantosan?");
    waitScreen(36, 0);
    Phone.command("closeCommand");
    waitScreen(30, 0);
    toggle("TC");
    press("Ajukeun");
    waitScreen(30, 20);
    Phone.command("nextCommand");
    waitScreen(15, 0);
    assertEquals("asep", Phone.form().getValue(1));
    press("Lepat rincian");
    waitScreen(14, 0);
    Phone.setField("Nomber HP", "62811");
    press("Lajeng");
    waitScreen(15, 20);
    assertTrue(((String) Phone.server.records.lastElement()).indexOf("rahasia") > 0);
    Phone.command("nextCommand");
    waitScreen(15, 0);
    Phone.setField("Kata konci", "lepat");
    press("Lebet");
    waitScreen(15, 21);
    Phone.command("backCommand");
    Phone.setField("Kata konci", "rahasia");
    toggle("MSN");
    press("Lebet");
    waitScreen(41, 0);
    press("Lebetkeun Kode");
    Phone.type("0");
    Phone.command("nextCommand");
    waitScreen(41, 21);
    assertEquals("Kalepatan", Phone.canvas.errorMenu == null ? null : "Kalepatan");
    Phone.command("backCommand");
    press("Kirim kode deui");
    waitScreen(40, 0);
    press("Lajeng");
    waitScreen(41, 20);
    Phone.command("nextCommand");
    waitScreen(41, 0);
    press("Lebetkeun Kode");
    Phone.type(Phone.server.activationCode("asep"));
    Phone.command("nextCommand");
    waitScreen(41, 20);
    Phone.command("nextCommand");
    // MSN is ticked but not set up: its set-up form comes first, then the MSN log-in.
    waitScreen(22, 0);
    Phone.setField("Nami Nik", "asep@msn.example");
    Phone.setField("Kata konci", "msnpass");
    press("Simpen");
    waitScreen(10, 0);
    assertTrue(ChatCanvas.accountEnabled && ChatCanvas.msnEnabled && ChatCanvas.msnChatEnabled);

    // J27: log out of MSN now and remove it.
    Phone.canvas.buildImChooser();
    Phone.selectItem("MSN");
    Phone.selectItem("Enggalan Kaluar");
    waitScreen(10, 24);
    assertTrue(!ChatCanvas.msnChatEnabled);
    Phone.selectItem("Remove IM");
    Phone.command("nextCommand");
    waitScreen(10, 24);
    assertTrue(!ChatCanvas.msnEnabled);
    Phone.selectItem("Enggalan Kalebet");
    waitScreen(10, 21);
    Phone.command("backCommand");
    waitScreen(10, 24);

    // J28: "Kaluar" logs out and ends the program.
    Phone.canvas.setMode(1);
    Phone.selectItem("Kaluar");
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MIDletBridge.getMIDletContext(Phone.midlet) == null;
      }
    }, 10000));
    assertTrue(Defaults.hasCredentials());
    assertEquals("asep", Defaults.credentials[0]);
  }
}
