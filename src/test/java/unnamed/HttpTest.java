package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.projectgoth.Roshan.Main;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * The connection and the login when TCP can't be had: the connection falls back to HTTP, the login
 * warns that it runs over HTTP, and the boxes of the login form (password refused when empty, save
 * password, hidden) take effect.
 */
public class HttpTest {
  @Test
  public void tcpFallsBackToHttpAndTheHiddenLoginIsOfflineToOthers() throws Exception {
    Peer sari = Peer.user("sari");
    Peer.user("dede");
    ServerSocket closed = new ServerSocket(0);
    Config.port = String.valueOf(closed.getLocalPort());
    closed.close();
    Phone.start();
    Phone.command("nextCommand");
    Phone.waitScreen(42, 0);
    Phone.press("TCP");
    Phone.waitScreen(43, 0);
    assertEquals(Main.httpMode, Main.connectionMode);
    Phone.press("Lebet");
    Phone.waitScreen(15, 0);
    Phone.setField("Nami Nik", "dede");
    Phone.press("Lebet");
    Phone.waitScreen(15, 21);
    Phone.command("backCommand");
    Phone.setField("Kata konci", "pw");
    AccountTest.toggle("Simpen Kata konci");
    AccountTest.toggle("Tanda supaya teu katingalian");
    Phone.press("Lebet");
    Phone.waitScreen(15, 20);
    assertEquals(20, ChatCanvas.pendingAction);
    Phone.command("nextCommand");
    Phone.waitScreen(10, 0);
    assertEquals(0, ChatCanvas.loadSettingValue(1));
    assertEquals(1, ChatCanvas.loadSettingValue(13));

    // Sari sees dede offline; her request reaches the phone by polling and shows as screen 8.
    sari.call(404, new Object[] {57, "dede", 10, -1});
    assertEquals(99, sari.await(402).getNumber((short) 67));
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        Phone.paint();
        return ChatCanvas.currentScreen == 8;
      }
    }, 10000));
    assertEquals("sari", ((String[]) Phone.canvas.pendingMessages.firstElement())[0]);
  }
}
