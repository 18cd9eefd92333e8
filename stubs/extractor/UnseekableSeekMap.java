// Stand-in extractor API written for media.heif from its calls.
package extractor;

public record UnseekableSeekMap(long durationUs) {}
