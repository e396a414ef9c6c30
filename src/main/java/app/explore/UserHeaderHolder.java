/*
 * Wraps the user header block of a details row. It finds the profile photo, name, time, view-count
 * container and count, followed icon and animation icon once, at construction. Only profilePhoto
 * is public; the other fields are visible within the package.
 */
package app.explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obretia.ride_allinone.R;

public class UserHeaderHolder extends RecyclerView.ViewHolder {
    public final ImageView profilePhoto;
    final TextView name;
    final TextView time;
    final View viewCountContainer;
    final TextView viewsCount;
    final ImageView followedIcon;
    final ImageView animIcon;

    public UserHeaderHolder(View itemView) {
        super(itemView);
        viewCountContainer = itemView.findViewById(R.id.viewCountContainer);
        profilePhoto = (ImageView) itemView.findViewById(R.id.userProfilePhoto);
        name = (TextView) itemView.findViewById(R.id.name1);
        time = (TextView) itemView.findViewById(R.id.timeText);
        // The count text is looked up inside viewCountContainer, so that container must be present
        // in the layout or this line throws NullPointerException.
        viewsCount = (TextView) viewCountContainer.findViewById(R.id.viewsCountText);
        followedIcon = (ImageView) itemView.findViewById(R.id.userHeaderFollowedIv);
        animIcon = (ImageView) itemView.findViewById(R.id.animIv);
    }
}
