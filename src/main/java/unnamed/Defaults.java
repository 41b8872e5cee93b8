package unnamed;

import com.projectgoth.Roshan.Main;

/** SKELETON */
public class Defaults {
  public static String[] credentials = new String[2];
  public static String[] names = new String[2];
  public Defaults(ChatCanvas canvas, Main main, ContactListModel model, ContactListView view) {}
  public void start() {}
  public static boolean hasCredentials() { return false; }
  public void sendRequest(short type) {}
  public void sendCommand(short type, String value) {}
  public void sendIdCommand(short type, int id) {}
  public void cancelRequest() {}
  public void login(String name, String password) {}
  public void register(String name, String password, String phone) {}
  public void requestForgottenDetails(String phone) {}
  public void setImConnection(short type, int imProtocol, int presence, boolean offlineContacts) {}
  public void sendImDetails() {}
  public void requestUrl(byte kind, String user) {}
  public void openPage(short type, String url, String body) {}
  public void requestRooms(String search, int page, String recentRooms) {}
  public void setPresence(int presence) {}
  public void addContact(String name, String phone, String userName, String aim, String msn, String yahoo, String gtalk, int groupId, boolean shareNumber) {}
  public void updateContact(String name, String phone, String userName, String msn, String yahoo, String aim, String gtalk, int contactId, int groupId) {}
  public void moveContact(int contactId, int groupId) {}
  public void acceptContact(String user, boolean addToList, boolean shareNumber, int groupId) {}
  public void addGroup(String name) {}
  public void renameGroup(String name, int groupId) {}
  public void setUserBlocked(String user, boolean blocked) {}
  public void requestBlockedUsers() {}
  public void sendMessage(short kind, String to, int cid, String text, byte[] image, short contentType) {}
  public void sendRoomMessage(short imType, String id, String text, int kind, byte[] image, short contentType) {}
  public void kickUser(String user, String roomId) {}
  public void inviteUser(String partner, String invitee, String groupChatId) {}
  public void inviteFriend(String phone, String name) {}
  public void requestCall(String startNumber, String targetNumber, int attempt) {}
  public void requestHelp(int topic) {}
  public void uploadPhoto(short kind, byte[] image, short photoType) {}
}
