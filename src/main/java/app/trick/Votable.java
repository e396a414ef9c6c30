/*
 * Read-only item with an id, a name, a selection flag and an opaque payload.
 */
package app.trick;

public interface Votable {
    long getId();

    String getName();

    boolean isSelected();

    Object getPayload();
}
