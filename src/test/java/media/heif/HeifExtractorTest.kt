/*
 * Runs HeifExtractorSelector over the test resources under /heif, and RecordingOutput captures
 * tracks, samples and call order. With flags 0, a motion photo must yield an image item on track
 * 1024, and its embedded video must come out as a single track-1 sample. With flags 1, the whole
 * file becomes one image sample, and a still image also passes sniffing.
 */
package media.heif

import extractor.ExtendedInput
import items.HeifItem
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HeifExtractorTest {
  private fun bytes(name: String) = javaClass.getResource("/heif/$name")!!.readBytes()

  private fun sniff(name: String, flags: Int) = HeifExtractorSelector(flags).sniff(ExtendedInput(bytes(name)))

  private fun extract(name: String, flags: Int) =
    RecordingOutput().also { HeifExtractorSelector(flags).apply { init(it) }.readToEnd(ExtendedInput(bytes(name))) }

  /**
   * The image track's metadata must hold exactly one entry, a HeifItem, which gives the embedded
   * video's offset and size.
   */
  private fun RecordingOutput.item() = tracks.single { it.id == 1024 }.format!!.metadata.entries.single() as HeifItem

  @Test
  fun flags0_motionPhotoGivesImageItemAndEmbeddedVideo() {
    assertTrue(sniff("motion.heic", 0))
    val output = extract("motion.heic", 0)
    val image = output.tracks.single { it.id == 1024 }
    assertEquals(4, image.type)
    assertEquals("image/heic", image.format!!.sampleMimeType)
    // The mpvd payload (the embedded MP4) takes bytes 44 to 76.
    assertEquals(44L, output.item().videoStart())
    // 44 + 32 = 76, the end of the range that the track-1 sample must equal.
    assertEquals(32L, output.item().videoSize())
    assertArrayEquals(bytes("motion.heic").copyOfRange(44, 76), output.samples.single { it.first == 1 }.second)
  }

  @Test
  fun flags1_wholeFileIsTheOnlyImageSample() {
    assertTrue(sniff("motion.heic", 1))
    val output = extract("motion.heic", 1)
    assertEquals("image/heif", output.tracks.single().format!!.sampleMimeType)
    assertArrayEquals(bytes("motion.heic"), output.samples.single().second)
  }

  @Test
  fun sniffing() {
    // Flags 0 rejects a still image and flags 1 accepts it; bytes that are not HEIF fail under
    // both.
    assertFalse(sniff("still.heic", 0))
    assertTrue(sniff("still.heic", 1))
    assertFalse(sniff("not-heif.bin", 0))
    assertFalse(sniff("not-heif.bin", 1))
  }

  @Test
  fun boxWith64BitSizeIsSkipped() {
    // The item's video start at 52 shows that parsing went on past the box declared with a 64-bit
    // size rather than stopping or misreading there.
    assertEquals(52L, extract("large-box.heic", 0).item().videoStart())
  }

  @Test
  fun stillImageReadsToEndWithoutTracks() {
    val seekMap = "UnseekableSeekMap[durationUs=${Long.MIN_VALUE + 1}]"
    // A still image gives no tracks at all; only endTracks and the unseekable seek map are
    // emitted.
    assertEquals(listOf("endTracks", seekMap), extract("still.heic", 0).events)
  }

  @Test
  fun seekToZeroRestarts() {
    for (flags in 0..1) {
      val output = RecordingOutput()
      val selector = HeifExtractorSelector(flags).apply { init(output) }
      selector.readToEnd(ExtendedInput(bytes("motion.heic")))
      val first = output.events.toList()
      // seek(0, 0) must reset the selector's state, so a second pass over fresh input appends
      // exactly the same events again.
      selector.seek(0, 0)
      selector.readToEnd(ExtendedInput(bytes("motion.heic")))
      assertEquals(first + first, output.events)
    }
  }
}
