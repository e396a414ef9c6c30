/*
 * Callbacks for a selection toggled by media id and for general data changes.
 */
package actions;

public interface ItemsListener {
  void onItemToggled(long mediaId);
  void onDataChanged();
}
