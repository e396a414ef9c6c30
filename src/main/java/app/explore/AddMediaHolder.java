/*
 * Holds the avatar view of the add-media row, looked up once by id so each bind can reuse it.
 */
package app.explore;

import android.view.View;
import android.widget.ImageView;

import com.obretia.ride_allinone.R;

import app.recycler2.BaseHolder;

public class AddMediaHolder extends BaseHolder {

    public final ImageView avatar;

    public AddMediaHolder(View itemView) {
        super(itemView);
        avatar = itemView.findViewById(R.id.feedAddPostAvatar);
    }
}
