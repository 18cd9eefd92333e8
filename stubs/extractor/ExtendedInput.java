// Stand-in extractor API written for media.heif from its calls.
package extractor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class ExtendedInput implements ExtractorInput {
  private final byte[] data;
  private int position;
  private int peekPosition;

  public ExtendedInput(byte[] data) {
    this.data = data;
  }

  public ExtendedInput(File file) throws IOException {
    this(Files.readAllBytes(file.toPath()));
  }

  @Override
  public int read(byte[] target, int offset, int length) {
    if (position == data.length) {
      return -1;
    }
    int n = Math.min(length, data.length - position);
    System.arraycopy(data, position, target, offset, n);
    position += n;
    peekPosition = Math.max(peekPosition, position);
    return n;
  }

  @Override
  public long getPosition() {
    return position;
  }

  public boolean peekFully(byte[] target, int offset, int length) {
    if (length > data.length - peekPosition) {
      return false;
    }
    System.arraycopy(data, peekPosition, target, offset, length);
    peekPosition += length;
    return true;
  }

  // Advancing past the end stops at the end, where any further peek fails.
  public void advancePeekPosition(long length) {
    peekPosition = length > data.length - peekPosition ? data.length : peekPosition + (int) length;
  }

  public void resetPeekPosition() {
    peekPosition = position;
  }
}
