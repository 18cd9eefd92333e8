/*
 * Picks one extractor from bit 0 of the flags and forwards every Extractor call to it. Sniffing is
 * the exception: in passthrough mode the HEIF check runs here with false as its second argument.
 */
package media.heif;

import common.PositionHolder;

import sniff.Sniffer;

import extractor.ExtendedInput;
import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.PassthroughExtractor;

import java.io.IOException;

/** Selects from {@link PassthroughExtractor} or {@link HeifExtractor} */
public final class HeifExtractorSelector implements Extractor {
  public final boolean readImage;
  public final Extractor delegate;

  /**
   * Creates an instance.
   *
   * @param flags HEIF reading flags.
   */
  public HeifExtractorSelector(int flags) {
    // For example flags 3 selects passthrough, and flags 2 selects HeifExtractor.
    readImage = (flags & 1) != 0;
    delegate =
        readImage
            ? new PassthroughExtractor(-1, -1, "image/heif")
            : new HeifExtractor();
  }

  @Override
  public void init(ExtractorOutput output) {
    delegate.init(output);
  }

  @Override
  public void seek(long offset, long timeUs) {
      delegate.seek(offset, timeUs);
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
      return delegate.read(input, seekPosition);
  }

  @Override
  public void release() {
      delegate.release();
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
      return readImage ? Sniffer.sniffHeif((ExtendedInput) input, false) : delegate.sniff(input);
  }
}
