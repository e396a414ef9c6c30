/*
 * Holds the image view and video-indicator view of one profile grid tile so binding code reaches
 * them without repeated lookups.
 */
package app.profile2;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class GridItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final View videoIndicator;

    public GridItemViewHolder(View itemView, ImageView thumb, View indicator) {
        super(itemView);
        thumbnail = thumb;
        videoIndicator = indicator;
    }
}
