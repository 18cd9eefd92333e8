// Stand-in common types written for media.heif from its calls.
package common;

import java.util.Locale;

public final class MimeTypes {
  public static String normalize(String mimeType) {
    return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
  }
}
