package app.explore;

import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.ExploreVideo;
import com.obretia.ride_allinone.model.Photo;
import com.obretia.ride_allinone.view.WscRelativeLayout;

import actions.ExplorableAdapter;

/**
 * Forwards a double tap on the details container to the like action of the explorable.
 */
public final class DoubleTapListener implements WscRelativeLayout.DoubleClickCallback {

    public final Explorable explorable;
    public final ExplorableAdapter.Callbacks callback;
    public final ExploreDetailsHolder detailsHolder;
    public final Photo photo;
    public final boolean autoPlay;
    public final ExploreVideo video;

    /**
     * photo and video are stored as given; which one applies is decided in
     * DetailsAdapter.onDoubleTapLike.
     */
    public DoubleTapListener(Explorable explorable,
                      ExplorableAdapter.Callbacks callback,
                      ExploreDetailsHolder detailsHolder,
                      Photo photo,
                      ExploreVideo video,
                      boolean autoPlay) {
        this.explorable = explorable;
        this.callback = callback;
        this.detailsHolder = detailsHolder;
        this.photo = photo;
        this.video = video;
        this.autoPlay = autoPlay;
    }

    @Override
    public final void onDoubleClick() {
        DetailsAdapter.onDoubleTapLike(explorable, callback, detailsHolder, photo, video, autoPlay);
    }

}
