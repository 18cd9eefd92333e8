// Stand-in extractor API written for media.heif from its calls.
package extractor;

import common.FormatBuilder;

public interface TrackOutput {
  void format(FormatBuilder format);

  void sample(byte[] data);
}
