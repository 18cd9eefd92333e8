// Stand-in extractor API written for media.heif from its calls.
package extractor;

public interface ExtractorOutput {
  TrackOutput track(int id, int type);

  void endTracks();

  void seekMap(UnseekableSeekMap seekMap);
}
