/*
 * Supplies a placeholder row built from the explore action bar layout. The row carries no data and
 * is bound invisible, so it takes up the bar's space in the list without drawing anything there.
 */
package app.explore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obretia.ride_allinone.R;

import app.recycler2.BaseHolder;
import app.recycler2.HostContext;

import app.recycler2.BaseAdapter2;

public class ExploreActionBarAdapter extends BaseAdapter2<BaseHolder> {

    public ExploreActionBarAdapter(HostContext host) {
        super(host);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent) {
        return new BaseHolder<>(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_action_bar, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // INVISIBLE rather than GONE keeps the row's measured size, so the space stays taken.
        holder.itemView.setVisibility(View.INVISIBLE);
    }

}
