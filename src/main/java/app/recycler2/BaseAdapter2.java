package app.recycler2;

import android.view.ViewGroup;

/**
 * Creates and binds the holders of one view type for the HostContext adapter it is registered in.
 */
public abstract class BaseAdapter2<VH extends BaseHolder> {
    protected final HostContext host;

    public BaseAdapter2(HostContext host) {
        this.host = host;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH holder, int position);

    public VH createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    public void bindViewHolder(BaseHolder holder, int position) {
        onBindViewHolder((VH) holder, position);
    }
}
