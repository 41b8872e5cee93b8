package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The account jobs against the server stand-in: connection, register, activate, log in.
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

  @Test
  public void registerActivateAndLogIn() {
    Phone.server();
    Phone.start();
    Phone.command("nextCommand");
    waitScreen(42, 0);
    Phone.selectButton("TCP");
    Phone.command("nextCommand");
    waitScreen(43, 0);
    Phone.selectButton("Ngadaftarkeun");
    Phone.command("nextCommand");
    waitScreen(30, 0);
    Phone.setField("Nami Nik", "asep");
    Phone.setField("Kata konci", "rahasia");
    Phone.setField("Nomber HP", "62811");
    Phone.selectButton("Ajukeun");
    Phone.command("nextCommand");
    waitScreen(30, 20);
    Phone.command("nextCommand");
    waitScreen(15, 0);
    assertEquals("asep", Phone.form().getValue(1));
    Phone.selectButton("Lebet");
    Phone.command("nextCommand");
    waitScreen(41, 0);
    Phone.selectButton("Lebetkeun Kode");
    Phone.command("nextCommand");
    Phone.type("0");
    Phone.command("nextCommand");
    waitScreen(41, 21);
    Phone.command("backCommand");
    waitScreen(41, 0);
    Phone.selectButton("Lebetkeun Kode");
    Phone.command("nextCommand");
    Phone.type(Phone.server.activationCode("asep"));
    Phone.command("nextCommand");
    waitScreen(41, 20);
    Phone.command("nextCommand");
    waitScreen(10, 0);
    assertTrue(ChatCanvas.accountEnabled);
  }
}
