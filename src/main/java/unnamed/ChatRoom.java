package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A protocol packet: a type and its fields. On the wire it is the type (short), the field count
 * (short), then per field its id (short), kind (byte), length (int) and bytes.
 */
public class ChatRoom {
  private short type;
  private Vector fields = new Vector();

  public ChatRoom(short type) {
    this.type = type;
  }

  public short getType() {
    return type;
  }

  /**
   * A field of the same id replaces the earlier one.
   */
  public synchronized void addField(ProfileField field) {
    // A replaced field keeps its old position, so write order stays the order of first adding.
    for (int i = 0; i < fields.size(); ++i) {
      if (((ProfileField) fields.elementAt(i)).id == field.id) {
        fields.setElementAt(field, i);
        return;
      }
    }

    fields.addElement(field);
  }

  public synchronized ProfileField getField(short id) {
    for (int i = 0; i < fields.size(); ++i) {
      if (((ProfileField) fields.elementAt(i)).id == id) {
        return (ProfileField) fields.elementAt(i);
      }
    }

    return null;
  }

  public String getString(short id) {
    ProfileField field = getField(id);
    return field == null ? null : field.getString();
  }

  /**
   * Returns -1 when the field is missing or holds no number.
   */
  public int getNumber(short id) {
    ProfileField field = getField(id);
    return field == null ? -1 : field.getNumber();
  }

  public byte[] getBytes(short id) {
    ProfileField field = getField(id);
    return field == null ? null : field.data;
  }

  public synchronized void write(DataOutputStream out) throws IOException {
    out.writeShort(type);
    out.writeShort(fields.size());

    for (int i = 0; i < fields.size(); ++i) {
      ProfileField field = (ProfileField) fields.elementAt(i);
      out.writeShort(field.id);
      out.writeByte(field.kind);
      // Every field is written with its byte length, so a reader can skip or read it whole.
      out.writeInt(field.data.length);
      out.write(field.data);
    }
  }

  public byte[] toBytes() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    try {
      write(new DataOutputStream(bytes));
    } catch (IOException writeErr) {
    }

    return bytes.toByteArray();
  }

  public static ChatRoom read(DataInputStream in) throws IOException {
    ChatRoom packet = new ChatRoom(in.readShort());
    // The count is a signed short; a negative count reads no fields.
    int count = in.readShort();

    for (int i = 0; i < count; ++i) {
      short id = in.readShort();
      byte kind = in.readByte();
      int length = in.readInt();

      byte[] data = new byte[length];
      // A stream that ends before length bytes throws EOFException and no packet is returned.
      in.readFully(data);
      // Fields from the wire are added without the id check of addField, so duplicate ids are all
      // kept and getField returns the first.
      packet.fields.addElement(new ProfileField(id, kind, data));
    }

    return packet;
  }
}
