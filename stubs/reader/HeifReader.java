// Stand-in MP4 reader (passes the video on whole, no demuxing) written for media.heif from its calls.
package reader;

import common.FormatBuilder;
import common.PositionHolder;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.TrackOutput;
import extractor.UnseekableSeekMap;
import parser.ParserType;
import track.TrackUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class HeifReader {
  private final byte[] header = new byte[8];
  private ExtractorOutput output;
  private boolean done;

  public HeifReader(ParserType type, int flags) {}

  // The extractor reads on from the same input after probing, so the header is kept for read.
  public boolean probe(ExtractorInput input) throws IOException {
    return input.readFullyOrEnd(header, 0, 8, true)
        && new String(header, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp");
  }

  public void init(ExtractorOutput output) {
    this.output = output;
  }

  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    if (done) {
      return -1;
    }
    TrackOutput track = output.track(1, 2);
    FormatBuilder format = new FormatBuilder();
    format.sampleMimeType = "video/mp4";
    TrackUtil.setFormat(format, track);
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    data.writeBytes(header);
    data.writeBytes(input.readToEnd());
    track.sample(data.toByteArray());
    output.endTracks();
    output.seekMap(new UnseekableSeekMap(Long.MIN_VALUE + 1));
    done = true;
    return -1;
  }

  public void seek(long position, long timeUs) {}
}
