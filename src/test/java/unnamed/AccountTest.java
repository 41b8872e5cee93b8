/*
 * Drives one new user through the whole account flow on the emulated phone and checks screens,
 * stored settings and server records along the way. The flow covers choosing a server by hand,
 * registering, logging in, activating with a code, setting up and removing IMs, the IM log-ins
 * that follow, and exiting. The toggle helper and the single test share the static Phone driver.
 * Each step waits for the expected screen before the next key or command, so input always lands on
 * the screen it was meant for.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The account jobs as a new user runs them against the server stand-in.
 */
public class AccountTest {
  /**
   * Moves the form selection to the item whose value equals the given one, then fires editCommand
   * on that item. It presses DOWN up to 20 times and then UP up to 20 times, so an item above the
   * starting point is still reached. If nothing matches within 40 presses, the command goes to
   * whatever item is selected.
   */
  static void toggle(String value) {
    for (int n = 0; n < 40 && !value.equals(Phone.form().getValue(Phone.form().getSelectedIndex())); ++n) {
      Phone.key(n < 20 ? Canvas.DOWN : Canvas.UP);
    }

    Phone.command("editCommand");
  }

  @Test
  public void newUserRegistersActivatesLogsInAndExits() {
    Phone.server();
    Phone.start();
    Phone.command("nextCommand");
    Phone.waitScreen(42, 0);
    Phone.press("Manual");
    Phone.waitScreen(13, 0);
    // An empty server name is tried first and the form ends in mode 21. backCommand returns it to
    // mode 0 so the field can be filled in again.
    Phone.setField("Server", "");
    Phone.press("Disambungkeun");
    Phone.waitScreen(13, 21);
    Phone.command("backCommand");
    Phone.waitScreen(13, 0);
    Phone.setField("Server", "localhost");
    Phone.press("Disambungkeun");
    Phone.waitScreen(43, 0);
    // Connecting to localhost must have stored the configured port as server setting 2.
    assertEquals(Config.port, ChatCanvas.loadServerSetting(2));
    Phone.press("Ngadaftarkeun");
    Phone.waitScreen(30, 0);
    Phone.setField("Nami Nik", "asep");
    Phone.setField("Kata konci", "rahasia");
    Phone.setField("Nomber HP", "62811");
    // The first submit ends in mode 21. TC is toggled again after the Bantosan? screen closes, and
    // only that second submit reaches mode 20.
    toggle("TC");
    Phone.press("Ajukeun");
    Phone.waitScreen(30, 21);
    Phone.command("backCommand");
    Phone.press("Bantosan?");
    Phone.waitScreen(36, 0);
    Phone.command("closeCommand");
    Phone.waitScreen(30, 0);
    toggle("TC");
    Phone.press("Ajukeun");
    Phone.waitScreen(30, 20);
    Phone.command("nextCommand");
    Phone.waitScreen(15, 0);
    // The registered nick is carried into item 1 of the log-in form.
    assertEquals("asep", Phone.form().getValue(1));
    Phone.press("Lepat rincian");
    Phone.waitScreen(14, 0);
    Phone.setField("Nomber HP", "62811");
    Phone.press("Lajeng");
    Phone.waitScreen(15, 20);
    // After the details are corrected on screen 14, the server's newest record must contain the
    // password past its first character, since the check is indexOf > 0.
    assertTrue(((String) Phone.server.records.lastElement()).indexOf("rahasia") > 0);
    Phone.command("nextCommand");
    Phone.waitScreen(15, 0);
    // A wrong password is refused first. The right one, with MSN toggled, leads on to screen 41.
    Phone.setField("Kata konci", "lepat");
    Phone.press("Lebet");
    Phone.waitScreen(15, 21);
    Phone.command("backCommand");
    Phone.setField("Kata konci", "rahasia");
    toggle("MSN");
    Phone.press("Lebet");
    Phone.waitScreen(41, 0);
    Phone.press("Lebetkeun Kode");
    // Code 0 is refused. After the code is asked for again, the code the server holds for asep is
    // accepted.
    Phone.type("0");
    Phone.command("nextCommand");
    Phone.waitScreen(41, 21);
    Phone.command("backCommand");
    Phone.press("Kirim kode deui");
    Phone.waitScreen(40, 0);
    Phone.press("Lajeng");
    Phone.waitScreen(41, 20);
    Phone.command("nextCommand");
    Phone.waitScreen(41, 0);
    Phone.press("Lebetkeun Kode");
    Phone.type(Phone.server.activationCode("asep"));
    Phone.command("nextCommand");
    Phone.waitScreen(41, 20);
    Phone.command("nextCommand");
    // MSN is ticked but not set up: its set-up form comes first, then the MSN log-in.
    Phone.waitScreen(22, 0);
    Phone.setField("Nami Nik", "asep@msn.example");
    Phone.setField("Kata konci", "msnpass");
    Phone.press("Simpen");
    Phone.waitScreen(10, 0);
    assertTrue(ChatCanvas.accountEnabled && ChatCanvas.msnEnabled && ChatCanvas.msnChatEnabled);

    // Log out of MSN now and remove it.
    Phone.canvas.buildImChooser();
    // MSN is first logged out, which clears only msnChatEnabled. Remove IM confirmed with
    // nextCommand then also clears msnEnabled.
    Phone.selectItem("MSN");
    Phone.selectItem("Enggalan Kaluar");
    Phone.waitScreen(10, 24);
    assertTrue(!ChatCanvas.msnChatEnabled);
    Phone.selectItem("Remove IM");
    Phone.command("nextCommand");
    Phone.waitScreen(10, 24);
    assertTrue(!ChatCanvas.msnEnabled);
    // Logging in to the removed IM ends in mode 21.
    Phone.selectItem("Enggalan Kalebet");
    Phone.waitScreen(10, 21);
    Phone.command("backCommand");
    Phone.waitScreen(10, 24);

    // The IM log-ins after log-in. Yahoo! and Google Talk are ticked and counted as set up but
    // their log-ins fail; each failure clears its own box and the next IM is tried, down to AIM.
    Phone.canvas.buildImChooser();
    Phone.selectItem("AIM");
    Phone.selectItem("Add/Edit IM");
    Phone.waitScreen(22, 0);
    Phone.setField("Nami Nik", "asep@aim.example");
    Phone.setField("Kata konci", "aimpass");
    Phone.press("Simpen");
    Phone.waitScreen(10, 24);
    // The settings and flags are changed inside Phone.onEventThread, the same Runnable that then
    // calls connectStep(3). Settings 5, 3 and 7 are set to 1 and setting 4 to 0 before the IM
    // log-ins start.
    Phone.onEventThread(new Runnable() {
      public void run() {
        ChatCanvas.saveSettingValue(4, 0);
        ChatCanvas.saveSettingValue(5, 1);
        ChatCanvas.saveSettingValue(3, 1);
        ChatCanvas.saveSettingValue(7, 1);
        ChatCanvas.yahooEnabled = ChatCanvas.gtalkEnabled = true;
        Phone.canvas.connectStep(3);
      }
    });
    Phone.waitScreen(10, 21);
    // Each failing IM shows its own popup: Yahoo! first, then Google Talk. backCommand on each
    // popup moves on to the next IM.
    assertEquals("Yahoo! teu acan disetel.", Phone.popupText());
    Phone.command("backCommand");
    Phone.waitScreen(10, 21);
    assertEquals("Google Talk teu acan disetel.", Phone.popupText());
    Phone.command("backCommand");
    Phone.waitScreen(10, 0);
    // AIM's log-in finishes in the background, so the flag is polled for up to 5000 ms.
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return ChatCanvas.aimChatEnabled;
      }
    }, 5000));
    // The two failed IMs' settings 5 and 3 end at 0, while setting 7 keeps its 1.
    assertEquals("0 0 1", ChatCanvas.loadSettingValue(5) + " " + ChatCanvas.loadSettingValue(3) + " " + ChatCanvas.loadSettingValue(7));

    // "Kaluar" logs out and ends the program.
    Phone.canvas.setMode(1);
    // The program counts as ended once MIDletBridge no longer has a context for the MIDlet, which
    // is polled for up to 10 s.
    Phone.selectItem("Kaluar");
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MIDletBridge.getMIDletContext(Phone.midlet) == null;
      }
    }, 10000));
    // The nick stays stored as credentials after the exit.
    assertTrue(Defaults.hasCredentials());
    assertEquals("asep", Defaults.credentials[0]);
  }
}
