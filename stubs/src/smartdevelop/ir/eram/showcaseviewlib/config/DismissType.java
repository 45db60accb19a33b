/*
 * Stand-in for showcaseviewlib (not served here): what a tap must hit to dismiss the guide.
 */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /** A tap anywhere on the overlay moves on to the next step. */
    anywhere
}
