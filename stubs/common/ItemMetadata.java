// Stand-in common types written for media.heif from its calls.
package common;

public interface ItemMetadata {}
