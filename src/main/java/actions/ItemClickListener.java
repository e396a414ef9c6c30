/*
 * Single-method callback invoked with the TrickTranslation item that was clicked.
 */
package actions;

import app.databinding.font.TrickTranslation;

public interface ItemClickListener {
  public void onItemClick(TrickTranslation item);
}
