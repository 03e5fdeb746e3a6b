package alromex.sgf.parser;

/**
 * Shared by the SGF parser and the property parser. Value type bits of the
 * property definitions: 1 number, 2 real, 4 simple text, 8 text, 0x10 point,
 * 0x20 pass allowed, 0x40 colour.
 */
public interface PropertyConstants {
}
