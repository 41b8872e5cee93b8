package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Scratch: logs in and checks the list. */
public class ContactsTest {
  @Test
  public void logIn() throws Exception {
    Phone.logIn("budi");
    assertEquals(10, ChatCanvas.currentScreen);
  }
}
