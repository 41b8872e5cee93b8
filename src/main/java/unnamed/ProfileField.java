/*
 * Holds one typed packet field as raw bytes: the constructors store text as UTF-8, a byte as one
 * byte, an int as four big-endian bytes, or take bytes as given. getString and getNumber decode by
 * kind, and for kinds they don't read directly each falls back on the other.
 */
package unnamed;

/**
 * One field of a packet: its id, the kind of its value (0 text, 1 byte, 2 int, 3 raw bytes) and
 * the value's bytes.
 */
public class ProfileField {
  public short id;
  public byte kind;
  public byte[] data;

  public ProfileField(short id, String value) {
    this.id = id;
    kind = 0;

    try {
      // Null text is stored as no bytes.
      data = (value == null ? "" : value).getBytes("UTF-8");
    } catch (Exception encodingErr) {
      data = value.getBytes();
    }
  }

  public ProfileField(short id, byte value) {
    this.id = id;
    kind = 1;
    data = new byte[] {value};
  }

  public ProfileField(short id, int value) {
    this.id = id;
    kind = 2;
    // Big-endian; e.g. 258 becomes 0, 0, 1, 2.
    data = new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
  }

  public ProfileField(short id, byte[] value) {
    this.id = id;
    kind = 3;
    data = value;
  }

  ProfileField(short id, byte kind, byte[] data) {
    this.id = id;
    this.kind = kind;
    this.data = data;
  }

  public String getString() {
    if (kind == 1 || kind == 2) {
      return String.valueOf(getNumber());
    }

    try {
      return new String(data, "UTF-8");
    } catch (Exception encodingErr) {
      return new String(data);
    }
  }

  public int getNumber() {
    if (kind == 1) {
      // Sign-extends, so a stored 0xFF reads as -1.
      return data[0];
    } else if (kind == 2) {
      return (data[0] << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
    }

    try {
      return Integer.parseInt(getString().trim());
    } catch (Exception notANumber) {
      // A value that isn't a number also reads as -1, the same as a stored -1.
      return -1;
    }
  }
}
