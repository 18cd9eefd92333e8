// Stand-in offset input/output written for media.heif from its calls.
package buffer;

import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.TrackOutput;
import extractor.UnseekableSeekMap;
import java.io.IOException;

public final class BufferedInput implements ExtractorInput, ExtractorOutput {
  private ExtractorInput input;
  private ExtractorOutput output;
  private final long startOffset;

  public BufferedInput(ExtractorInput input, long startOffset) {
    this.input = input;
    this.startOffset = startOffset;
  }

  public BufferedInput(long startOffset, ExtractorOutput output, int mode) {
    this.output = output;
    this.startOffset = startOffset;
  }

  @Override
  public int read(byte[] target, int offset, int length) throws IOException {
    return input.read(target, offset, length);
  }

  @Override
  public long getPosition() {
    return input.getPosition() - startOffset;
  }

  @Override
  public TrackOutput track(int id, int type) {
    return output.track(id, type);
  }

  @Override
  public void endTracks() {
    output.endTracks();
  }

  // An unseekable seek map carries no position, so nothing needs shifting by startOffset.
  @Override
  public void seekMap(UnseekableSeekMap seekMap) {
    output.seekMap(seekMap);
  }
}
