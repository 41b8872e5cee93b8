// Stand-in for the chat server (see the class comment).
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import unnamed.ChatRoom;
import unnamed.ProfileField;

/**
 * STAND-IN for the chat server, which can't be had: a small working server for this machine that
 * speaks the client's packets (unnamed.ChatRoom) over TCP and over HTTP (each POST carries packets
 * and is answered with what is queued for its session). It keeps accounts, contact lists, groups,
 * presence, blocking, contact requests, messages, kept messages, rooms, group chats, photos and the
 * pages built from them, in memory. The outside services it can't reach (SMS, phone calls, MSN,
 * Yahoo!, Google Talk, AIM) are plain stand-ins that accept each request, print it on the console
 * and record it in `records`. Start: java -cp ... chatserver.ChatServer [tcpPort httpPort]
 */
public class ChatServer {
  static final short SEQ = 100;
  static final short ERROR = 101;
  static final String EMOTICON_CODES = ":) :( ;) :D :P :O :* :@ :$ :S :| B) 8) :'( >:) (y) (n) (h) (f) (k) (l) (u) (c) (b) (p) (*) (g) (o) (s) (z) (m) (t) (e) (d) (x) (w) (i) (a)";
  static final String EMOTICON_ALT_CODES = ":-) :-( ;-) :-D :-P :-O :-*";
  static final String[] IM_NAMES = {"", "", "MSN", "AIM", "Yahoo!", "", "Google Talk"};
  // The contact field of each IM's name, by IM protocol; its status is in the next field.
  static final short[] IM_FIELDS = {0, 0, 58, 64, 60, 0, 62};
  public final Vector records = new Vector();
  private final Hashtable accounts = new Hashtable();
  private final Hashtable httpSessions = new Hashtable();
  private final Vector sessions = new Vector();
  private final Hashtable rooms = new Hashtable();
  private final Vector roomNames = new Vector();
  private final Hashtable groupChats = new Hashtable();
  private final Vector photos = new Vector();
  private final Random random = new Random();
  private int nextId = 1;
  private ServerSocket tcp;
  private HttpServer http;

  class Account {
    String name;
    String password;
    String phone;
    String code;
    boolean enabled;
    int presence = 99;
    Vector groups = new Vector();
    Vector contacts = new Vector();
    Vector blocked = new Vector();
    Vector requests = new Vector();
    Vector shared = new Vector();
    Vector kept = new Vector();
    Hashtable im = new Hashtable();
    boolean[] imOnline = new boolean[7];
  }

  class Contact {
    int id;
    int groupId;
    String name;
    String phone;
    String user;
    String[] imNames = new String[7];
  }

  class Session {
    Account account;
    DataOutputStream out;
    Vector queue = new Vector();

    synchronized void push(ChatRoom packet) {
      if (out == null) {
        queue.addElement(packet);
        return;
      }

      try {
        packet.write(out);
        out.flush();
      } catch (IOException writeErr) {
      }
    }
  }

  class Room {
    String name;
    int size;
    Vector users = new Vector();

    Room(String name, int size) {
      this.name = name;
      this.size = size;
      rooms.put(name.toLowerCase(), this);
      roomNames.addElement(name);
    }
  }

  public ChatServer(int tcpPort, int httpPort) throws IOException {
    String[] names = {"Bandung", "Jakarta", "Sunda", "Indonesia", "Bogor", "Garut", "Cirebon", "Tasik"};

    for (int i = 0; i < names.length; ++i) {
      new Room(names[i], 25);
    }

    tcp = new ServerSocket(tcpPort);
    http = HttpServer.create(new InetSocketAddress(httpPort), 0);
    http.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        Session session;

        synchronized (httpSessions) {
          session = (Session) httpSessions.get(query == null ? "" : query);

          if (session == null) {
            session = new Session();
            httpSessions.put(query == null ? "" : query, session);
          }
        }

        DataInputStream in = new DataInputStream(exchange.getRequestBody());

        try {
          while (true) {
            ChatServer.this.handle(session, ChatRoom.read(in));
          }
        } catch (EOFException endOfPackets) {
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        synchronized (session) {
          for (int i = 0; i < session.queue.size(); ++i) {
            bytes.write(((ChatRoom) session.queue.elementAt(i)).toBytes());
          }

          session.queue.removeAllElements();
        }

        exchange.sendResponseHeaders(200, bytes.size() == 0 ? -1 : bytes.size());
        OutputStream out = exchange.getResponseBody();
        out.write(bytes.toByteArray());
        out.close();
      }
    });
  }

  public int getTcpPort() {
    return tcp.getLocalPort();
  }

  public int getHttpPort() {
    return http.getAddress().getPort();
  }

  public void start() {
    http.start();
    Thread acceptor = new Thread() {
      public void run() {
        while (!tcp.isClosed()) {
          try {
            final Socket socket = tcp.accept();
            new Thread() {
              public void run() {
                serve(socket);
              }
            }.start();
          } catch (IOException acceptErr) {
          }
        }
      }
    };
    acceptor.setDaemon(true);
    acceptor.start();
  }

  public void stop() throws IOException {
    http.stop(0);
    tcp.close();
  }

  private void serve(Socket socket) {
    Session session = new Session();

    try {
      session.out = new DataOutputStream(socket.getOutputStream());
      DataInputStream in = new DataInputStream(socket.getInputStream());

      while (true) {
        handle(session, ChatRoom.read(in));
      }
    } catch (IOException closed) {
      synchronized (this) {
        logout(session);
      }
    }
  }

  public synchronized String activationCode(String user) {
    return account(user) == null ? null : account(user).code;
  }

  private Account account(String name) {
    return name == null ? null : (Account) accounts.get(name.toLowerCase());
  }

  private void record(String text) {
    records.addElement(text);
    System.out.println(text);
  }

  private static ChatRoom packet(int type) {
    return new ChatRoom((short) type);
  }

  private static void put(ChatRoom packet, int id, String value) {
    if (value != null) {
      packet.addField(new ProfileField((short) id, value));
    }
  }

  private static void put(ChatRoom packet, int id, int value) {
    packet.addField(new ProfileField((short) id, value));
  }

  private static String join(Vector values) {
    StringBuffer joined = new StringBuffer();

    for (int i = 0; i < values.size(); ++i) {
      joined.append(i == 0 ? "" : ";").append(values.elementAt(i));
    }

    return joined.toString();
  }

  private Session online(String user) {
    for (int i = 0; i < sessions.size(); ++i) {
      Session session = (Session) sessions.elementAt(i);

      if (session.account != null && session.account.name.equalsIgnoreCase(user)) {
        return session;
      }
    }

    return null;
  }

  private int presenceOf(String user) {
    Account account = account(user);
    return account == null || online(user) == null ? 99 : account.presence;
  }

  synchronized void handle(Session session, ChatRoom request) {
    ChatRoom reply = packet(request.getType());
    put(reply, SEQ, request.getNumber(SEQ));
    String error;

    try {
      error = answer(session, session.account, request, reply);
    } catch (RuntimeException badRequest) {
      error = "Pamundut teu sah.";
    }

    if (error != null) {
      put(reply, ERROR, error);
    }

    if (error != null || reply.getType() != 500) {
      session.push(reply);
    }
  }

  /**
   * Fills the reply of one request and pushes what it changes to the other sessions; returns the
   * error text of a refused request.
   */
  private String answer(Session session, Account me, ChatRoom request, ChatRoom reply) {
    String name = request.getString((short) 1);
    String user = request.getString((short) 7);
    int type = request.getType();

    if (me == null && type != 2 && type != 200 && type != 201 && type != 202 && type != 601 && type != 998) {
      return "Anjeun teu acan lebet.";
    }

    switch (type) {
      case 2:
        return null;
      case 200: {
        Account account = account(name);

        if (account == null || !account.password.equals(request.getString((short) 2))) {
          return "Nami Nik atanapi Kata konci lepat.";
        }

        if (online(name) != null) {
          logout(online(name));
        }

        session.account = account;
        sessions.addElement(session);
        account.presence = request.getNumber((short) 11);
        put(reply, 1, account.name);
        put(reply, 2, account.password);
        put(reply, 42, account.name);
        put(reply, 32, account.enabled ? 1 : 0);
        put(reply, 33, account.phone);
        put(reply, 34, account.phone);
        put(reply, 30, EMOTICON_CODES);
        put(reply, 31, EMOTICON_ALT_CODES);
        put(reply, 47, "/messages?");
        put(reply, 11, account.presence);

        if (!account.kept.isEmpty()) {
          put(reply, 35, "Anjeun gaduh " + account.kept.size() + " serat anyar. Buka serat dina daftar kontak.");
        }

        short[] loginFields = {15, 18, 24, 21};

        for (int i = 0; i < 4; ++i) {
          put(reply, 43 + i, account.im.get(new Integer(loginFields[i])) != null ? 1 : 0);
        }

        String[][] entries = {{"0", "Kamar nu kantos", "/rooms?"}, {"3", "Info Kamar", "/info?"}, {"1", "Info Kontak", "/info?"}};

        // Ids up to 3: Back from the room menu knows its first menu by the last item's id.
        for (int i = 0; i < entries.length; ++i) {
          ChatRoom entry = packet(510);
          put(entry, 12, Integer.parseInt(entries[i][0]));
          put(entry, 1, entries[i][1]);
          put(entry, 9, i);
          put(entry, 28, entries[i][2]);
          session.push(entry);
        }

        pushList(account);

        for (int i = 0; i < account.requests.size(); ++i) {
          pushRequest(account, (String) account.requests.elementAt(i));
        }

        presenceChanged(account);
        return null;
      }
      case 201: {
        String password = request.getString((short) 2);
        String phone = request.getString((short) 6);

        if (account(name) != null) {
          return "Nami Nik " + name + " tos dianggo.";
        }

        Account account = new Account();
        account.name = name;
        account.password = password;
        account.phone = phone;
        account.code = String.valueOf(1000 + random.nextInt(9000));
        account.groups.addElement(new Object[] {new Integer(nextId++), "Rerencangan"});
        accounts.put(name.toLowerCase(), account);
        record("SMS ka " + phone + ": kode otentik " + name + " nyaeta " + account.code);
        put(reply, 1, name);
        put(reply, 2, password);
        return null;
      }
      case 202:
        for (Enumeration e = accounts.elements(); e.hasMoreElements(); ) {
          Account account = (Account) e.nextElement();

          if (account.phone.equals(request.getString((short) 6))) {
            record("SMS ka " + account.phone + ": Nami Nik " + account.name + ", Kata konci " + account.password);
            return null;
          }
        }

        return "Nomber HP teu kapendak.";
      case 204:
        if (!me.code.equals(name == null ? "" : name.trim())) {
          return "Kode otentik lepat.";
        }

        me.enabled = true;
        return null;
      case 205:
        me.phone = name;
        me.code = String.valueOf(1000 + random.nextInt(9000));
        record("SMS ka " + me.phone + ": kode otentik " + me.name + " nyaeta " + me.code);
        return null;
      case 206:
      case 302: {
        int protocol = request.getNumber((short) 12);
        short loginField = (short) (protocol == 2 ? 15 : protocol == 4 ? 18 : protocol == 6 ? 24 : 21);
        String login = (String) me.im.get(new Integer(loginField));

        if (type == 206 && login == null) {
          return IM_NAMES[protocol] + " teu acan disetel.";
        }

        me.imOnline[protocol] = type == 206;
        record(IM_NAMES[protocol] + ": " + me.name + (type == 206 ? " lebet salaku " + login : " kaluar"));
        put(reply, 12, protocol);
        pushList(me);
        return null;
      }
      case 905:
        for (Enumeration e = me.im.keys(); e.hasMoreElements(); ) {
          Integer id = (Integer) e.nextElement();
          put(reply, id.intValue(), (String) me.im.get(id));
        }

        return null;
      case 906:
        for (short id = 15; id <= 26; ++id) {
          String value = request.getString(id);

          if (value != null && request.getField(id).kind == 0) {
            if (value.length() == 0) {
              me.im.remove(new Integer(id));
            } else {
              me.im.put(new Integer(id), value);
            }
          }
        }

        return null;
      case 207:
        me.presence = request.getNumber((short) 11);
        put(reply, 11, me.presence);
        presenceChanged(me);
        return null;
      case 300:
        logout(session);
        session.account = null;
        return null;
      case 404:
      case 405: {
        Contact contact = type == 404 ? new Contact() : contact(me, request.getNumber((short) 9));
        String target = request.getString((short) 57);

        if (target != null && (account(target) == null || target.equalsIgnoreCase(me.name))) {
          return "Nu nganggo " + target + " teu kapendak.";
        }

        contact.user = target;
        contact.phone = request.getString((short) 6);

        for (int i = 2; i <= 6; ++i) {
          contact.imNames[i] = IM_FIELDS[i] == 0 ? null : request.getString(IM_FIELDS[i]);
        }

        contact.name = name != null ? name : target != null ? target : firstIm(contact);
        int groupId = request.getNumber((short) 10);

        if (type == 404) {
          contact.id = nextId++;
          contact.groupId = groupOrFirst(me, groupId);
          me.contacts.addElement(contact);

          if (target != null && !account(target).blocked.contains(me.name) && !account(target).requests.contains(me.name)) {
            account(target).requests.addElement(me.name);
            pushRequest(account(target), me.name);

            if (request.getNumber((short) 52) == 1) {
              account(target).shared.addElement(me.name);
            }
          }
        }

        pushList(me);
        return null;
      }
      case 406:
        me.contacts.removeElement(contact(me, request.getNumber((short) 9)));
        pushList(me);
        return null;
      case 407:
        contact(me, request.getNumber((short) 9)).groupId = request.getNumber((short) 10);
        pushList(me);
        return null;
      case 408:
        me.groups.addElement(new Object[] {new Integer(nextId++), name});
        pushList(me);
        return null;
      case 409: {
        Object[] group = group(me, request.getNumber((short) 9));

        for (int i = 0; i < me.contacts.size(); ++i) {
          if (((Contact) me.contacts.elementAt(i)).groupId == request.getNumber((short) 9)) {
            return "Group kedah kosong.";
          }
        }

        if (me.groups.size() == 1) {
          return "Anjeun kedah gaduh sakedikna hiji Group.";
        }

        me.groups.removeElement(group);
        pushList(me);
        return null;
      }
      case 410:
        group(me, request.getNumber((short) 10))[1] = name;
        pushList(me);
        return null;
      case 411:
      case 414: {
        String requester = type == 411 ? user : name;
        me.requests.removeElement(requester);

        if (type == 411 && request.getNumber((short) 51) == 1 && account(requester) != null) {
          Contact contact = new Contact();
          contact.id = nextId++;
          contact.name = account(requester).name;
          contact.user = contact.name;
          contact.phone = me.shared.contains(requester) ? account(requester).phone : null;
          contact.groupId = groupOrFirst(me, request.getNumber((short) 10));
          me.contacts.addElement(contact);
        }

        if (type == 411 && request.getNumber((short) 52) == 1 && account(requester) != null) {
          for (int i = 0; i < account(requester).contacts.size(); ++i) {
            Contact theirs = (Contact) account(requester).contacts.elementAt(i);

            if (me.name.equalsIgnoreCase(theirs.user)) {
              theirs.phone = me.phone;
            }
          }

          pushList(account(requester));
        }

        pushList(me);
        return null;
      }
      case 413:
        if (request.getNumber((short) 66) == 1) {
          if (!me.blocked.contains(user)) {
            me.blocked.addElement(user);
          }
        } else {
          me.blocked.removeElement(user);
          put(reply, 8, join(me.blocked));
        }

        put(reply, 66, request.getNumber((short) 66));
        pushList(me);
        return null;
      case 415:
        put(reply, 8, join(me.blocked));
        return null;
      case 500:
        return message(session, me, request);
      case 501:
        if (request.getNumber((short) 12) == 2) {
          record("SMS ti " + me.name + " ka " + user + ": " + request.getString((short) 8));
        } else if (account(user) == null) {
          return "Nu nganggo " + user + " teu kapendak.";
        } else if (!account(user).blocked.contains(me.name)) {
          account(user).kept.addElement(me.name + ": " + request.getString((short) 8));
        }

        put(reply, 12, request.getNumber((short) 12));
        return null;
      case 600: {
        int kind = request.getNumber((short) 12);
        String[] paths = {"", "/scrapbook?user=" + me.name + "&", "/profile?user=" + user + "&", "/profile?user=" + me.name + "&",
                "/account?", "/community?", "/scrapbookphotos?"};
        put(reply, 28, paths[kind]);
        put(reply, 12, kind);
        return null;
      }
      case 601: {
        String[] help = {"", "Milari kamar: serat nami kamar atanapi sapalih namina, teras pilih Milari.",
                "Ngadamel kamar: serat nami kamar anyar, teras pilih Ciptakeun. Anjeun langsung lebet ka kamarna.", "",
                "Angge Panggilan: server nelepon heula ka Nomber mimiti, teras nyambungkeun ka Nomber Tujuan.\n\nNomber kedah nganggo kode nagara.",
                "Ngadaftarkeun: pilih Nami Nik sareng Kata konci, serat Nomber HP nganggo kode nagara. Kode otentik dikirim ka HP anjeun ku SMS."};
        put(reply, 12, request.getNumber((short) 12));
        put(reply, 8, help[request.getNumber((short) 12)]);
        return null;
      }
      case 602:
        if (!me.enabled) {
          return "Anjeun kedah aktifkeun account heula..";
        }

        record("Panggilan ti " + me.name + ": " + request.getString((short) 33) + " ka " + request.getString((short) 6));
        return null;
      case 603:
        record("SMS ka " + request.getString((short) 6) + ": " + name + " ngajak anjeun gabung.");
        return null;
      case 604:
        photos.addElement(new Object[] {me.name, request.getBytes((short) 13)});
        put(reply, 28, "/scrapbook?user=" + me.name + "&");
        return null;
      case 700:
        return rooms(session, request, reply);
      case 703:
      case 705: {
        Room room = (Room) rooms.get(name.toLowerCase());

        if (type == 705 && room != null) {
          return "Kamar " + name + " tos aya.";
        } else if (type == 705) {
          room = new Room(name, 25);
        } else if (room == null) {
          return "Kamar " + name + " teu kapendak.";
        } else if (room.users.size() >= room.size && !room.users.contains(me.name)) {
          return "Kamar " + name + " pinuh.";
        }

        if (!room.users.contains(me.name)) {
          room.users.addElement(me.name);
          notice(room.users, me.name, 3, room.name, me.name + " lebet ka kamar");
        }

        put(reply, 1, room.name);
        put(reply, 42, room.name);
        return null;
      }
      case 704:
      case 753: {
        Vector members = type == 704 ? ((Room) rooms.get(name.toLowerCase())).users : (Vector) groupChats.get(name);
        members.removeElement(me.name);
        notice(members, me.name, type == 704 ? 3 : 2, name, me.name + " kaluar");
        put(reply, 1, name);
        return null;
      }
      case 706: {
        Room room = (Room) rooms.get(request.getString((short) 1).toLowerCase());

        if (!room.users.contains(user)) {
          return user + " teu aya di kamar " + room.name + ".";
        }

        room.users.removeElement(user);
        ChatRoom kicked = packet(708);
        put(kicked, 1, room.name);
        put(kicked, 8, "Anjeun ditajong ti kamar " + room.name + " ku " + me.name + ".");

        if (online(user) != null) {
          online(user).push(kicked);
        }

        notice(room.users, null, 3, room.name, user + " ditajong ku " + me.name);
        return null;
      }
      case 707:
      case 754: {
        Vector members = type == 707 ? ((Room) rooms.get(name.toLowerCase())).users : (Vector) groupChats.get(name);
        put(reply, 8, join(members));
        return null;
      }
      case 750: {
        if (online(user) == null) {
          return user + " teu online.";
        }

        Vector members = name == null ? null : (Vector) groupChats.get(name);
        int known = members == null ? 1 : members.size();

        if (members == null) {
          name = "gc" + nextId++;
          members = new Vector();
          members.addElement(me.name);
          members.addElement(request.getString((short) 57));
          groupChats.put(name, members);
        }

        if (!members.contains(user)) {
          members.addElement(user);
        }

        ChatRoom opened = packet(751);
        put(opened, 1, name);
        put(opened, 42, "Group chat");
        put(reply, 1, name);
        put(reply, 42, "Group chat");

        // The group chat opens for those who are new in it; the others get the notice.
        for (int i = known; i < members.size(); ++i) {
          if (online((String) members.elementAt(i)) != null) {
            online((String) members.elementAt(i)).push(opened);
          }
        }

        notice(members, null, 2, name, me.name + " ngajak " + user);
        return null;
      }
      case 998:
        reply.addField(new ProfileField((short) 27, page(me, name != null ? name : request.getString((short) 28))));
        return null;
    }

    return "Pamundut teu dikenal.";
  }

  private static String firstIm(Contact contact) {
    for (int i = 2; i <= 6; ++i) {
      if (contact.imNames[i] != null) {
        return contact.imNames[i];
      }
    }

    return null;
  }

  private Contact contact(Account account, int id) {
    for (int i = 0; i < account.contacts.size(); ++i) {
      if (((Contact) account.contacts.elementAt(i)).id == id) {
        return (Contact) account.contacts.elementAt(i);
      }
    }

    return null;
  }

  private Object[] group(Account account, int id) {
    for (int i = 0; i < account.groups.size(); ++i) {
      if (((Integer) ((Object[]) account.groups.elementAt(i))[0]).intValue() == id) {
        return (Object[]) account.groups.elementAt(i);
      }
    }

    return null;
  }

  /**
   * The group id when the account has that group, else its first group's.
   */
  private int groupOrFirst(Account account, int id) {
    return group(account, id) != null ? id : ((Integer) ((Object[]) account.groups.elementAt(0))[0]).intValue();
  }

  private void logout(Session session) {
    sessions.removeElement(session);

    if (session.account != null && online(session.account.name) == null) {
      for (Enumeration e = rooms.elements(); e.hasMoreElements(); ) {
        ((Room) e.nextElement()).users.removeElement(session.account.name);
      }

      presenceChanged(session.account);
    }
  }

  /**
   * Everyone online who has this user as a contact gets their list again.
   */
  private void presenceChanged(Account changed) {
    for (int i = 0; i < sessions.size(); ++i) {
      Account account = ((Session) sessions.elementAt(i)).account;

      for (int j = 0; j < account.contacts.size(); ++j) {
        if (changed.name.equalsIgnoreCase(((Contact) account.contacts.elementAt(j)).user)) {
          pushList(account);
          break;
        }
      }
    }
  }

  private void pushRequest(Account to, String from) {
    Session session = online(to.name);

    if (session != null) {
      ChatRoom request = packet(412);
      put(request, 7, from);
      put(request, 28, "/profile?user=" + from + "&");
      session.push(request);
    }
  }

  private void pushList(Account account) {
    Session session = online(account.name);

    if (session == null) {
      return;
    }

    session.push(packet(400));

    for (int i = 0; i < account.groups.size(); ++i) {
      Object[] group = (Object[]) account.groups.elementAt(i);
      ChatRoom entry = packet(401);
      put(entry, 1, (String) group[1]);
      put(entry, 9, ((Integer) group[0]).intValue());
      put(entry, 10, ((Integer) group[0]).intValue());
      put(entry, 11, 99);
      session.push(entry);
    }

    for (int i = 0; i < account.contacts.size(); ++i) {
      Contact contact = (Contact) account.contacts.elementAt(i);
      ChatRoom entry = packet(402);
      int presence = contact.user == null ? 99 : presenceOf(contact.user);
      put(entry, 1, contact.name);
      put(entry, 9, contact.id);
      put(entry, 10, contact.groupId);
      put(entry, 6, contact.phone);
      put(entry, 57, contact.user);
      put(entry, 67, presence);

      for (int im = 2; im <= 6; ++im) {
        if (IM_FIELDS[im] != 0 && contact.imNames[im] != null) {
          put(entry, IM_FIELDS[im], contact.imNames[im]);
          put(entry, IM_FIELDS[im] + 1, account.imOnline[im] ? 1 : 99);
          presence = account.imOnline[im] ? Math.min(presence, 1) : presence;
        }
      }

      put(entry, 11, presence);
      put(entry, 66, contact.user != null && account.blocked.contains(contact.user) ? 1 : 0);
      session.push(entry);
    }

    session.push(packet(403));
  }

  private void notice(Vector members, String except, int kind, String id, String text) {
    ChatRoom notice = packet(500);
    put(notice, 53, kind);
    put(notice, 1, id);
    put(notice, 8, text);

    for (int i = 0; i < members.size(); ++i) {
      if (!members.elementAt(i).equals(except) && online((String) members.elementAt(i)) != null) {
        online((String) members.elementAt(i)).push(notice);
      }
    }
  }

  /**
   * A chat message, a photo (content type 2, offered to the others as a file) or a photo's address
   * (content type 5). Messages on the other IMs go to their stand-in.
   */
  private String message(Session session, Account me, ChatRoom request) {
    String to = request.getString((short) 7);
    String id = request.getString((short) 1);
    int kind = request.getNumber((short) 53);
    int imType = request.getNumber((short) 12);
    String text = request.getString((short) 8);
    Vector recipients = new Vector();

    if (id != null) {
      recipients = (Vector) ((Vector) (kind == 3 ? ((Room) rooms.get(id.toLowerCase())).users : groupChats.get(id))).clone();
      recipients.removeElement(me.name);
    } else if (imType != 1) {
      record(IM_NAMES[imType == 4 ? 2 : imType == 6 ? 4 : imType == 8 ? 6 : 3] + ": " + me.name + " ka " + to + ": " + text);
      return null;
    } else if (online(to) == null || presenceOf(to) == 99) {
      return to + " teu online.";
    } else if (!account(to).blocked.contains(me.name)) {
      recipients.addElement(account(to).name);
    }

    ChatRoom delivered;
    int contentType = request.getNumber((short) 14);

    if (contentType == 2 || contentType == 5) {
      delivered = packet(502);
      put(delivered, 4, me.name + " ngirim photo. Buka?");

      // A photo sent in a chat has no owner: only uploaded photos are in the scrapbook and profile.
      if (contentType == 2) {
        photos.addElement(new Object[] {null, request.getBytes((short) 13)});
        text = "/photo?id=" + photos.size();
      }

      put(delivered, 5, text);
    } else {
      delivered = packet(500);
      put(delivered, 7, me.name);
      put(delivered, 8, text);
      put(delivered, 12, 1);

      if (id != null) {
        put(delivered, 1, id);
        put(delivered, 53, kind);
      }
    }

    for (int i = 0; i < recipients.size(); ++i) {
      if (online((String) recipients.elementAt(i)) != null) {
        online((String) recipients.elementAt(i)).push(delivered);
      }
    }

    return null;
  }

  /**
   * The first room menu lists the recent rooms (or the first ones); a search or "Kamar nu sanes"
   * gives pages of five with a next-page flag.
   */
  private String rooms(Session session, ChatRoom request, ChatRoom reply) {
    Vector found = new Vector();
    String recent = request.getString((short) 8);
    String search = request.getString((short) 1);

    for (int i = 0; i < roomNames.size(); ++i) {
      String name = (String) roomNames.elementAt(i);

      if (recent != null && recent.length() > 0 ? (recent + ";").toLowerCase().indexOf(";" + name.toLowerCase() + ";") >= 0 :
              search == null || name.toLowerCase().indexOf(search.toLowerCase()) >= 0) {
        found.addElement(rooms.get(name.toLowerCase()));
      }
    }

    int page = Math.max(1, request.getNumber((short) 50));
    int first = recent != null ? 0 : (page - 1) * 5;

    for (int i = first; i < found.size() && i < first + 5; ++i) {
      Room room = (Room) found.elementAt(i);
      ChatRoom entry = packet(701);
      put(entry, SEQ, request.getNumber(SEQ));
      put(entry, 1, room.name);
      put(entry, 3, room.size);
      put(entry, 4, room.users.size());
      session.push(entry);
    }

    put(reply, 54, recent != null ? 1 : 0);
    put(reply, 55, first + 5 < found.size() ? 1 : 0);
    return null;
  }

  private static String param(String query, String name) {
    int start = ("&" + query).indexOf("&" + name + "=");

    if (start == -1) {
      return null;
    }

    int end = query.indexOf('&', start + name.length() + 1);
    return query.substring(start + name.length() + 1, end == -1 ? query.length() : end);
  }

  /**
   * Builds a page from the server's data: text lines "T", links "L code address label" and
   * pictures "I address". A photo's address gives the picture's own bytes.
   */
  private byte[] page(Account me, String url) {
    int mark = url.indexOf('?');
    String path = mark == -1 ? url : url.substring(0, mark);
    String query = mark == -1 ? "" : url.substring(mark + 1);
    StringBuffer page = new StringBuffer();
    Account account = account(param(query, "user"));

    if (path.equals("/photo")) {
      return (byte[]) ((Object[]) photos.elementAt(Integer.parseInt(param(query, "id")) - 1))[1];
    } else if (me == null) {
      page.append("T Anjeun teu acan lebet.\n");
    } else if (path.equals("/profile") && account != null) {
      page.append("T Profil ").append(account.name).append("\n");
      page.append("T Kasumpingan: ").append(presenceOf(account.name) == 99 ? "Offline" : "Online").append("\n");
      photoLines(page, account.name, null);
      page.append("L 0 /scrapbook?user=").append(account.name).append("& Scrapbook ").append(account.name).append("\n");
    } else if (path.equals("/scrapbook") && account != null) {
      page.append("T Scrapbook ").append(account.name).append("\n");
      photoLines(page, account.name, null);

      if (account == me) {
        page.append("L 3 - Tambah Photo\n");
      }
    } else if (path.equals("/scrapbookphotos")) {
      page.append("T Pilih photo nu bade dikirim\n");
      photoLines(page, me.name, "L 2 /photo?id=");
    } else if (path.equals("/account")) {
      page.append("T Account ").append(me.name).append("\nT Nomber HP: ").append(me.phone).append("\nT Account: ")
              .append(me.enabled ? "aktip" : "teu acan aktip").append("\n");
    } else if (path.equals("/community")) {
      page.append("T Komunitas\n");

      for (Enumeration e = accounts.elements(); e.hasMoreElements(); ) {
        String name = ((Account) e.nextElement()).name;
        page.append("L 0 /profile?user=").append(name).append("& ").append(name)
                .append(presenceOf(name) == 99 ? "" : " (online)").append("\n");
      }

      for (int i = 0; i < roomNames.size(); ++i) {
        Room room = (Room) rooms.get(((String) roomNames.elementAt(i)).toLowerCase());
        page.append("T Kamar ").append(room.name).append(" (").append(room.users.size()).append("/").append(room.size).append(")\n");
      }
    } else if (path.equals("/messages")) {
      page.append("T Serat ").append(me.name).append("\n");

      for (int i = 0; i < me.kept.size(); ++i) {
        page.append("T ").append(me.kept.elementAt(i)).append("\n");
      }

      if (me.kept.isEmpty()) {
        page.append("T Teu aya serat.\n");
      }
    } else if (path.equals("/rooms")) {
      page.append("T Kamar nu kantos:\n");

      for (int i = 1; param(query, "f" + i) != null; ++i) {
        Room room = (Room) rooms.get(param(query, "f" + i).toLowerCase());

        if (room != null) {
          page.append("T ").append(room.name).append(" (").append(room.users.size()).append("/").append(room.size).append(")\n");
        }
      }
    } else if (path.equals("/info")) {
      if (query.startsWith("Namikamar-")) {
        Room room = (Room) rooms.get(query.substring(10).toLowerCase());
        page.append("T Kamar ").append(room.name).append("\nT Nu nganggo: ").append(join(room.users)).append("\n");
      } else {
        Contact contact = contact(me, Integer.parseInt(param(query, "cid")));
        page.append("T ").append(contact.name).append("\nT Nomber HP: ").append(contact.phone == null ? "-" : contact.phone).append("\n");
      }
    } else {
      page.append("T Kaca teu kapendak.\n");
    }

    try {
      return page.toString().getBytes("UTF-8");
    } catch (IOException encodingErr) {
      return page.toString().getBytes();
    }
  }

  private void photoLines(StringBuffer page, String owner, String link) {
    for (int i = 0; i < photos.size(); ++i) {
      if (owner.equalsIgnoreCase((String) ((Object[]) photos.elementAt(i))[0])) {
        page.append("I /photo?id=").append(i + 1).append("\n");

        if (link != null) {
          page.append(link).append(i + 1).append(" Kirim photo ").append(i + 1).append("\n");
        }
      }
    }
  }

  public static void main(String[] args) throws IOException {
    ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 9119,
            args.length > 1 ? Integer.parseInt(args[1]) : 9120);
    server.start();
    System.out.println("Server stand-in: TCP " + server.getTcpPort() + ", HTTP " + server.getHttpPort());
  }
}
