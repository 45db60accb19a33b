/*
 * Stand-in for showcaseviewlib (not served here): where the guide's message box stands.
 */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
