package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * A second user for the tests: a client that speaks the packets to the server stand-in directly
 * over TCP and keeps what it receives.
 */
public class Peer {
  public final Vector received = new Vector();
  private final DataOutputStream out;
  private int seq = 1000;

  public Peer() throws IOException {
    Socket socket = new Socket("localhost", Phone.server().getTcpPort());
    out = new DataOutputStream(socket.getOutputStream());
    final DataInputStream in = new DataInputStream(socket.getInputStream());
    Thread reader = new Thread() {
      public void run() {
        try {
          while (true) {
            ChatRoom packet = ChatRoom.read(in);

            synchronized (received) {
              received.addElement(packet);
            }
          }
        } catch (IOException closed) {
        }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /** Registers, activates and logs in a new account. */
  public static Peer user(String name) throws IOException {
    Peer peer = new Peer();
    peer.call(201, new Object[] {1, name, 2, "pw", 6, "6200" + name.length()});
    peer.call(200, new Object[] {1, name, 2, "pw", 11, new Integer(1)});
    peer.call(204, new Object[] {1, Phone.server.activationCode(name)});
    return peer;
  }

  /** Sends a packet with the given field ids and values and waits for its reply. */
  public ChatRoom call(int type, Object[] fields) throws IOException {
    final int mySeq = ++seq;
    ChatRoom packet = new ChatRoom((short) type);

    for (int i = 0; i < fields.length; i += 2) {
      short id = (short) ((Integer) fields[i]).intValue();
      packet.addField(fields[i + 1] instanceof Integer ? new ProfileField(id, ((Integer) fields[i + 1]).intValue())
              : new ProfileField(id, (String) fields[i + 1]));
    }

    packet.addField(new ProfileField((short) 100, mySeq));

    synchronized (out) {
      packet.write(out);
      out.flush();
    }

    final ChatRoom[] reply = new ChatRoom[1];
    Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return (reply[0] = find(-1, mySeq)) != null;
      }
    }, type == 500 ? 500 : 5000);
    return reply[0];
  }

  /** The last received packet of this type (and sequence number, unless -1), or null. */
  public ChatRoom find(int type, int seqNumber) {
    synchronized (received) {
      for (int i = received.size() - 1; i >= 0; --i) {
        ChatRoom packet = (ChatRoom) received.elementAt(i);

        if ((type == -1 || packet.getType() == type) && (seqNumber == -1 || packet.getNumber((short) 100) == seqNumber)) {
          return packet;
        }
      }
    }

    return null;
  }

  /** Waits for a pushed packet of this type. */
  public ChatRoom await(final int type) {
    assertTrue("packet " + type, Phone.waitFor(new Phone.Check() {
      public boolean ok() {
        return find(type, -1) != null;
      }
    }, 10000));
    return find(type, -1);
  }
}
