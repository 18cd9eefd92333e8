// Stand-in track helper written for media.heif from its calls.
package track;

import common.FormatBuilder;
import extractor.TrackOutput;

public final class TrackUtil {
  public static void setFormat(FormatBuilder format, TrackOutput output) {
    output.format(format);
  }
}
