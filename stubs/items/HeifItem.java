// Stand-in HEIF item metadata written for media.heif from its calls.
package items;

import common.ItemMetadata;

public record HeifItem(
    long photoStart,
    long photoSize,
    long photoPresentationTimeUs,
    long videoStart,
    long videoSize)
    implements ItemMetadata {}
