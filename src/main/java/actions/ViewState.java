/*
 * Immutable value pairing a position index with its label view and whether that label is
 * highlighted.
 */
package actions;

import android.widget.TextView;

public class ViewState {
  public final int index;
  public final TextView labelView;
  public final boolean highlighted;

  public ViewState(int index, TextView labelView, boolean highlighted) {
    this.index = index;
    this.labelView = labelView;
    this.highlighted = highlighted;
  }
}
