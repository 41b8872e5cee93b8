/*
 * Logs the phone in as rina with budi as a contact, then changes settings, calibrates the camera
 * and sends photos to budi from three sources. The tests run in name order and depend on each
 * other: a_ chooses the 320x240 size that b_ checks, and d_ stores the scrapbook photo that e_
 * sends. received() checks budi's side by waiting for the offer packet and fetching the bytes it
 * names.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.file.FileSystem;

/**
 * The settings menu and sending photos from a chat: from the camera at the size
 * chosen in the settings, from the phone's files and from the scrapbook, each reaching the other
 * user, and a photo added to the scrapbook.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PhotosTest {
  static Peer budi;

  @BeforeClass
  public static void logIn() throws Exception {
    Phone.server();
    Phone.logIn("rina");
    budi = Peer.user("budi");
    PagesTest.addContact("budi");
  }

  static boolean waitFor(Phone.Check check) {
    return Phone.waitFor(check, 10000);
  }

  static Vector rightTexts() {
    // The right-hand texts of the active popup's rows, such as ON, OFF or TCP, read by reflection.
    return (Vector) Phone.get(Phone.menu(), "rightTexts");
  }

  @Test
  public void a_settingsAreKeptAndTheCameraIsCalibrated() {
    Phone.command("menuCommand");
    Phone.selectItem("Pangaturan");
    assertEquals("TCP", rightTexts().elementAt(3));
    // Setting 1 may already have been changed by an earlier test in this JVM, so the toggle is
    // checked against the saved value: for example, a saved 0 becomes 1 and shows ON.
    int saved = ChatCanvas.loadSettingValue(1);
    Phone.selectItem("Simpen Kata konci");
    Phone.selectItem("Sora");
    Phone.selectItem("Emoticons");
    assertEquals(saved == 1 ? "OFF" : "ON", rightTexts().elementAt(0));
    assertEquals(1 - saved, ChatCanvas.loadSettingValue(1));
    // After Sora and Emoticons are toggled, settings 2 and 11 and emoticonsEnabled must add up to
    // 0.
    assertEquals(0, ChatCanvas.loadSettingValue(2) + ChatCanvas.loadSettingValue(11) + ChatCanvas.emoticonsEnabled);
    // A new start builds the menu from the stored settings.
    Phone.canvas.buildMainMenus();
    assertEquals("OFF", rightTexts().elementAt(1));
    assertEquals("OFF", rightTexts().elementAt(4));

    Phone.selectItem("Pangaturan Kamera");
    // Mode 40 appears first, and the test then waits for mode 36, the list of camera sizes, in
    // which row 4 cannot be chosen.
    assertEquals(40, Phone.canvas.getMode());
    assertTrue(waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.canvas.getMode() == 36;
      }
    }));
    assertTrue(Phone.menu().isUnselectable(4));
    Phone.selectItem("320x240");
    assertEquals(3, Phone.canvas.getMode());
    Phone.selectItem("Pangaturan Kamera");
    assertEquals("*", rightTexts().elementAt(6));
    Phone.command("backCommand");
    Phone.selectItem("Nyobian Kamera");
    assertEquals(40, Phone.canvas.getMode());
    assertTrue(waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.canvas.getMode() == 36;
      }
    }));
    Phone.command("backCommand");
    Phone.selectItem("Tentang mig33 kolibri ");
    Phone.waitScreen(1, 0);
    Phone.command("closeCommand");
    // Closing the about screen returns to the contact list with the settings popup, mode 3, still
    // open. The two Backs then leave the popups, so sendPhoto finds mode 0.
    Phone.waitScreen(10, 3);
    Phone.command("backCommand");
    Phone.command("backCommand");
  }

  /** Opens the chat with budi and chooses a way to send a photo. */
  static void sendPhoto(String from) {
    Phone.waitScreen(10, 0);

    while (!"budi".equals(Phone.canvas.contactListModel.getEntry(Phone.canvas.contactListModel.getSelectedIndex()).name)) {
      Phone.key(Canvas.DOWN);
    }

    Phone.key(Canvas.FIRE);
    Phone.waitScreen(6, 0);
    Phone.command("menuCommand");
    Phone.selectItem("Kirim Photo");
    Phone.selectItem(from);
    // Budi's packets are cleared because await returns the newest match among everything kept, so
    // an offer left from an earlier test would pass at once.
    budi.received.removeAllElements();
  }

  /** The photo budi is offered, as the server gives it to him. */
  static byte[] received() throws Exception {
    ChatRoom offer = budi.await(502);
    assertEquals("rina ngirim photo. Buka?", offer.getString((short) 4));
    // The offer's field 5 goes back as field 28 of a 998 request, and field 27 of the reply holds
    // the photo bytes.
    return budi.call(998, new Object[] {28, offer.getString((short) 5)}).getBytes((short) 27);
  }

  static void takePicture() {
    Phone.waitScreen(45, 0);
    // settle() runs what is queued on the event thread, such as showing the camera form, before
    // the test checks the display.
    Phone.settle();
    assertEquals(Phone.canvas.cameraForm, Phone.canvas.display.getCurrent());
    Phone.command("captureCommand");
    assertTrue(waitFor(new Phone.Check() {
      public boolean ok() {
        return ((CameraCapture) Phone.get(Phone.canvas, "cameraCapture")).state == 2;
      }
    }));
    Phone.command("nextCommand");
  }

  @Test
  public void b_cameraPhotoOfTheChosenSizeReachesBudi() throws Exception {
    sendPhoto("Ti Kamera");
    takePicture();
    assertEquals(6, ChatCanvas.currentScreen);
    byte[] photo = received();
    Image image = Image.createImage(photo, 0, photo.length);
    // The image's size comes from the size chosen in a_.
    assertEquals("320x240", image.getWidth() + "x" + image.getHeight());
    Phone.key(Canvas.LEFT);
  }

  @Test
  public void c_pictureFileReachesBudi() throws Exception {
    File root = Files.createTempDirectory("phone").toFile();
    new File(root, "c").mkdirs();
    byte[] photo = Files.readAllBytes(new File("stubs/filesystem/c/foto.png").toPath());
    Files.write(new File(root, "c/foto.png").toPath(), photo);
    Map settings = new HashMap();
    settings.put("fsRoot", root.getPath());
    // Roots MicroEmulator's file system in a temporary directory that holds c/foto.png, so the
    // picker can list it.
    new FileSystem().registerImplementation(settings);

    sendPhoto("Ti HP");
    final ImagePicker picker = (ImagePicker) Phone.get(Phone.canvas, "imagePicker");
    Phone.Check listed = new Phone.Check() {
      public boolean ok() {
        // The listing is ready when the picker has no pending target and at least one entry. It is
        // awaited once after the source is chosen, and again after Next opens the selected entry,
        // before Down and Next pick the file.
        return Phone.get(picker, "target") == null && ((Vector) Phone.get(picker, "entries")).size() > 0;
      }
    };
    waitFor(listed);
    Phone.command("nextCommand");
    waitFor(listed);
    Phone.key(Canvas.DOWN);
    Phone.command("nextCommand");
    assertTrue(waitFor(new Phone.Check() {
      public boolean ok() {
        return picker.imageBytes != null;
      }
    }));
    Phone.command("nextCommand");
    assertEquals(6, ChatCanvas.currentScreen);
    // The bytes budi gets must equal the file's bytes exactly.
    assertArrayEquals(photo, received());
    Phone.key(Canvas.LEFT);
  }

  @Test
  public void d_photoAddedToTheScrapbookShowsThere() throws Exception {
    Phone.waitScreen(10, 0);
    // Photos sent in chats are not in the scrapbook.
    assertEquals("T Scrapbook rina\nL 3 - Tambah Photo\n", PagesTest.page("Scrapbook sim kuring"));
    // Next follows the page's Tambah Photo link, which opens the choice of source.
    Phone.command("nextCommand");
    Phone.selectItem("Ti Kamera");
    takePicture();
    assertEquals("T Scrapbook rina\nI /photo?id=3\nL 3 - Tambah Photo\n", PagesTest.loaded());
    Phone.command("closeCommand");
  }

  @Test
  public void e_scrapbookPhotoLinkReachesBudiAndCacheIsCleared() throws Exception {
    sendPhoto("Ti scrapbook");
    assertEquals("T Pilih photo nu bade dikirim\nI /photo?id=3\nL 2 /photo?id=3 Kirim photo 3\n", PagesTest.loaded());
    Phone.command("nextCommand");
    assertEquals(6, ChatCanvas.currentScreen);
    // Budi's offer carries the photo's path in field 5.
    assertEquals("/photo?id=3", budi.await(502).getString((short) 5));
    Phone.key(Canvas.LEFT);

    Phone.waitScreen(10, 0);
    Phone.command("menuCommand");
    Phone.selectItem("Pangaturan");
    Phone.selectItem("Bersihkeun Cache");
    Phone.waitScreen(10, 3);
    // Clearing the cache clears both stored scrapbook URLs.
    assertTrue(ChatCanvas.scrapbookUrl == null && ChatCanvas.scrapbookPhotoUrl == null);
  }
}
