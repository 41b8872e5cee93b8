package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The popup rules ChatCanvas rests on: separators and greyed items can't be selected, show()
 * selects the first selectable item, and Back returns to the parent mode.
 */
public class MenuScreen2Test {
  @Test
  public void separatorsAndGreyedItemsAreSkipped() {
    MenuScreen2 menu = new MenuScreen2(Phone.start(), 50, "Menu", 7);
    menu.addItem(-1, null, (byte) 1, null, -1);
    menu.addItem(-1, "A", (byte) 1, null, -1);
    menu.addItem(-1, "B", (byte) 2, null, -1);
    menu.addItem(-1, null, (byte) 1, null, -1);
    menu.addItem(-1, "C", (byte) 1, null, -1);
    menu.show();
    assertEquals(1, menu.getSelectedIndex());
    assertTrue(menu.isUnselectable(0) && menu.isUnselectable(2) && menu.isUnselectable(3));
    assertFalse(menu.isUnselectable(1) || menu.isUnselectable(4));
    menu.scrollDown();
    assertEquals(4, menu.getSelectedIndex());
    menu.scrollDown();
    assertEquals(4, menu.getSelectedIndex());
    menu.scrollUp();
    menu.scrollUp();
    assertEquals(1, menu.getSelectedIndex());
    menu.setItem(1, -1, "A", (byte) 2, null, -1, null);
    assertEquals(4, menu.getSelectedIndex());
    assertEquals(7, menu.getParentMode());
  }

  @Test
  public void keysSkipGreyedAndBackReturnsToParent() {
    ChatCanvas canvas = Phone.start();
    canvas.setMode(3);
    canvas.settingsMenu.show();
    Phone.key(Canvas.DOWN);
    Phone.key(Canvas.DOWN);
    Phone.key(Canvas.DOWN);
    assertEquals("Emoticons", canvas.settingsMenu.getLabel(canvas.settingsMenu.getSelectedIndex()));
    Phone.key(Canvas.UP);
    assertEquals(2, canvas.settingsMenu.getSelectedIndex());
    // Camera calibrated (a setting is saved only once loaded): its menu opens without a camera.
    ChatCanvas.loadSettingValue(9);
    ChatCanvas.saveSettingValue(9, 1);
    Phone.selectItem("Pangaturan Kamera");
    assertEquals(36, canvas.getMode());
    Phone.key(Canvas.DOWN);
    assertEquals(0, Phone.menu().getSelectedIndex());
    Phone.command("backCommand");
    assertEquals(3, canvas.getMode());
  }
}
