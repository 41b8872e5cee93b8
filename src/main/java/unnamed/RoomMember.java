package unnamed;

/**
 * A menu entry given by the server: its label, id and the page address it opens.
 */
public class RoomMember {
  public String label;
  public int id;
  /**
   * value is kept exactly as given; nothing here checks or copies it.
   */
  public String value;

  public RoomMember(String label, int id, String value) {
    this.label = label;
    this.id = id;
    this.value = value;
  }
}
