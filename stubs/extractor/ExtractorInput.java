// Stand-in extractor API written for media.heif from its calls.
package extractor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public interface ExtractorInput {
  int read(byte[] target, int offset, int length) throws IOException;

  long getPosition();

  default boolean readFullyOrEnd(byte[] target, int offset, int length, boolean allowEndOfInput)
      throws IOException {
    for (int done = 0; done < length; ) {
      int n = read(target, offset + done, length - done);
      if (n == -1) {
        if (done == 0 && allowEndOfInput) {
          return false;
        }
        throw new EOFException();
      }
      done += n;
    }
    return true;
  }

  default void readFully(byte[] target, int offset, int length) throws IOException {
    readFullyOrEnd(target, offset, length, false);
  }

  default void skipFully(int length) throws IOException {
    readFully(new byte[Math.max(length, 0)], 0, length);
  }

  default byte[] readToEnd() throws IOException {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = read(buffer, 0, buffer.length)) != -1; ) {
      data.write(buffer, 0, n);
    }
    return data.toByteArray();
  }
}
