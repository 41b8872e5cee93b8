package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Start-up as on the phone: splash, welcome screen 49, Lajeng to the connection choice, Kaluar.
 * One MIDlet run per JVM, so the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  @Test
  public void a_welcomeThenFireShowsConnectionChoice() {
    Phone.start();
    assertEquals(49, ChatCanvas.currentScreen);
    assertEquals("mig33 kolibri", Phone.canvas.infoForm.title);
    Phone.key(Canvas.FIRE);
    assertEquals(42, ChatCanvas.currentScreen);
    MenuScreen form = Phone.canvas.chatForm;
    String labels = "";

    for (int i = 0; i < form.getItemCount(); ++i) {
      // Only items of type 5 are counted; these are the connection choices.
      labels += form.getItemType(i) == 5 ? form.getLabel(i) + " " : "";
    }

    assertEquals("TCP HTTP Manual ", labels);
  }

  /** Kaluar on the first screens (15, 42, 49 share one branch) ends the MIDlet. */
  @Test
  public void b_kaluarEndsTheMidlet() {
    Phone.start();
    Phone.command("exitCommand");
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return MIDletBridge.getCurrentMIDlet() != Phone.midlet;
      }
    }, 5000));
    // Once the MIDlet has ended, it no longer has a context.
    assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
  }
}
