/*
 * Builds packets field by field, turns them into bytes with toBytes() and reads them back with
 * ChatRoom.read, checking the exact byte layout and how the typed getters convert or miss fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;

import org.junit.Test;

/**
 * The packet's wire form: type, field count, then id, kind, length and bytes of each field; and
 * how its fields read back.
 */
public class PacketTest {
  @Test
  public void wireFormIsTypeCountAndFields() throws Exception {
    ChatRoom packet = new ChatRoom((short) 906);
    packet.addField(new ProfileField((short) 17, (byte) 0));
    packet.addField(new ProfileField((short) 15, "é"));
    // Type 906 is 3*256+138 and the count is 2. Field 17 has kind 1, length 1 and the byte 0.
    // Field 15 has kind 0, length 2 and the two UTF-8 bytes of é.
    assertArrayEquals(new byte[] {3, (byte) 138, 0, 2, 0, 17, 1, 0, 0, 0, 1, 0, 0, 15, 0, 0, 0, 0, 2, (byte) 0xc3, (byte) 0xa9},
            packet.toBytes());
  }

  @Test
  public void fieldsReadBackAfterTheWire() throws Exception {
    ChatRoom packet = new ChatRoom((short) 701);
    packet.addField(new ProfileField((short) 1, "Bandung"));
    packet.addField(new ProfileField((short) 3, 25));
    packet.addField(new ProfileField((short) 4, "7"));
    packet.addField(new ProfileField((short) 13, new byte[] {1, 2}));
    packet.addField(new ProfileField((short) 1, "Garut"));
    byte[] bytes = packet.toBytes();
    ChatRoom read = ChatRoom.read(new DataInputStream(new ByteArrayInputStream(bytes)));
    assertEquals(701, read.getType());
    // Field 1 was added twice, and the later value, Garut, is the one read.
    assertEquals("Garut", read.getString((short) 1));
    assertEquals(25, read.getNumber((short) 3));
    // A number field also reads as its decimal string, and a numeric string field reads as a
    // number.
    assertEquals("25", read.getString((short) 3));
    assertEquals(7, read.getNumber((short) 4));
    assertArrayEquals(new byte[] {1, 2}, read.getBytes((short) 13));
    assertNull(read.getString((short) 5));
    // A missing field, or a number read of a non-numeric string, gives null or -1.
    assertEquals(-1, read.getNumber((short) 5));
    assertEquals(-1, read.getNumber((short) 1));

    try {
      // With one byte cut off, read must throw EOFException; if it returns normally, the
      // AssertionError below is reached.
      ChatRoom.read(new DataInputStream(new ByteArrayInputStream(bytes, 0, bytes.length - 1)));
    } catch (EOFException truncated) {
      return;
    }

    throw new AssertionError("a cut packet must not read");
  }
}
