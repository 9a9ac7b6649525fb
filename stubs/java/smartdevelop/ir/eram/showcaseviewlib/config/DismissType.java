// Working replacement for the showcase GuideView library: how a guide overlay is dismissed.
package smartdevelop.ir.eram.showcaseviewlib.config;

/**
 * The library also defines outside, targetView and other values.
 */
public enum DismissType {
    anywhere
}
