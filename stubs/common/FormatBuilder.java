// Stand-in common types written for media.heif from its calls.
package common;

public final class FormatBuilder {
  public String sampleMimeType;
  public MetadataList metadata;
}
