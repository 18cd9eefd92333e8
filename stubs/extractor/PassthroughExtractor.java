// Stand-in extractor API written for media.heif from its calls.
package extractor;

import common.FormatBuilder;
import common.PositionHolder;
import track.TrackUtil;
import java.io.IOException;
import java.math.BigInteger;

public final class PassthroughExtractor implements Extractor {
  private final int fileSignature;
  private final int signatureLength;
  private final String mimeType;
  private ExtractorOutput output;
  private boolean done;

  public PassthroughExtractor(int fileSignature, int signatureLength, String mimeType) {
    this.fileSignature = fileSignature;
    this.signatureLength = signatureLength;
    this.mimeType = mimeType;
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  @Override
  public boolean sniff(ExtractorInput input) {
    if (signatureLength <= 0) {
      return true;
    }
    ExtendedInput peekable = (ExtendedInput) input;
    byte[] bytes = new byte[signatureLength];
    boolean found = peekable.peekFully(bytes, 0, signatureLength);
    peekable.resetPeekPosition();
    return found && new BigInteger(1, bytes).intValue() == fileSignature;
  }

  @Override
  public void seek(long position, long timeUs) {
    if (position == 0) {
      done = false;
    }
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    if (done) {
      return -1;
    }
    TrackOutput track = output.track(1024, 4);
    FormatBuilder format = new FormatBuilder();
    format.sampleMimeType = mimeType;
    TrackUtil.setFormat(format, track);
    track.sample(input.readToEnd());
    output.endTracks();
    output.seekMap(new UnseekableSeekMap(Long.MIN_VALUE + 1));
    done = true;
    return -1;
  }

  @Override
  public void release() {}
}
