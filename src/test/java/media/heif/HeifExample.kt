/*
 * A manual runner, not an assertion test. It reads the HEIF file named by -Dheif.file, runs
 * HeifExtractorSelector with -Dheif.flags (default 0) into a RecordingOutput, and prints the sniff
 * result, each track's type, MIME type and metadata, and each sample's size.
 */
package media.heif

import extractor.ExtendedInput
import java.io.File
import org.junit.Test

/** Prints what HeifExtractorSelector(-Dheif.flags) finds in -Dheif.file. */
class HeifExample {
  @Test
  fun run() {
    val input = ExtendedInput(File(System.getProperty("heif.file")))
    val selector = HeifExtractorSelector(System.getProperty("heif.flags", "0").toInt())
    println("sniff: ${selector.sniff(input)}")
    val output = RecordingOutput()
    selector.init(output)
    selector.readToEnd(input)
    for (t in output.tracks) {
      val type = mapOf(2 to "video", 4 to "image")[t.type] ?: "${t.type}"
      println("track ${t.id} $type ${t.format?.sampleMimeType}" + (t.format?.metadata?.let { " $it" } ?: ""))
    }
    for ((id, data) in output.samples) println("sample track $id: ${data.size} bytes")
  }
}
