/*
 * Provides a test ExtractorOutput that keeps tracks, samples and a string log of every output
 * call, plus a readToEnd helper that drives any Extractor until read reports the end. Tests
 * compare events to check call order and repeats, and compare tracks and samples to check content.
 * Each Track is an inner class, so its format and sample calls append to the same outer lists.
 */
package media.heif

import common.FormatBuilder
import common.PositionHolder
import extractor.Extractor
import extractor.ExtractorInput
import extractor.ExtractorOutput
import extractor.TrackOutput
import extractor.UnseekableSeekMap

/** Records tracks, samples (track id + bytes) and every output call, in order. */
class RecordingOutput : ExtractorOutput {
  val tracks = mutableListOf<Track>()
  val samples = mutableListOf<Pair<Int, ByteArray>>()
  val events = mutableListOf<String>()

  inner class Track(val id: Int, val type: Int) : TrackOutput {
    var format: FormatBuilder? = null

    override fun format(format: FormatBuilder) {
      this.format = format
      events += "format $id ${format.sampleMimeType} ${format.metadata}"
    }

    override fun sample(data: ByteArray) {
      samples += id to data
      events += "sample $id ${data.contentToString()}"
    }
  }

  override fun track(id: Int, type: Int) = Track(id, type).also { tracks += it; events += "track $id $type" }

  override fun endTracks() { events += "endTracks" }

  override fun seekMap(seekMap: UnseekableSeekMap) { events += "$seekMap" }
}

/** Calls read until it returns -1. */
fun Extractor.readToEnd(input: ExtractorInput) {
  // One holder is reused across all reads; any seek position an extractor writes into it is
  // ignored.
  val seekPosition = PositionHolder()
  // The limit of 100 reads makes an extractor that never returns -1 fail the test instead of
  // hanging it.
  repeat(100) { if (read(input, seekPosition) == -1) return }
  error("no end of input after 100 reads")
}
