/*
 * Declares what a screen that shows explorable items must provide: its content, header and footer
 * views, fragment swapping, the ids and changed items it holds, removal by id, mode switching and
 * state restore.
 */
package app.progress;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.model.ChangedExplorable;
import com.obretia.ride_allinone.model.Explorable;

import java.util.Collection;

public interface ExplorerView {
    View getContentView();

    void swapFragments(Fragment from, Fragment to);

    Collection<Long> getIds();

    void setMode(int mode);

    Collection<ChangedExplorable> getChangedItems();

    View getHeaderView();

    void removeById(long id);

    void restoreState(Bundle state);

    void showExplorable(Explorable explorable, boolean canEdit);

    View getFooterView();


}
