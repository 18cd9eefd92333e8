// Stand-in common types written for media.heif from its calls.
package common;

public final class PositionHolder {
  public long position;
}
