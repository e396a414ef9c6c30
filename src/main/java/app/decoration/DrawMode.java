/*
 * Fixed once in BaseDecoration's constructor from what its builder was given.
 */
package app.decoration;

/**
 * How a divider is drawn: a drawable filling its bounds, or a line drawn with a given paint or
 * in a colour.
 */
public enum DrawMode {
    DRAWABLE, PAINT, COLOR
}
