/*
 * Exercises the camera and picker code that ChatCanvas drives, and checks the results through the
 * menu, the fields of the capture and picker objects, and the bytes they hold. The camera tests
 * rely only on what Phone.start() sets up. The picker test first points the MicroEmulator file
 * connection at a fresh temporary folder, so the listings do not depend on the machine. Picker
 * moves finish on the picker's own thread, so every check goes through listed(), which waits for
 * that thread before reading anything.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

/**
 * The stand-in camera's calibration and size menu, a snapshot at the chosen size, and the picker's
 * folder moves on a file system root of its own, holding the sample picture.
 */
public class PictureTest {
  @Test
  public void calibrationGreysOnlyTheSizeTheCameraRefuses() {
    ChatCanvas canvas = Phone.start();

    // Each of the eight sizes is tried once. Every capture must succeed, and the support flag read
    // back must be 0 for size 4 alone and 1 for the rest.
    for (int size = 1; size <= 8; ++size) {
      assertTrue(canvas.captureSnapshot(size));
      assertEquals(size == 4 ? 0 : 1, ChatCanvas.loadSnapshotSupport(size));
    }

    canvas.buildCameraMenu();

    // An item must be unselectable exactly when its label is 480x640, whatever position that item
    // has in the menu.
    for (int item = 0; item <= 8; ++item) {
      assertEquals("480x640".equals(Phone.menu().getLabel(item)), Phone.menu().isUnselectable(item));
    }
  }

  @Test
  public void snapshotHasTheChosenSize() throws Exception {
    ChatCanvas canvas = Phone.start();
    ChatCanvas.loadSettingValue(8);
    // Setting 8 is stored as 7 before the capture object is built, and the test expects that
    // choice to give a 352x288 picture.
    ChatCanvas.saveSettingValue(8, 7);
    final CameraCapture camera = new CameraCapture(canvas);
    assertEquals(1, canvas.cameraForm.size());
    // The state is set to 1 before start(). The wait below treats state 2 as the point where
    // imageBytes holds the picture, and allows 5 seconds for it.
    camera.state = 1;
    camera.start();
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return camera.state == 2;
      }
    }, 5000));
    // The size comes from decoding the captured bytes, so a picture encoded at the wrong size
    // fails here.
    Image taken = Image.createImage(camera.imageBytes, 0, camera.imageBytes.length);
    assertEquals("352x288", taken.getWidth() + "x" + taken.getHeight());
    camera.close();
  }

  @Test
  public void pickerGoesIntoAFolderAndBackUp() throws Exception {
    ChatCanvas canvas = Phone.start();
    File root = Files.createTempDirectory("phone").toFile();
    new File(root, "c/fotos").mkdirs();
    // The same picture bytes are written as c/fotos/foto.png and as c/catetan.txt. The text file
    // never appears in any listing below although its bytes are a picture, so the listing goes by
    // name, not content.
    byte[] photo = Files.readAllBytes(new File("stubs/filesystem/c/foto.png").toPath());
    Files.write(new File(root, "c/fotos/foto.png").toPath(), photo);
    Files.write(new File(root, "c/catetan.txt").toPath(), photo);
    Map settings = new HashMap();
    settings.put("fsRoot", root.getPath());
    // fsRoot makes the file connection serve this temporary folder as its root.
    new FileSystem().registerImplementation(settings);

    ImagePicker picker = new ImagePicker(canvas);
    picker.start();
    // At the root the path is empty and c/ is the only entry, with no ../ to go up.
    assertEquals("", listed(picker, "[c/]"));
    assertTrue(picker.moveRight());
    assertEquals("c/", listed(picker, "[../, fotos/]"));
    picker.moveDown();
    picker.select();
    assertEquals("c/fotos/", listed(picker, "[../, foto.png]"));
    picker.moveDown();
    // moveRight on a file entry returns false, while moveLeft from a folder lists the parent
    // again.
    assertFalse(picker.moveRight());
    assertTrue(picker.moveLeft());
    assertEquals("c/", listed(picker, "[../, fotos/]"));
    // After going up, the cursor is on ../, so select also goes up, here back to the root, where
    // moveLeft has nowhere to go.
    picker.select();
    assertEquals("", listed(picker, "[c/]"));
    assertFalse(picker.moveLeft());

    picker.select();
    listed(picker, "[../, fotos/]");
    picker.moveDown();
    picker.select();
    listed(picker, "[../, foto.png]");
    picker.moveDown();
    // Selecting the picture loads it instead of changing folder: state becomes 1, the listing
    // stays as it was, and imageBytes must equal the file's bytes.
    picker.select();
    assertEquals(1, picker.state);
    listed(picker, "[../, foto.png]");
    assertArrayEquals(photo, picker.imageBytes);
  }

  /** Waits for the picker's thread, checks the listing and returns the folder listed. */
  private static String listed(final ImagePicker picker, String entries) {
    // target is taken to be null once the picker's thread has finished the last move. The listing
    // and path are read only after that, within 5 seconds.
    assertTrue(Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return Phone.get(picker, "target") == null;
      }
    }, 5000));
    assertEquals(entries, ((Vector) Phone.get(picker, "entries")).toString());
    return (String) Phone.get(picker, "path");
  }
}
