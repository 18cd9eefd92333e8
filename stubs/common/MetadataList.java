// Stand-in common types written for media.heif from its calls.
package common;

import java.util.Arrays;

public final class MetadataList {
  public final ItemMetadata[] entries;

  public MetadataList(ItemMetadata... entries) {
    this.entries = entries;
  }

  @Override
  public String toString() {
    return Arrays.toString(entries);
  }
}
