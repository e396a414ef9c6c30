/*
 * Holds the views of the trick details header row: a title, four statistic items and a show-trick
 * button. Each statistic item reuses the same inner layout, so its name, data and icon children
 * share ids. They are found by searching within that item rather than the whole row. The adapter
 * writes text, icons and click listeners into the stored fields; this holder sets none itself.
 */
package app.profile2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obretia.ride_allinone.R;

public class TrickDetailsHeaderHolder extends RecyclerView.ViewHolder {
    /**
     * Receives the user name with a trailing arrow image span from TrickDetailsAdapter.
     */
    final TextView headerName;
    final View learnedItem;
    final View timeSpentItem;
    final View difficultyItem;
    final View repliesItem;
    final TextView learnedData;
    final TextView timeSpentData;
    final TextView difficultyData;
    final TextView repliesData;
    final TextView timeSpentName;
    final TextView difficultyName;
    final TextView repliesName;
    final ImageView difficultyIcon;
    final ImageView repliesIcon;
    final TextView showTrickButton;

    /**
     * Each item container must exist in itemView, because the inner lookups call findViewById on
     * it and would otherwise throw a NullPointerException.
     */
    public TrickDetailsHeaderHolder(View itemView) {
        super(itemView);
        this.headerName = (TextView)itemView.findViewById(R.id.profileTrickDetailsHeaderName);
        this.learnedItem = itemView.findViewById(R.id.profileTrickDetailsHeaderLearned);
        this.timeSpentItem = itemView.findViewById(R.id.profileTrickDetailsHeaderTimeSpent);
        this.difficultyItem = itemView.findViewById(R.id.profileTrickDetailsHeaderDifficulty);
        this.repliesItem = itemView.findViewById(R.id.profileTrickDetailsHeaderReplies);
        // Searching each item separately lets one id such as profileTrickDetailsHeaderItemName
        // resolve to four different TextViews. Searching itemView would return the same first
        // match each time.
        TextView learnedName = (TextView)this.learnedItem.findViewById(R.id.profileTrickDetailsHeaderItemName);
        this.timeSpentName = (TextView)this.timeSpentItem.findViewById(R.id.profileTrickDetailsHeaderItemName);
        this.difficultyName = (TextView)this.difficultyItem.findViewById(R.id.profileTrickDetailsHeaderItemName);
        this.repliesName = (TextView)this.repliesItem.findViewById(R.id.profileTrickDetailsHeaderItemName);
        this.learnedData = (TextView)this.learnedItem.findViewById(R.id.profileTrickDetailsHeaderItemData);
        this.timeSpentData = (TextView)this.timeSpentItem.findViewById(R.id.profileTrickDetailsHeaderItemData);
        this.difficultyData = (TextView)this.difficultyItem.findViewById(R.id.profileTrickDetailsHeaderItemData);
        this.repliesData = (TextView)this.repliesItem.findViewById(R.id.profileTrickDetailsHeaderItemData);
        ImageView learnedIcon = (ImageView)this.learnedItem.findViewById(R.id.profileTrickDetailsHeaderItemIcon);
        ImageView timeSpentIcon = (ImageView)this.timeSpentItem.findViewById(R.id.profileTrickDetailsHeaderItemIcon);
        this.difficultyIcon = (ImageView)this.difficultyItem.findViewById(R.id.profileTrickDetailsHeaderItemIcon);
        this.repliesIcon = (ImageView)this.repliesItem.findViewById(R.id.profileTrickDetailsHeaderItemIcon);
        View delimiter1 = itemView.findViewById(R.id.profileTrickDetailsHeaderDelimiter1);
        View delimiter2 = itemView.findViewById(R.id.profileTrickDetailsHeaderDelimiter2);
        View delimiter3 = itemView.findViewById(R.id.profileTrickDetailsHeaderDelimiter3);
        this.showTrickButton = (TextView)itemView.findViewById(R.id.profileTrickDetailsShowTrick);
    }
}
