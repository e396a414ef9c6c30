/*
 * RecyclerView adapter base in which each enum constant names a view type. registerHolder maps
 * each constant to a BaseAdapter2 that creates and binds holders of that type, and subclasses
 * supply the enum constant for each position.
 */
package app.recycler2;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;


/**
 * Adapter that delegates view creation and binding to the binder registered for each enum view type.
 */
public abstract class HostContext<E extends Enum<E>> extends com.marshalchen.ultimaterecyclerview.UltimateViewAdapter<BaseHolder> {
    private Map<E, BaseAdapter2> typeHolders = new HashMap<>();

    public abstract E getTypeForPosition(int position);

    public abstract E getTypeForItem(int position);

    public <T extends BaseAdapter2> T getHolderForPosition(int position) {
        return getHolderForType(getTypeForPosition(position));
    }

    /**
     * Unchecked cast to whatever type the caller expects; a type that was never registered yields
     * null.
     */
    @SuppressWarnings("unchecked")
    public <T extends BaseAdapter2> T getHolderForType(E type) {
        BaseAdapter2 holder = typeHolders.get(type);

        return (T) holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        int resolvedType = holder.getItemViewType();

        BaseAdapter2 adapter = getHolderForPosition(resolvedType);

        adapter.bindViewHolder(holder, position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int inputType) {
        int resolvedType = inputType;
        BaseAdapter2 adapter = getHolderForPosition(resolvedType);

        return adapter.createViewHolder(parent);
    }

    public void registerHolder(E type, BaseAdapter2 holder) {
        typeHolders.put(type, holder);
    }

    /**
     * Returns the ordinal, so reordering the enum's constants changes the view type numbers.
     */
    public int getItemViewType(int position) {
        return getTypeForItem(position).ordinal();
    }
}
