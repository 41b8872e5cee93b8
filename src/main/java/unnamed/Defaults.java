/*
 * Builds request packets as ChatRoom objects with numbered ProfileField fields, stamps each with a
 * rising sequence number and queues it for a worker thread started by start(). run() takes one
 * packet at a time and hands it to exchange(), which writes it to a kept-open TCP socket or posts
 * it over HTTP, polling while logged in. Replies arrive through dispatch() in one of two ways:
 * from the socket's reader thread, or by reading every packet in the HTTP response body.
 * dispatch() drops replies to cancelled requests, sends error replies to failed() and the rest to
 * handle(). handle() switches on the packet type to change ChatCanvas, the contact model and view,
 * and the stored credentials. The contact list must arrive as a 400 packet, then 401/402 entries,
 * then 403, because listEntries collects them across those calls.
 */
package unnamed;

import com.projectgoth.Roshan.Main;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;

/**
 * The connection and the client side of the protocol. Requests are queued and sent by its own
 * thread, over TCP (socket://) or HTTP (http://: each post carries the queued packets, and the
 * server answers with what it has queued for this session; while logged in it polls). Replies and
 * the server's pushes change ChatCanvas's state.
 */
public class Defaults implements Runnable {
  /**
   * Holds the name and password. hasCredentials fills it from the record store, and
   * saveCredentials fills it from a login or registration reply. participants() uses index 0 to
   * leave the user out of member lists.
   */
  public static String[] credentials = new String[2];
  public static String[] names = new String[2];
  /**
   * Field id that carries each request's sequence number, which replies echo back.
   */
  private static final short SEQ = 100;
  /**
   * Field id whose presence marks a reply as a failure; its string is the text shown by failed().
   */
  private static final short ERROR = 101;
  private ChatCanvas canvas;
  private Main main;
  private ContactListModel model;
  private ContactListView view;
  /**
   * Requests waiting for the worker thread, guarded by the Vector's own monitor, which send()
   * notifies.
   */
  private Vector queue = new Vector();
  /**
   * Contact entries collected between a 400 and a 403 packet. On 403 a fresh Vector replaces it,
   * so the one handed to the model is not changed afterwards.
   */
  private Vector listEntries = new Vector();
  /**
   * How many leading entries of canvas.chatRooms are the recent rooms from the first room menu;
   * rooms() cuts the Vector back to this size.
   */
  private int recentRoomCount = 0;
  private int lastSeq = 0;
  /**
   * Replies and failures whose sequence number is at or below this value are ignored.
   */
  private int cancelledSeq = 0;
  /**
   * The connection mode when the last type 2 request was queued, saved as setting 10 once its
   * reply arrives.
   */
  private int chosenMode = 0;
  /**
   * The protocol of the last setImConnection, used by failed() on a type 206 error to put
   * canvas.imType back.
   */
  private int imProtocol = 0;
  /**
   * Set by the login reply; while true and in HTTP mode, run() polls even with an empty queue.
   */
  private boolean loggedIn = false;
  /**
   * A random non-negative long in base 36, sent as the s query parameter on every HTTP post so the
   * server can tie the posts to one session.
   */
  private String sessionId = Long.toString(new Random().nextLong() & 0x7fffffffffffffffL, 36);
  private StreamConnection socket = null;
  private String socketAddress = null;
  /**
   * Output of the current socket; exchange() locks on it so each packet is written and flushed
   * whole.
   */
  private DataOutputStream socketOut = null;

  public Defaults(ChatCanvas canvas, Main main, ContactListModel model, ContactListView view) {
    this.canvas = canvas;
    this.main = main;
    this.model = model;
    this.view = view;
  }

  public void start() {
    new Thread(this).start();
  }

  /**
   * Reads the account stored at the last successful login or registration into credentials[].
   */
  public static boolean hasCredentials() {
    RecordStore store = null;

    // The store is opened without creating it, so a missing account throws and yields false. Any
    // failure reading record 1 or 2 also yields false, though credentials[0] may already have been
    // set by then.
    try {
      store = RecordStore.openRecordStore("Account", false);
      credentials[0] = new String(store.getRecord(1), "UTF-8");
      credentials[1] = new String(store.getRecord(2), "UTF-8");
      return true;
    } catch (Exception noAccount) {
      return false;
    } finally {
      ChatCanvas.closeStore(store);
    }
  }

  /**
   * Deletes the whole store first, so that in the new store the name and password get record ids 1
   * and 2 again, the ids hasCredentials reads. Storage errors are ignored, and the in-memory
   * credentials stay set either way.
   */
  private static void saveCredentials(String name, String password) {
    credentials[0] = name;
    credentials[1] = password;

    try {
      RecordStore.deleteRecordStore("Account");
    } catch (Exception noStore) {
    }

    RecordStore store = null;

    try {
      store = RecordStore.openRecordStore("Account", true);
      byte[] nameBytes = name.getBytes("UTF-8");
      byte[] passwordBytes = password.getBytes("UTF-8");
      store.addRecord(nameBytes, 0, nameBytes.length);
      store.addRecord(passwordBytes, 0, passwordBytes.length);
    } catch (Exception saveErr) {
    } finally {
      ChatCanvas.closeStore(store);
    }
  }

  private ChatRoom packet(int type) {
    return new ChatRoom((short) type);
  }

  /**
   * The number is given out inside the queue lock, so sequence numbers follow queue order. For
   * example, three sends get 1, 2 and 3; a cancelRequest then sets cancelledSeq to 3, so replies
   * numbered 1 to 3 are dropped and number 4 onwards are handled.
   */
  private void send(ChatRoom request) {
    synchronized (queue) {
      request.addField(new ProfileField(SEQ, ++lastSeq));

      if (request.getType() == 2) {
        chosenMode = Main.connectionMode;
      }

      queue.addElement(request);
      queue.notify();
    }
  }

  /**
   * Adds up to two string fields and skips any null value, so callers pass id 0 with a null value
   * when they need only one field.
   */
  private void send(int type, int id1, String value1, int id2, String value2) {
    ChatRoom request = packet(type);

    if (value1 != null) {
      request.addField(new ProfileField((short) id1, value1));
    }

    if (value2 != null) {
      request.addField(new ProfileField((short) id2, value2));
    }

    send(request);
  }

  public void sendRequest(short type) {
    send(packet(type));
  }

  public void sendCommand(short type, String value) {
    send(type, 1, value, 0, null);
  }

  public void sendIdCommand(short type, int id) {
    // The id goes as a decimal string in field 9, not as a number field.
    send(type, 9, String.valueOf(id), 0, null);
  }

  /**
   * Every request queued so far counts as cancelled. These requests are still sent, but their
   * replies and connection failures are then ignored by dispatch() and failed().
   */
  public void cancelRequest() {
    cancelledSeq = lastSeq;
  }

  public void login(String name, String password) {
    ChatRoom request = packet(200);
    request.addField(new ProfileField((short) 1, name));
    request.addField(new ProfileField((short) 2, password));
    // Field 11 is 99 when setting 13 is 1, otherwise 1.
    request.addField(new ProfileField((short) 11, ChatCanvas.loadSettingValue(13) == 1 ? 99 : 1));
    send(request);
  }

  public void register(String name, String password, String phone) {
    ChatRoom request = packet(201);
    request.addField(new ProfileField((short) 1, name));
    request.addField(new ProfileField((short) 2, password));
    request.addField(new ProfileField((short) 6, phone));
    send(request);
  }

  public void requestForgottenDetails(String phone) {
    send(202, 6, phone, 0, null);
  }

  /**
   * The protocol is kept so that a failed reply can put canvas.imType back through imTypeOf().
   */
  public void setImConnection(short type, int imProtocol, int presence, boolean offlineContacts) {
    ChatRoom request = packet(type);
    this.imProtocol = imProtocol;
    request.addField(new ProfileField((short) 12, imProtocol));
    request.addField(new ProfileField((short) 11, presence));
    request.addField(new ProfileField((short) 49, offlineContacts ? 1 : 0));
    send(request);
  }

  /**
   * Copies whichever of fields 15 to 26 are present in canvas.imDetails, which a type 905 reply
   * set; imDetails must not be null here.
   */
  public void sendImDetails() {
    ChatRoom request = packet(906);

    for (short id = 15; id <= 26; ++id) {
      if (canvas.imDetails.getField(id) != null) {
        request.addField(canvas.imDetails.getField(id));
      }
    }

    send(request);
  }

  public void requestUrl(byte kind, String user) {
    // The kind goes as a decimal string in field 12; the 600 reply stores its URL under that kind.
    send(600, 12, String.valueOf(kind), 7, user);
  }

  public void openPage(short type, String url, String body) {
    send(type, 28, url, 29, body);
  }

  /**
   * The page number is always sent; the search text and the recent-room list only when given.
   */
  public void requestRooms(String search, int page, String recentRooms) {
    ChatRoom request = packet(700);

    if (search != null) {
      request.addField(new ProfileField((short) 1, search));
    }

    if (recentRooms != null) {
      request.addField(new ProfileField((short) 8, recentRooms));
    }

    request.addField(new ProfileField((short) 50, page));
    send(request);
  }

  public void setPresence(int presence) {
    ChatRoom request = packet(207);
    request.addField(new ProfileField((short) 11, presence));
    send(request);
  }

  public void addContact(String name, String phone, String userName, String aim, String msn, String yahoo,
                         String gtalk, int groupId, boolean shareNumber) {
    // The parameter order here differs from contactPacket's, so the arguments are reordered so
    // that each value lands in its own field.
    ChatRoom request = contactPacket(404, name, phone, userName, msn, yahoo, aim, gtalk, groupId);
    request.addField(new ProfileField((short) 52, shareNumber ? 1 : 0));
    send(request);
  }

  public void updateContact(String name, String phone, String userName, String msn, String yahoo, String aim,
                            String gtalk, int contactId, int groupId) {
    ChatRoom request = contactPacket(405, name, phone, userName, msn, yahoo, aim, gtalk, groupId);
    request.addField(new ProfileField((short) 9, contactId));
    send(request);
  }

  private ChatRoom contactPacket(int type, String name, String phone, String userName, String msn, String yahoo,
                                 String aim, String gtalk, int groupId) {
    ChatRoom request = packet(type);
    // values and ids are parallel arrays; gtalk comes before aim, so gtalk goes to field 62 and
    // aim to 64, the fields entry() reads back. Null values are skipped, but the group id is
    // always sent.
    String[] values = {name, phone, userName, msn, yahoo, gtalk, aim};
    short[] ids = {1, 6, 57, 58, 60, 62, 64};

    for (int i = 0; i < values.length; ++i) {
      if (values[i] != null) {
        request.addField(new ProfileField(ids[i], values[i]));
      }
    }

    request.addField(new ProfileField((short) 10, groupId));
    return request;
  }

  public void moveContact(int contactId, int groupId) {
    ChatRoom request = packet(407);
    request.addField(new ProfileField((short) 9, contactId));
    request.addField(new ProfileField((short) 10, groupId));
    send(request);
  }

  public void acceptContact(String user, boolean addToList, boolean shareNumber, int groupId) {
    // The 411 reply removes the first entry of canvas.pendingMessages, so this answer pairs with
    // the oldest queued contact request.
    ChatRoom request = packet(411);
    request.addField(new ProfileField((short) 7, user));
    request.addField(new ProfileField((short) 51, addToList ? 1 : 0));
    request.addField(new ProfileField((short) 52, shareNumber ? 1 : 0));
    request.addField(new ProfileField((short) 10, groupId));
    send(request);
  }

  public void addGroup(String name) {
    send(408, 1, name, 0, null);
  }

  public void renameGroup(String name, int groupId) {
    send(410, 1, name, 10, String.valueOf(groupId));
  }

  public void setUserBlocked(String user, boolean blocked) {
    // A 413 reply whose field 66 is 1 closes the waiting screen; any other 413 falls through to
    // show the blocked list.
    ChatRoom request = packet(413);
    request.addField(new ProfileField((short) 7, user));
    request.addField(new ProfileField((short) 66, blocked ? 1 : 0));
    send(request);
  }

  public void requestBlockedUsers() {
    sendRequest((short) 415);
  }

  /**
   * kind is the chat's IM type (1 own service, 4 MSN, 6 Yahoo!, 8 Google Talk, 5 AIM), 2 an SMS
   * or 9 a message kept for an offline contact. An image goes with content type 2.
   */
  public void sendMessage(short kind, String to, int cid, String text, byte[] image, short contentType) {
    ChatRoom request = messagePacket(kind, text, image, contentType);
    request.addField(new ProfileField((short) 7, to));
    request.addField(new ProfileField((short) 9, cid));
    send(request);
  }

  public void sendRoomMessage(short imType, String id, String text, int kind, byte[] image, short contentType) {
    ChatRoom request = messagePacket(imType, text, image, contentType);
    request.addField(new ProfileField((short) 1, id));
    request.addField(new ProfileField((short) 53, kind));
    send(request);
  }

  private ChatRoom messagePacket(int kind, String text, byte[] image, int contentType) {
    // Kinds 2 and 9 go as type 501, whose reply shows a confirmation; every other kind goes as
    // 500. A 500 error leaves the user in the chat rather than on a waiting screen.
    ChatRoom request = packet(kind == 2 || kind == 9 ? 501 : 500);
    request.addField(new ProfileField((short) 12, kind));
    request.addField(new ProfileField((short) 14, contentType));

    if (text != null) {
      request.addField(new ProfileField((short) 8, text));
    }

    if (image != null) {
      request.addField(new ProfileField((short) 13, image));
    }

    return request;
  }

  public void kickUser(String user, String roomId) {
    send(706, 7, user, 1, roomId);
  }

  public void inviteUser(String partner, String invitee, String groupChatId) {
    // The invitee is always sent; the partner and the group chat id only when not null.
    ChatRoom request = packet(750);
    request.addField(new ProfileField((short) 7, invitee));

    if (partner != null) {
      request.addField(new ProfileField((short) 57, partner));
    }

    if (groupChatId != null) {
      request.addField(new ProfileField((short) 1, groupChatId));
    }

    send(request);
  }

  public void inviteFriend(String phone, String name) {
    send(603, 6, phone, 1, name);
  }

  public void requestCall(String startNumber, String targetNumber, int attempt) {
    ChatRoom request = packet(602);
    request.addField(new ProfileField((short) 33, startNumber));
    request.addField(new ProfileField((short) 6, targetNumber));
    request.addField(new ProfileField((short) 50, attempt));
    send(request);
  }

  public void requestHelp(int topic) {
    ChatRoom request = packet(601);
    request.addField(new ProfileField((short) 12, topic));
    send(request);
  }

  public void uploadPhoto(short kind, byte[] image, short photoType) {
    // The 604 reply opens the page whose URL is in field 28.
    ChatRoom request = packet(604);
    request.addField(new ProfileField((short) 12, kind));
    request.addField(new ProfileField((short) 13, image));
    request.addField(new ProfileField((short) 14, photoType));
    send(request);
  }

  public void run() {
    while (true) {
      ChatRoom request = null;

      synchronized (queue) {
        if (queue.isEmpty()) {
          try {
            // The one-second wait bounds how long an idle loop takes, so in HTTP mode while logged
            // in a poll goes out about once a second.
            queue.wait(1000L);
          } catch (InterruptedException waitErr) {
          }
        }

        if (!queue.isEmpty()) {
          request = (ChatRoom) queue.elementAt(0);
          queue.removeElementAt(0);
        }
      }

      // && binds tighter than ||, so a null request is exchanged only as an HTTP poll while logged
      // in. A queued request is sent in either mode.
      if (request != null || loggedIn && Main.connectionMode == Main.httpMode) {
        try {
          exchange(request);
        } catch (IOException connectErr) {
          // A TCP connection that can't be made falls back to HTTP on the same server.
          if (Main.connectionMode == Main.tcpMode && socket == null) {
            Main.connectionMode = Main.httpMode;

            try {
              // Retried as HTTP; on success the loop goes on, and the mode stays HTTP for later
              // requests.
              exchange(request);
              continue;
            } catch (IOException httpErr) {
            }
          }

          // Reached when a write to an existing socket fails (socket is not null, so there is no
          // fallback) or when the HTTP retry fails too. Only a real request reports the failure; a
          // failed poll stays silent.
          closeSocket();

          if (request != null) {
            failed(request.getType(), request.getNumber(SEQ), "Teu tiasa nyambung ka server.");
          }
        }
      }
    }
  }

  private void exchange(ChatRoom request) throws IOException {
    // The socket is opened again when there is none or when Config.server or Config.port no longer
    // match the address it was opened with.
    if (Main.connectionMode == Main.tcpMode) {
      String address = new StringBuffer("socket://").append(Config.server).append(":").append(Config.port).toString();

      if (socket == null || !address.equals(socketAddress)) {
        closeSocket();
        final StreamConnection connection = (StreamConnection) Connector.open(address);
        final DataInputStream in = connection.openDataInputStream();
        socketOut = connection.openDataOutputStream();
        socket = connection;
        socketAddress = address;
        // Packets read from the socket are dispatched on this reader thread, not the worker
        // thread. Only the reader of the current socket closes it, so a reader of a replaced
        // socket cannot close its successor.
        new Thread() {
          public void run() {
            try {
              while (true) {
                dispatch(ChatRoom.read(in));
              }
            } catch (IOException readErr) {
              if (socket == connection) {
                closeSocket();
              }
            }
          }
        }.start();
      }

      if (request != null) {
        synchronized (socketOut) {
          request.write(socketOut);
          socketOut.flush();
        }
      }
    } else {
      HttpConnection connection = (HttpConnection) Connector.open(new StringBuffer("http://").append(Config.server).append(":")
              .append(Config.httpPort).append("/?s=").append(sessionId).toString());
      InputStream in = null;

      try {
        connection.setRequestMethod(HttpConnection.POST);
        // A poll posts an empty body; the server still answers with whatever it has queued.
        byte[] body = request == null ? new byte[0] : request.toBytes();
        connection.setRequestProperty("Content-Length", String.valueOf(body.length));
        OutputStream out = connection.openOutputStream();
        out.write(body);
        out.close();

        // A status other than 200 becomes an IOException, which sends run() down its failure path.
        if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
          throw new IOException("HTTP " + connection.getResponseCode());
        }

        in = connection.openInputStream();
        DataInputStream replies = new DataInputStream(in);

        // End of the body ends the loop normally; any other IOException propagates to run().
        try {
          while (true) {
            dispatch(ChatRoom.read(replies));
          }
        } catch (EOFException endOfReplies) {
        }
      } finally {
        if (in != null) {
          in.close();
        }

        connection.close();
      }
    }
  }

  /**
   * Close errors are ignored; the fields are cleared in any case so the next TCP exchange opens a
   * new socket.
   */
  private void closeSocket() {
    try {
      if (socket != null) {
        socket.close();
      }
    } catch (IOException closeErr) {
    }

    socket = null;
    socketAddress = null;
  }

  /**
   * A reply carries its request's sequence number; a cancelled request's reply is dropped.
   */
  private void dispatch(ChatRoom reply) {
    // A sequence number of -1 is never dropped, only numbers from 0 up to cancelledSeq.
    int seq = reply.getNumber(SEQ);

    if (seq != -1 && seq <= cancelledSeq) {
      return;
    }

    if (reply.getString(ERROR) != null) {
      failed(reply.getType(), seq, reply.getString(ERROR));
    } else {
      handle(reply);
    }

    // Repaints after every packet, whether it was handled or failed.
    canvas.repaint();
  }

  private void failed(int type, int seq, String text) {
    // Failures of cancelled requests are ignored in the same way as their replies.
    if (seq != -1 && seq <= cancelledSeq) {
      return;
    }

    // A failed 300 exits the app, like a 300 reply; a failed 998 passes empty data to the canvas;
    // the rest show an error screen.
    if (type == 300) {
      main.exitApp();
    } else if (type == 998) {
      canvas.handleIncomingData(new byte[0], 0, 0);
    } else {
      if (type == 206) {
        canvas.imType = imTypeOf(imProtocol);
      }

      // A chat message goes without a waiting screen: Back returns to the chat, not to the mode
      // of the last waiting screen.
      canvas.showPendingAction(text, ChatCanvas.pendingAction, "Kalepatan", type == 500 || canvas.waitingMenu == null ? 0 : canvas.waitingMenu.getParentMode(), ChatCanvas.currentScreen, 21);
    }
  }

  /**
   * The imType of ChatCanvas (85 MSN, 86 Yahoo!, 87 Google Talk, 88 AIM) for an IM protocol.
   */
  private static int imTypeOf(int protocol) {
    // For example, protocol 6 gives 87; any protocol other than 2, 4 or 6 gives 88. handle() adds
    // 1 to this value while connecting.
    return protocol == 2 ? 85 : protocol == 4 ? 86 : protocol == 6 ? 87 : 88;
  }

  /**
   * Needs canvas.waitingMenu to be set. The next screen is 10 when nothing is selected in the view
   * (index -1), otherwise 6.
   */
  private void done() {
    canvas.waitingMenu.hide();
    ChatCanvas.currentScreen = view.getSelectedIndex() == -1 ? 10 : 6;
    canvas.setMode(0);
  }

  private void info(String text, int screen) {
    canvas.waitingMenu.hide();
    canvas.showPendingAction(text, 43, "Info", 0, screen, 20);
  }

  /**
   * Splits on ';'. For example "a;b;" gives {"a","b"}, "a;;b" gives {"a","","b"}, and null or ""
   * gives an empty array.
   */
  private static String[] split(String list) {
    Vector parts = new Vector();
    int start = 0;

    while (list != null && start < list.length()) {
      int end = list.indexOf(';', start);
      end = end == -1 ? list.length() : end;
      parts.addElement(list.substring(start, end));
      start = end + 1;
    }

    String[] result = new String[parts.size()];
    parts.copyInto(result);
    return result;
  }

  private void handle(ChatRoom reply) {
    int protocol;
    String[] users;

    switch (reply.getType()) {
      case 2:
        // Saves the mode recorded when the type 2 request was queued, not the current one, which a
        // TCP-to-HTTP fallback may have changed since.
        ChatCanvas.saveSettingValue(10, chosenMode);

        if (ChatCanvas.currentScreen == 13) {
          ChatCanvas.saveServerSetting(1, Config.server);
          ChatCanvas.saveServerSetting(2, Config.port);
        }

        canvas.waitingMenu.hide();
        canvas.setMode(0);
        ChatCanvas.currentScreen = 43;
        break;
      case 200:
        // From here on, run() polls in HTTP mode.
        loggedIn = true;
        saveCredentials(reply.getString((short) 1), reply.getString((short) 2));
        names[0] = reply.getString((short) 42);
        ChatCanvas.accountEnabled = reply.getNumber((short) 32) == 1;
        ChatCanvas.startNumber = reply.getString((short) 33);
        ChatCanvas.mobileNumber = reply.getString((short) 34);
        ChatCanvas.warningText = reply.getString((short) 35);
        // When field 36 is missing (-1), warningType becomes 1.
        ChatCanvas.warningType = (byte) (reply.getNumber((short) 36) == -1 ? 1 : reply.getNumber((short) 36));
        ChatCanvas.pendingUrl = reply.getString((short) 37);
        ChatCanvas.messageUrl = reply.getString((short) 47);
        // The list came before this reply: its rows are made again, with the messages row.
        model.resetView();
        ChatCanvas.msnEnabled = reply.getNumber((short) 43) == 1;
        ChatCanvas.yahooEnabled = reply.getNumber((short) 44) == 1;
        ChatCanvas.gtalkEnabled = reply.getNumber((short) 45) == 1;
        ChatCanvas.aimEnabled = reply.getNumber((short) 46) == 1;
        canvas.splitAndStoreWords(reply.getString((short) 30), reply.getString((short) 31));
        canvas.sendPresence(1, reply.getNumber((short) 11));
        canvas.waitingMenu.hide();
        canvas.setMode(0);
        canvas.connectStep(0);
        break;
      case 201:
        saveCredentials(reply.getString((short) 1), reply.getString((short) 2));
        canvas.waitingMenu.hide();
        canvas.showPendingAction("Ngadaftarkeun parantos. Kode otentik dikirim ka HP anjeun. Mangga lebet.", 12, "Info", 0, 30, 20);
        break;
      case 202:
        canvas.waitingMenu.hide();
        canvas.showPendingAction("Nami Nik sareng Kata Konci parantos dikirim ka HP anjeun.", 16, "Info", 0, 15, 20);
        break;
      case 204:
        ChatCanvas.accountEnabled = true;
        canvas.waitingMenu.hide();
        canvas.showPendingAction("Account anjeun parantos aktip.", 18, "Info", 0, 41, 20);
        break;
      case 205:
        canvas.waitingMenu.hide();
        canvas.showPendingAction("Kode otentik parantos dikirim deui.", 20, "Info", 0, 41, 20);
        break;
      case 206:
      case 302:
        // A 206 reply marks the protocol as online and a 302 as offline; any protocol other than
        // 2, 4 or 6 sets the last flag.
        protocol = reply.getNumber((short) 12);
        boolean online = reply.getType() == 206;

        if (protocol == 2) {
          ChatCanvas.msnChatEnabled = online;
        } else if (protocol == 4) {
          ChatCanvas.yahooChatEnabled = online;
        } else if (protocol == 6) {
          ChatCanvas.gtalkChatEnabled = online;
        } else {
          ChatCanvas.aimChatEnabled = online;
        }

        canvas.waitingMenu.hide();

        // While connecting (connectState 1), imType moves to the value after the protocol's type,
        // and the next connect step runs.
        if (canvas.connectState == 1) {
          canvas.imType = imTypeOf(protocol) + 1;
          canvas.connectNext();
        } else {
          canvas.buildImMenu();
        }
        break;
      case 207:
        canvas.sendPresence(1, reply.getNumber((short) 11));
        done();
        break;
      case 300:
        main.exitApp();
        break;
      case 400:
        // 400 starts a new list, 401 and 402 add entries, and 403 hands them to the model.
        listEntries.removeAllElements();
        break;
      case 401:
      case 402:
        listEntries.addElement(entry(reply));
        break;
      case 403:
        model.setEntries(listEntries);
        listEntries = new Vector();
        break;
      case 404:
      case 405:
      case 406:
      case 407:
      case 408:
      case 409:
      case 410:
        done();
        break;
      case 411:
      case 414:
        // Locked because pendingMessages is also filled by 412 pushes, which may run on the socket
        // reader thread.
        synchronized (canvas.pendingMessages) {
          canvas.pendingMessages.removeElementAt(0);
        }

        done();
        break;
      case 412:
        synchronized (canvas.pendingMessages) {
          canvas.pendingMessages.addElement(new String[] {reply.getString((short) 7), reply.getString((short) 28)});
        }
        break;
      case 413:
        // Without a break in the else path, a 413 whose field 66 is not 1 falls into case 415 and
        // shows the list from field 8.
        if (reply.getNumber((short) 66) == 1) {
          done();
          break;
        }
      case 415:
        canvas.waitingMenu.hide();
        canvas.activeMenu = new MenuScreen2(canvas, 34, "Nu Ngangge Bade Diblok", 3);
        users = split(reply.getString((short) 8));

        for (int i = 0; i < users.length; ++i) {
          canvas.activeMenu.addItem(-1, users[i], (byte) 1, null, -1);
        }

        if (users.length == 0) {
          canvas.activeMenu.setText("Teu aya nu diblok.");
        }

        canvas.setMode(34);
        break;
      case 500:
        message(reply);
        break;
      case 501:
        // Field 12 equal to 2 picks the first text, any other value the second.
        info(reply.getNumber((short) 12) == 2 ? "SMS parantos dikirim." : "Serat parantos dikirim.", ChatCanvas.currentScreen);
        break;
      case 502:
        canvas.addFileOffer(reply);
        break;
      case 503:
        ChatCanvas.alertType = (byte) reply.getNumber((short) 36);
        ChatCanvas.pendingAlert = reply.getString((short) 8);
        break;
      case 510:
        menuEntry(reply);
        break;
      case 600:
        String url = reply.getString((short) 28);
        int kind = reply.getNumber((short) 12);

        if (kind == 1) {
          ChatCanvas.scrapbookUrl = url;
        } else if (kind == 3) {
          ChatCanvas.profileUrl = url;
        } else if (kind == 4) {
          ChatCanvas.accountUrl = url;
        } else if (kind == 5) {
          ChatCanvas.communityUrl = url;
        } else if (kind == 6) {
          ChatCanvas.scrapbookPhotoUrl = url;
        }

        canvas.waitingMenu.hide();
        canvas.showPage(url, null, 48);
        break;
      case 601:
        int topic = reply.getNumber((short) 12);
        // Topic 4 gives screen 18, 5 gives 36, 2 gives 12, and any other topic gives 35.
        int screen = topic == 4 ? 18 : topic == 5 ? 36 : topic == 2 ? 12 : 35;
        canvas.waitingMenu.hide();
        canvas.infoForm = new MenuScreen("Bantosan", screen, reply.getString((short) 8));
        ChatCanvas.currentScreen = screen;
        canvas.setMode(0);
        break;
      case 602:
        info("Panggilan nuju disambungkeun. Antosan telepon ti server.", 10);
        break;
      case 603:
        info("Ondangan parantos dikirim ka rerencangan anjeun.", 10);
        break;
      case 604:
        canvas.waitingMenu.hide();
        canvas.showPage(reply.getString((short) 28), null, 48);
        break;
      case 700:
        rooms(reply);
        break;
      case 701:
        // Room packets collect in chatRooms until the 700 reply builds the menu from them.
        canvas.chatRooms.addElement(reply);
        break;
      case 703:
      case 705:
      case 750:
      case 751:
        // These may be pushes that arrive with no waiting screen, hence the null check.
        if (canvas.waitingMenu != null) {
          canvas.waitingMenu.hide();
        }

        // Types 750 and 751 open with kind 2, and 703 and 705 with kind 3.
        view.openRoom(reply.getType() >= 750 ? 2 : 3, reply.getString((short) 1), reply.getString((short) 42));
        canvas.setMode(0);
        break;
      case 704:
      case 753:
      case 708:
        view.closeChat(reply.getString((short) 1));

        // A 708 closes the chat and sets an alert instead of closing the waiting screen.
        if (reply.getType() == 708) {
          ChatCanvas.alertType = 1;
          ChatCanvas.pendingAlert = reply.getString((short) 8);
        } else {
          done();
        }
        break;
      case 706:
        canvas.waitingMenu.hide();
        canvas.setMode(0);
        break;
      case 707:
      case 754:
        participants(reply);
        break;
      case 905:
        canvas.imDetails = reply;
        canvas.waitingMenu.hide();
        imSetupForm();
        break;
      case 906:
        // setUp is false only when connectState is 3, which clears the IM's enabled flag.
        boolean setUp = canvas.connectState != 3;

        if (canvas.imType == 85) {
          ChatCanvas.msnEnabled = setUp;
        } else if (canvas.imType == 86) {
          ChatCanvas.yahooEnabled = setUp;
        } else if (canvas.imType == 87) {
          ChatCanvas.gtalkEnabled = setUp;
        } else {
          ChatCanvas.aimEnabled = setUp;
        }

        canvas.waitingMenu.hide();

        if (canvas.connectState == 0) {
          canvas.connectStep(3);
        } else {
          ChatCanvas.currentScreen = 10;
          canvas.buildImMenu();
        }
        break;
      case 998:
        // The page bytes in field 27 go to the canvas whole.
        byte[] page = reply.getBytes((short) 27);
        canvas.handleIncomingData(page, 0, page.length);
        break;
    }
  }

  private ContactEntry entry(ChatRoom reply) {
    // Type 401 makes a kind 0 entry, whose name also becomes its groupName; type 402 makes a kind
    // 1 entry with no groupName.
    ContactEntry entry = new ContactEntry(reply.getString((short) 1), reply.getType() == 401 ? 0 : 1,
            reply.getNumber((short) 11), reply.getNumber((short) 10));
    entry.contactId = reply.getNumber((short) 9);
    entry.groupName = entry.type == 0 ? entry.name : null;
    entry.phone = reply.getString((short) 6);
    entry.setField(57, reply.getString((short) 57));
    entry.mig33Status = reply.getNumber((short) 67);
    entry.msnName = reply.getString((short) 58);
    entry.msnStatus = reply.getNumber((short) 59);
    entry.yahooName = reply.getString((short) 60);
    entry.yahooStatus = reply.getNumber((short) 61);
    entry.gtalkName = reply.getString((short) 62);
    entry.gtalkStatus = reply.getNumber((short) 63);
    entry.aimName = reply.getString((short) 64);
    entry.aimStatus = reply.getNumber((short) 65);
    entry.blocked = reply.getNumber((short) 66) == 1;
    return entry;
  }

  /**
   * A pushed message goes into its chat, opened when needed; a chat that is not shown blinks.
   */
  private void message(ChatRoom reply) {
    int kind = reply.getNumber((short) 53);
    String from = reply.getString((short) 7);
    String text = reply.getString((short) 8);
    ActiveContact chat;

    synchronized (view) {
      // Kinds 2 and 3 go to an open room; a message for a room not open is dropped. Any other kind
      // goes to a chat that view.incoming finds or opens.
      if (kind == 2 || kind == 3) {
        chat = view.findRoom(reply.getString((short) 1));

        if (chat == null) {
          return;
        }
      } else {
        chat = view.incoming(model.findByName(from), reply.getNumber((short) 12), from);
      }

      // A message without a sender is added as kind 2 instead of 1.
      chat.addMessage(from == null ? 2 : 1, from, text, canvas.roomList.parseEmoticons(text), (short) 1);
      view.messageAdded(chat);
    }

    // The sound plays only for messages with a sender, and only when setting 2 is 1.
    if (from != null && ChatCanvas.loadSettingValue(2) == 1) {
      AlertType.INFO.playSound(canvas.display);
    }
  }

  private void menuEntry(ChatRoom reply) {
    Vector list;

    // Field 12 picks the list; any value not named below goes to ownChatMenuEntries.
    switch (reply.getNumber((short) 12)) {
      case 0:
        list = ChatCanvas.roomListMenuEntries;
        break;
      case 3:
        list = ChatCanvas.roomChatMenuEntries;
        break;
      case 4:
        list = ChatCanvas.msnChatMenuEntries;
        break;
      case 5:
        list = ChatCanvas.aimChatMenuEntries;
        break;
      case 6:
        list = ChatCanvas.yahooChatMenuEntries;
        break;
      case 8:
        list = ChatCanvas.gtalkChatMenuEntries;
        break;
      default:
        list = ChatCanvas.ownChatMenuEntries;
    }

    list.addElement(new RoomMember(reply.getString((short) 1), reply.getNumber((short) 9), reply.getString((short) 28)));
  }

  /**
   * The first room menu comes with the recent rooms, which chatRooms keeps for going back to that
   * menu; searches and "Kamar nu sanes" give a page of rooms with the next (4) and previous (5)
   * page items.
   */
  private void rooms(ChatRoom reply) {
    Vector found = canvas.chatRooms;
    canvas.waitingMenu.hide();

    // When field 54 is 1, all rooms collected so far are the recent rooms and become the kept
    // prefix.
    if (reply.getNumber((short) 54) == 1) {
      recentRoomCount = found.size();
      canvas.buildRoomMenu();
    } else if (found.size() == recentRoomCount) {
      canvas.showPendingAction("Kamar chat teu kapendak.", ChatCanvas.pendingAction, "Kalepatan", 0, ChatCanvas.currentScreen, 21);
    } else {
      canvas.activeMenu = new MenuScreen2(canvas, 7, "Kamar chat", 0);

      for (int i = recentRoomCount; i < found.size(); ++i) {
        ChatRoom room = (ChatRoom) found.elementAt(i);
        // Each label shows fields 4 and 3 as "(x/y)", for example "(5/20)".
        canvas.activeMenu.addItem(40, room.getString((short) 1), (byte) 1, new StringBuffer("(").append(room.getNumber((short) 4))
                .append("/").append(room.getNumber((short) 3)).append(")").toString(), -1);
      }

      if (reply.getNumber((short) 55) == 1) {
        canvas.activeMenu.addItem(-1, "Salajengna", (byte) 1, null, 4);
      }

      if (ChatCanvas.roomPage > 1) {
        canvas.activeMenu.addItem(-1, "Sateuacanna", (byte) 1, null, 5);
      }

      ChatCanvas.currentScreen = 10;
      canvas.setMode(7);
    }

    // Cuts off this reply's rooms. For example, with 3 recent rooms and 5 found, the menu lists
    // indexes 3 to 7, and the Vector goes back to 3 so the next page appends after the recent
    // rooms.
    found.setSize(recentRoomCount);
  }

  /**
   * The participant menu is chosen by pendingAction: 39 kick, 40 and 44 profiles or a nick, 41 a
   * private chat, 42 add to contacts.
   */
  private void participants(ChatRoom reply) {
    int action = ChatCanvas.pendingAction;
    // Action 39 gives menu mode 30, 41 gives 31, 42 gives 35, and any other action gives 33.
    int menuMode = action == 39 ? 30 : action == 41 ? 31 : action == 42 ? 35 : 33;
    canvas.waitingMenu.hide();
    canvas.activeMenu = new MenuScreen2(canvas, menuMode, "Nu nganggo", 29);

    if (menuMode == 31) {
      canvas.activeMenu.addItem(-1, "Nami Nik...", (byte) 1, null, -1);
    }

    String[] users = split(reply.getString((short) 8));

    for (int i = 0; i < users.length; ++i) {
      // The user's own name, taken from credentials[0], is left out of the list.
      if (!users[i].equals(credentials[0])) {
        canvas.activeMenu.addItem(-1, users[i], (byte) 1, null, -1);
      }
    }

    canvas.display.setCurrent(canvas);
    canvas.setMode(menuMode);
  }

  /**
   * The set-up form of the IM being added or edited, filled from the IM details.
   */
  private void imSetupForm() {
    // imType 85 to 88 gives index 0 to 3. The password field is the login field plus 1, so index 1
    // reads fields 18 and 19. canvas.imDetails must already have been set by a 905 reply.
    int index = canvas.imType - 85;
    short[] loginFields = {15, 18, 24, 21};
    String[] titles = {"MSN Setup", "Yahoo! Setup", "Gtalk Setup", "AIM Setup"};
    String login = canvas.imDetails.getString(loginFields[index]);
    String password = canvas.imDetails.getString((short) (loginFields[index] + 1));
    canvas.chatForm = new MenuScreen(titles[index], 22, canvas.getImTypeName());
    canvas.chatForm.setCredentials(login != null ? login : "", password != null ? password : "");
    ChatCanvas.currentScreen = 22;
    canvas.setMode(0);
  }
}
