// Stand-in parser types written for media.heif from its calls.
package parser;

public enum ParserType {
  DEFAULT
}
