/*
 * Declares the list view and the abstract setter for the sport list state, which a subclass stores
 * in mSportViewModel and uses to fill the ListView.
 */
package app.databinding;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.obretia.ride_allinone.controller.fragments.find.FindSportFragment;

/**
 * Base class for the sport list screen, driven by FindSportFragment.SportListState.
 */
public abstract class SportListBinding extends ViewDataBinding {
    @NonNull
    public final ListView listView;
    /**
     * Stays null until setSportViewModel is called; the implementation reads its items and item
     * binding.
     */
    protected FindSportFragment.SportListState mSportViewModel;

    protected SportListBinding(final Object _internalComponentRoot, final View _root, final int _localFieldCount
, final ListView listView) {
        super(_internalComponentRoot, _root, _localFieldCount);
        this.listView = listView;
    }
    public abstract void setSportViewModel(@Nullable FindSportFragment.SportListState SportViewModel);
}
