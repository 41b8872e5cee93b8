package unnamed;

/**
 * One row of a MenuScreen form: its type, label, value and, for check items, the checked state
 * and whether it is the first line of a wrapped item.
 */
public class MenuItem {
  public int type;
  public String label;
  public String value;
  public boolean checked = false;
  public boolean firstLine;

  public MenuItem(boolean firstLine, String value, int type, String label) {
    this.firstLine = firstLine;
    this.value = value;
    this.type = type;
    this.label = label;
  }

  /**
   * The same as the other constructor, but also sets the checked state of a check item.
   */
  public MenuItem(boolean firstLine, boolean checked, String value, int type, String label) {
    this(firstLine, value, type, label);
    this.checked = checked;
  }
}
