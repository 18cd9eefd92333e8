// Stand-in HEIF sniffer written for media.heif from its calls.
package sniff;

import extractor.ExtendedInput;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public final class Sniffer {
  private static final Set<String> BRANDS =
      Set.of("heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1");

  public static boolean sniffHeif(ExtendedInput input, boolean motionPhoto) {
    try {
      return hasHeifBrand(input) && (!motionPhoto || hasMpvdBox(input));
    } finally {
      input.resetPeekPosition();
    }
  }

  private static boolean hasHeifBrand(ExtendedInput input) {
    byte[] b = new byte[8];
    if (!input.peekFully(b, 0, 8) || !fourcc(b, 4).equals("ftyp")) {
      return false;
    }
    long size = ByteBuffer.wrap(b).getInt() & 0xFFFFFFFFL;
    // The major brand and minor version, then compatible brands up to the box end.
    if (size < 16 || !input.peekFully(b, 0, 8)) {
      return false;
    }
    boolean heif = BRANDS.contains(fourcc(b, 0));
    for (long at = 16; !heif && at + 4 <= size; at += 4) {
      if (!input.peekFully(b, 0, 4)) {
        return false;
      }
      heif = BRANDS.contains(fourcc(b, 0));
    }
    return heif;
  }

  private static boolean hasMpvdBox(ExtendedInput input) {
    input.resetPeekPosition();
    byte[] b = new byte[8];
    while (input.peekFully(b, 0, 8)) {
      long size = ByteBuffer.wrap(b).getInt() & 0xFFFFFFFFL;
      if (fourcc(b, 4).equals("mpvd")) {
        return true;
      }
      int headerSize = 8;
      if (size == 1) {
        if (!input.peekFully(b, 0, 8)) {
          return false;
        }
        size = ByteBuffer.wrap(b).getLong();
        headerSize = 16;
      }
      // Size 0 (the box runs to the end) or a size below the header ends the walk.
      if (size < headerSize) {
        return false;
      }
      input.advancePeekPosition(size - headerSize);
    }
    return false;
  }

  private static String fourcc(byte[] b, int offset) {
    return new String(b, offset, 4, StandardCharsets.ISO_8859_1);
  }
}
