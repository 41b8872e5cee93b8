package unnamed;

/** SKELETON */
public class ContactEntry {
  public int type;
  public String name;
  public String phone;
  public int contactId = -1;
  public int groupId;
  public String groupName;
  public int memberCount;
  public boolean hidden;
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

  public void setField(int fieldId, String value) {
    if (fieldId == 57) {
      mig33Name = value;
      mig33Status = presence;
    }
  }
}
