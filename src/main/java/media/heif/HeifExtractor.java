/*
 * Scans top-level HEIF boxes until it meets an 'mpvd' box, publishes one image track whose
 * metadata records where that box's payload lies, then hands the payload to a HeifReader. read
 * runs a state machine: header reading, skipping other boxes, probing the item data, then
 * delegating every read in the grid state. If input ends before the box or the probe fails, tracks
 * are ended with an unseekable seek map. init must precede read because output is used unchecked.
 */
package media.heif;

import buffer.BufferedInput;

import reader.HeifReader;

import common.FormatBuilder;
import common.ItemMetadata;
import common.MetadataList;
import common.MimeTypes;
import common.PositionHolder;

import parser.ParserType;

import util.ParsableBytes;

import track.TrackUtil;

import items.HeifItem;

import sniff.Sniffer;

import extractor.ExtendedInput;
import extractor.Extractor;
import extractor.ExtractorInput;
import extractor.ExtractorOutput;
import extractor.TrackOutput;
import extractor.UnseekableSeekMap;

import java.io.IOException;
import java.util.Objects;

/** Extracts supported items in a HEIF still image. */
public final class HeifExtractor implements Extractor {
  /**
   * A header is a 32-bit size followed by a 32-bit type; scratch holds twice this so a 64-bit
   * large size fits after it.
   */
  private static final int BOX_HEADER_SIZE_BYTES = 8;
  // Box type 'mpvd'.
  private static final int BOX_TYPE_MPVD = 1836086884;
  private static final long TIME_UNSET = -9223372036854775807L;

  /**
   * The reader returns RESULT_SEEK when it has set seekPosition and wants the caller to
   * reposition.
   */
  private static final int RESULT_SEEK = 1;
  private static final int RESULT_END_OF_INPUT = -1;

  // The extractor state.
  private static final int STATE_READING_HEADER = 0;
  private static final int STATE_SKIPPING = 1;
  private static final int STATE_READING_ITEMS = 2;
  private static final int STATE_GRIDS = 3;
  private static final int STATE_END = 4;

  public ExtractorOutput output;
  public int state;
  /**
   * Counts header bytes consumed for the current box; 0 means the next header has not been read
   * yet.
   */
  public int headerSize;

  public long boxSize;
  public int boxType;

  public final ParsableBytes scratch;

  /**
   * Absolute position of the first payload byte of the 'mpvd' box, or -1 before it is found.
   */
  public long itemDataOffset;
  public BufferedInput bufferedInput;
  /**
   * Remembers which input bufferedInput wraps, so a new input object in the grid state forces a
   * fresh wrapper.
   */
  public ExtractorInput input;

  public HeifReader heifReader;

  /** Constructs a new HeifExtractor. */
  public HeifExtractor() {
    itemDataOffset = -1L;
    state = STATE_READING_HEADER;
    heifReader = null;
    scratch = new ParsableBytes(BOX_HEADER_SIZE_BYTES * 2);
  }

  @Override
  public void init(ExtractorOutput output) {
    this.output = output;
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException {
    return Sniffer.sniffHeif((ExtendedInput) input, true);
  }

  @Override
  public void seek(long position, long timeUs) {
    // Position 0 restarts the box scan; any other position only reaches the reader, and only once
    // it is active.
    if (position == 0) {
      // Reset the extractor.
      state = STATE_READING_HEADER;
      if (heifReader != null) {
        heifReader = null;
      }
      headerSize = 0;
      itemDataOffset = -1L;
    } else if (state == STATE_GRIDS) {
      heifReader.seek(position, timeUs);
    }
  }

  @Override
  public void release() {
    if (heifReader != null) {
      heifReader = null;
    }
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
    while (true) {
      switch (state) {
        case STATE_READING_HEADER:
          if (!maybeReadBoxHeader(input)) {
            output.endTracks();
            output.seekMap(new UnseekableSeekMap(TIME_UNSET));
            state = STATE_END;
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_SKIPPING:
          // Skip the rest of the box.
          input.skipFully((int) (boxSize - headerSize));
          headerSize = 0;
          state = STATE_READING_HEADER;
          break;
        case STATE_READING_ITEMS:
          if (heifReader == null) {
            // Created lazily and dropped by seek(0) or release, so a restarted scan builds a new
            // reader.
            heifReader = new HeifReader(ParserType.DEFAULT, 8);
          }
          bufferedInput = new BufferedInput(input, itemDataOffset);
          // A failed probe means the payload is not readable item data, so extraction ends as if
          // no box were found.
          if (heifReader.probe(bufferedInput)) {
            heifReader.init(
                new BufferedInput(
                    itemDataOffset,
                    Objects.requireNonNull(output),
                    5));
            state = STATE_GRIDS;
          } else {
            output.endTracks();
            output.seekMap(new UnseekableSeekMap(TIME_UNSET));
            state = STATE_END;
            return RESULT_END_OF_INPUT;
          }

          break;
        case STATE_GRIDS:
          // this.input is null until the first grid read, so that read always builds its own
          // wrapper.
          if (bufferedInput == null || input != this.input) {
            this.input = input;
            bufferedInput = new BufferedInput(input, itemDataOffset);
          }
          int result = heifReader.read(bufferedInput, seekPosition);
          if (result == RESULT_SEEK) {
            // Reader seek targets are relative to the payload, for example a request for 50 with
            // itemDataOffset 108 becomes 158.
            seekPosition.position += itemDataOffset;
          }
          return result;
        case STATE_END:
          return RESULT_END_OF_INPUT;
        default:
          throw new IllegalStateException();
      }
    }
  }

  private boolean maybeReadBoxHeader(ExtractorInput input) throws IOException {
    if (headerSize == 0) {
      // Read box header.
      if (!input.readFullyOrEnd(scratch.data, 0, BOX_HEADER_SIZE_BYTES, true)) {
        return false;
      }
      headerSize = BOX_HEADER_SIZE_BYTES;
      scratch.setPosition(0);
      // The size is unsigned 32-bit, so values above the int range are kept exactly in the long.
      boxSize = scratch.readUnsignedInt();
      boxType = scratch.readInt();
    }
    // A size of 1 means a 64-bit size follows, making headerSize 16.
    if (boxSize == 1) {
      // Read the large size.
      input.readFully(
          scratch.data, BOX_HEADER_SIZE_BYTES, BOX_HEADER_SIZE_BYTES);
      headerSize += BOX_HEADER_SIZE_BYTES;
      // scratch is at position 8 after the two reads, so readLong consumes exactly the 8 bytes
      // just placed at offset 8.
      boxSize = scratch.readLong();
    }
    if (boxType == BOX_TYPE_MPVD) {
      // The item data begins at the current position within the input.
      itemDataOffset = input.getPosition();
      HeifItem metadata =
          new HeifItem(
              0L,
              itemDataOffset - headerSize,
              TIME_UNSET,
              itemDataOffset,
              boxSize - headerSize);
      TrackOutput trackOutput = output.track(1024, 4);
      FormatBuilder formatBuilder = new FormatBuilder();
      formatBuilder.sampleMimeType = MimeTypes.normalize("image/heic");
      formatBuilder.metadata = new MetadataList(new ItemMetadata[] {metadata});
      TrackUtil.setFormat(formatBuilder, trackOutput);
      state = STATE_READING_ITEMS;
      return true;
    }

    // Any other box is skipped.
    state = STATE_SKIPPING;
    return true;
  }
}
