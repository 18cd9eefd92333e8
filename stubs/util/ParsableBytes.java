// Stand-in byte parser written for media.heif from its calls.
package util;

import java.nio.ByteBuffer;

public final class ParsableBytes {
  public final byte[] data;
  private final ByteBuffer buffer;

  public ParsableBytes(int size) {
    data = new byte[size];
    buffer = ByteBuffer.wrap(data);
  }

  public void setPosition(int position) {
    buffer.position(position);
  }

  public long readUnsignedInt() {
    return buffer.getInt() & 0xFFFFFFFFL;
  }

  public int readInt() {
    return buffer.getInt();
  }

  public long readLong() {
    return buffer.getLong();
  }
}
