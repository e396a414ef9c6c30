/*
 * Contract for types that expose a display title string.
 */
package app.databinding.font;

public interface Named {
    String getTitle();
}
