/*
 * Lists three ad visibility modes: Always, Background and Never.
 */
package fennevio.apps.undelete.ui.base;

public enum AdVisibility {
    Always,
    Background,
    Never
}
