/*
 * Callback for setting an item's checked state, attaching an item adapter, and refreshing.
 */
package app.recycler2;

public interface RecyclerItemCallback {
    void setItemState(int position, boolean isChecked, boolean animate);

    void setItemAdapter(com.marshalchen.ultimaterecyclerview.a_2 itemAdapter);

    void refresh();
}
