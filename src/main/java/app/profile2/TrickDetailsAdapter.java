/*
 * Drives a RecyclerView showing one full-width header with a user's trick statistics, followed by
 * a grid of reply media. Position 0 is always the header, and each later position p shows
 * replies.get(p - 1). restoreState swaps in progress, last-modified time and replies from a Bundle
 * and then redraws. Header clicks open the trick page and cell clicks open a reply's comments,
 * each logging an analytics event labelled with progressId.
 */
package app.profile2;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.prefs.AppUtils;
import app.prefs.DebouncedClickListener;
import app.prefs.PictureUtils;
import app.trick.DifficultyLevel;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.Explorable;

import java.util.Collection;
import java.util.List;

public class TrickDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor keeps the caller's list itself, and setReplies clears and refills that same
     * instance, so the list must be mutable.
     */
    private final List<Explorable> replies;
    private final Fragment fragment;
    private final String userName;
    private final long userId;
    private long progressId;
    /**
     * Set only by restoreState. Before that, progress is 0 and lastModified is null, so the header
     * shows "-" as the learned date.
     */
    private int progress;
    private int screenWidth;
    private String lastModified;




    public TrickDetailsAdapter(List<Explorable> replies, Fragment fragment, long userId, String userName, DifficultyLevel level, long progressId) {
        this.replies = replies;
        this.fragment = fragment;
        this.userName = userName;
        this.userId = userId;
        this.progressId = progressId;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot holds the header: 5 replies give 6 items, and an empty list still shows
        // the header.
        return replies.size() + 1;
    }

    /**
     * A null collection leaves the list empty. Each element is cast to Explorable, so a Parcelable
     * of another type throws ClassCastException.
     */
    private void setReplies(Collection<Parcelable> replies) {
        this.replies.clear();

        if(replies == null) {
            return;
        }

        for(Parcelable reply : replies) {
            this.replies.add((Explorable)reply);
        }
    }

    /**
     * Requires a non-null bundle. Missing keys read as 0 or null, and a null REPLIES list becomes
     * an empty one. notifyDataSetChanged is needed because the data changed without per-item
     * notifications.
     */
    public void restoreState(Bundle savedState) {
        this.progress = savedState.getInt("PROGRESS");
        this.lastModified = savedState.getString("LAST_MODIFIED");
        boolean hasProof = savedState.getBoolean("HAS_PROOF");
        boolean hasReview = savedState.getBoolean("HAS_REVIEW");
        boolean wasShared = savedState.getBoolean("WAS_SHARED");
        this.setReplies(savedState.getParcelableArrayList("REPLIES"));
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        switch (this.getItemViewType(position)) {
            case 0: {
                // Full span stretches the header across all grid columns instead of a single cell.
                StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(holder.itemView.getLayoutParams());
                layoutParams.setFullSpan(true);
                holder.itemView.setLayoutParams(layoutParams);
                TrickDetailsHeaderHolder detailsHolder = (TrickDetailsHeaderHolder)holder;
                ImageSpan imageSpan = new ImageSpan(fragment.getActivity(), R.drawable.title_arrow);
                // The arrow image replaces the last of the two trailing spaces
                SpannableString word = new SpannableString(userName + "  ");
                // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. For userName "Ann" the text has
                // length 5 and the span covers index 4 only.
                word.setSpan(imageSpan, word.length() - 1, word.length(), 33);
                detailsHolder.headerName.setText(word);
                // The name and the show-trick button get identical actions under the Global
                // analytics label.
                detailsHolder.headerName.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onClicked(View v) {
                        String id = Long.toString(TrickDetailsAdapter.this.progressId);
                        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress : Tricks : Details : Global", id);
                        Navigator.openTrickPage(TrickDetailsAdapter.this.fragment.getActivity(), TrickDetailsAdapter.this.userName, TrickDetailsAdapter.this.userId, TrickDetailsAdapter.this.fragment, null);
                    }
                });
                detailsHolder.timeSpentName.setText(R.string.timeSpent);
                detailsHolder.timeSpentData.setText(R.string.soon);
                // Progress 100 shows the relative time of lastModified, or an empty string if it
                // is null. Any other value, such as 40, shows "-".
                detailsHolder.learnedData.setText(this.progress == 100 ? (this.lastModified == null ? "" : AppUtils.formatRelativeTimeLong(this.lastModified, detailsHolder.itemView.getContext())) : "-");
                detailsHolder.difficultyIcon.setImageResource(R.drawable.profile_trick_details_level);
                detailsHolder.difficultyName.setText(R.string.difficulty);
                detailsHolder.difficultyData.setText(R.string.soon);
                detailsHolder.repliesIcon.setImageResource(R.drawable.profile_trick_details_replies);
                detailsHolder.repliesName.setText(R.string.replies);
                // Counts replies only, not the header row.
                detailsHolder.repliesData.setText(Integer.toString(this.replies.size()));
                detailsHolder.showTrickButton.setOnClickListener(new DebouncedClickListener(){
                    @Override
                    public void onClicked(View v) {
                        String id = Long.toString(TrickDetailsAdapter.this.progressId);
                        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress : Tricks : Details : Global", id);
                        Navigator.openTrickPage(TrickDetailsAdapter.this.fragment.getActivity(), TrickDetailsAdapter.this.userName, TrickDetailsAdapter.this.userId, TrickDetailsAdapter.this.fragment, null);
                    }
                });
                break;
            }
            case 1: {
                // Skips the header: position 3 reads replies.get(2).
                final Explorable explorable = (this.replies.get(position - 1));
                // Makes square cells of half the screen width, e.g. 540 by 540 on a 1080-pixel
                // screen. This relies on screenWidth having been set when this holder type was
                // created.
                holder.itemView.getLayoutParams().width = this.screenWidth / 2;
                holder.itemView.getLayoutParams().height = this.screenWidth / 2;
                PictureUtils.loadPictureWithSize(explorable.getTimestamp(), this.fragment, PictureUtils.PictureSize.MEDIUM, ((TrickGridItemHolder)holder).gridImage, R.drawable.empty, false);
                holder.itemView.setOnClickListener(new DebouncedClickListener(){

                    @Override
                    public void onClicked(View v) {
                        String id = Long.toString(TrickDetailsAdapter.this.progressId);
                        // Grid clicks log under the Media label, which separates them from header
                        // clicks.
                        Analytics.trackEvent(AnalyticsCategory.PROFILE, "Progress : Tricks : Details : Media", id);
                        FragmentActivity activity = TrickDetailsAdapter.this.fragment.getActivity();
                        Navigator.openExplorableComments(activity, explorable, explorable.getOwner(), TrickDetailsAdapter.this.fragment);
                    }
                });
                ((TrickGridItemHolder)holder).videoIndicator.setVisibility(explorable.isStaffPick() ? 8 : 0);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0: {
                return new TrickDetailsHeaderHolder(mInflater.inflate(R.layout.profile_trick_details_header, parent, false));
            }
            case 1: {
                // Creation of a grid holder always precedes its binding, so screenWidth is ready
                // for the sizing in onBindViewHolder.
                this.screenWidth = AppUtils.getScreenSize(parent.getContext()).width;
                return new TrickGridItemHolder(mInflater.inflate(R.layout.profile_grid_item, parent, false));
            }
        }
        return null;
    }
}
