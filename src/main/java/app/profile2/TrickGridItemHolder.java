/*
 * Holds one reply grid cell: the image that TrickDetailsAdapter loads media into, and the
 * indicator view it shows or hides for each reply.
 */
package app.profile2;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obretia.ride_allinone.R;

public class TrickGridItemHolder extends RecyclerView.ViewHolder {
    final ImageView gridImage;
    final View videoIndicator;

    public TrickGridItemHolder(View itemView) {
        super(itemView);
        this.gridImage = (ImageView)itemView.findViewById(R.id.profileGrid);
        this.videoIndicator = itemView.findViewById(R.id.profileGridVideoInd);

    }
}
