package unnamed;

/**
 * One row of the contact list: a group (type 0), a contact (1), the chat-rooms row (3) or the
 * messages row (4). A contact has a presence (1 online, 4 away, 3 busy, 99 offline) overall and
 * one per service it is reachable on; contactId is -1 for a user who is not in the list.
 */
public class ContactEntry {
  public int type;
  public String name;
  public String phone;
  /**
   * Stays -1 for a user who is not in the contact list.
   */
  public int contactId = -1;
  public int groupId;
  public String groupName;
  public int memberCount;
  public boolean hidden;
  /**
   * 99 is offline, the presence of a new entry unless the constructor sets one.
   */
  public int presence = 99;
  public String mig33Name;
  public int mig33Status = 99;
  public String msnName;
  public int msnStatus = 99;
  public String yahooName;
  public int yahooStatus = 99;
  public String gtalkName;
  public int gtalkStatus = 99;
  public String aimName;
  public int aimStatus = 99;
  public boolean blocked;

  public ContactEntry(String name, int type, int presence, int groupId) {
    this.name = name;
    this.type = type;
    this.presence = presence;
    this.groupId = groupId;
  }

  public boolean isBlocked() {
    return blocked;
  }

  /**
   * Field 57 is the user name on the own service; it takes the entry's presence as its status.
   */
  public void setField(int fieldId, String value) {
    if (fieldId == 57) {
      mig33Name = value;
      // The status is copied once; a later change of presence does not update mig33Status.
      mig33Status = presence;
    }
  }
}
