/*
 * Shows one photo or video with its likes strip and comment thread, and lets the user post,
 * delete, copy and follow comments. If the fragment's arguments carry the media, the header is
 * built at once; otherwise onResume requests it, and showResult builds the header, creates the
 * adapter and hands the recent comments to a ListDataController, which loads further pages through
 * loadPage. Every network call goes through the dialog manager under a string tag ("GET_COMMENTS",
 * "POST_COMMENT", "DELETE_COMMENT", "DELETE_FROM_EXPLORE", or the media type name), and showResult
 * dispatches on that tag. A send bar floats over the list and is repositioned from scroll and
 * layout callbacks so it follows the header's bottom edge or docks at the screen bottom.
 */
package addmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.service.LikeService;
import com.obretia.ride_allinone.model.ChangedExplorable;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.User;
import com.obretia.ride_allinone.view.ScrollListenerList;
import com.obretia.ride_allinone.view.UrlSpanNoUnderline;

import app.explore.DetailsAdapter;
import app.explore.ExploreDetailsHolder;
import app.progress.ExplorerView;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ExplorableQueue;
import app.prefs.ImageLoader;
import app.prefs.ListDataController;
import app.prefs.PictureUtils;
import com.obretia.ride_allinone.controller.BaseActivity;
import app.fonts.FontManager;
import actions.ExplorableAdapter;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import addmedia.LikeTracker;
import app.explore.ShareAction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends BaseFragment implements ExplorableAdapter.Callbacks, CommentProvider, ListDataController.DataSource<Comment> {
    /**
     * The media shown. It comes from the arguments, from saved state, or from the PHOTO/VIDEO
     * response, and it can be replaced in onDataChanged.
     */
    private Explorable media;
    private VideoView videoView;
    private boolean isPhoto;
    private View detailsHeader;
    /**
     * Holds the comment records and paging state. Until the first response creates it, getComments
     * returns an empty list.
     */
    private ListDataController<Comment> commentsList;
    private long mediaId;
    /**
     * Set only when the PHOTO/VIDEO response has been parsed. onResume reads it to choose between
     * requesting the media again and just rebuilding the list.
     */
    private boolean commentsLoaded;
    private CommentAdapter adapter;
    /**
     * The id of the last comment clicked. A 204 reply to DELETE_COMMENT uses it to find the record
     * to remove, then resets it to 0. It is also saved across recreation.
     */
    private long deletedCommentId;
    /**
     * The measured height of the send bar. The scroll callback subtracts it from the root height
     * to find the docked position.
     */
    private int scrollOffset;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * The bundle from onActivityCreated. It is consumed once by the first applyComments and then
     * set to null.
     */
    private Bundle savedState;

    /**
     * Builds one row per comment. The host supplies the list and the owner supplies context and
     * dialogs; the constructor casts h.getFragment() to CommentsFragment, so the host must return
     * this fragment.
     */
    private static class CommentAdapter extends BaseAdapter {
        final CommentProvider host;
        final CommentsFragment owner;

        public CommentAdapter(CommentProvider h) {
            owner = (CommentsFragment) h.getFragment();
            host = h;
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView can be attached before any comments
            // exist.
            return host.getComments() == null ? 0 : host.getComments().size();
        }

        @Override
        public Object getItem(int i) {
            return host.getComments() == null ? null : host.getComments().get(i);
        }

        @Override
        public long getItemId(int i) {
            // The comment's own id is the row id. Position 0 in the adapter is the first comment,
            // because header and footer rows are added by the ListView itself.
            return host.getComments() == null ? 0 : host.getComments().get(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled rows keep the listeners of the comment they last showed. Every listener and
            // text below is therefore set again on each bind, not only when the row is inflated.
            final Comment comment = host.getComments().get(i);

            if (view == null) {
                view = LayoutInflater.from(owner.getActivity()).inflate(R.layout.comment_item, viewGroup, false);
            }
            view.setOnClickListener(v -> onCommentClicked(comment, v));
            ImageView image = view.findViewById(R.id.userProfilePhoto);
            image.setVisibility(View.VISIBLE);
            final DebouncedClickListener profileClickListener = new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Comment : View profile", Long.toString(comment.user.id));
                    Navigator.openProfile(owner.getActivity(), comment.user, owner);
                }
            };
            image.setOnClickListener(profileClickListener);
            PictureUtils.loadPicture(comment.user.pictureUrl, owner, image);
            TextView commentMessage = view.findViewById(R.id.textMessage);
            // A removed comment shows the "deleted" string instead of its text. The text is set as
            // spannable so linkify can attach link spans to it afterwards.
            commentMessage.setText(comment.isRemoved() ? owner.getString(R.string.commentDeleted) : comment.comment, TextView.BufferType.SPANNABLE);
            commentMessage.setOnLongClickListener(v -> onCommentLongClicked(comment, v));
            commentMessage.setOnClickListener(v -> onCommentClicked(comment, v));
            UrlSpanNoUnderline.linkify(commentMessage, FontManager.getRegularFont());
            TextView userName = view.findViewById(R.id.nameCommented);
            userName.setVisibility(View.VISIBLE);
            userName.setText(comment.user.getDisplayName());
            userName.setOnClickListener(profileClickListener);

            TextView timeText = view.findViewById(R.id.timeText);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(AppUtils.formatRelativeTimeWithSymbol(comment.submitDate, owner.getActivity()));

            return view;
        }

        /**
         * Remembers the clicked comment's id in the owner, so a later DELETE_COMMENT reply can
         * locate it. The media kind passed on is chosen from isStaffPick.
         */
        private void onCommentClicked(Comment comment, View view) {
            owner.deletedCommentId = comment.id;
            LikeTracker.MediaKind mediaType = owner.media.isStaffPick() ? LikeTracker.MediaKind.PHOTOS : LikeTracker.MediaKind.VIDEOS;
            LikeTracker.track(comment, owner.getSettings(), mediaType, owner.media.getMediaId(), owner.getDialogManager(), owner.media.getOwner().id);
        }

        /**
         * Returning true consumes the long press, so the click listener on the same text view does
         * not also fire.
         */
        private static boolean onCommentLongClicked(Comment comment, View view) {
            AppUtils.copyToClipboard(comment.comment);
            return true;
        }

    }

    /**
     * Sends the request only when the tag is "DELETE_FROM_EXPLORE". The 204 reply is handled in
     * showResult, which notifies the activity and closes the screen.
     */
    private void deleteFromExplore(String httpCommand, String tag) {
        if ("DELETE_FROM_EXPLORE".equals(tag)) {
            getDialogManager().requestDelete(tag, httpCommand);
        }
    }

    /**
     * Does nothing for empty text or while a GET_COMMENTS request is running (see isLoading). It
     * posts to base/user_content/{photos|videos}/{mediaId}/comment with a JSON body holding
     * "comment". The analytics label is mediaId/length; for example, media 42 with an 11-character
     * comment gives "42/11".
     */
    private void sendComment(String commentText) {
        if (!isLoading() && commentText.length() > 0) {
            getDialogManager().cancel();
            String command = ApiUrls.baseUriBuilder().appendPath("user_content").appendPath(isPhoto ? "photos" : "videos").appendPath(Long.toString(mediaId)).appendPath("comment").toString();
            JSONObject json = new JsonObjectWrapper();
            try {
                json.put("comment", commentText);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Send comment", String.valueOf(mediaId) + "/" + commentText.length());
            getDialogManager().requestPost("POST_COMMENT", command, json.toString());
        }
    }

    /**
     * Either argument may be null and is then taken from the fragment's current view. Header and
     * footer are added only once per view, since detailsHeader is reset to null in onDestroyView.
     */
    private void setupCommentList(ListView commentsListView, View view) {
        if (commentsListView == null) {
            commentsListView = getCommentsListView();
        }
        if (detailsHeader == null) {
            // There is no header yet but the list already has an adapter, so the header cannot be
            // added in the usual order; the screen is closed instead.
            if (commentsListView.getAdapter() != null) {
                getActivity().onBackPressed();
                return;
            }
            commentsListView.addHeaderView(detailsHeader = LayoutInflater.from(getActivity()).inflate(R.layout.details, commentsListView, false));
            View commentsFooter = LayoutInflater.from(getActivity()).inflate(R.layout.send_comment_container, commentsListView, false);
            // INVISIBLE still takes up layout space. The list therefore ends with a gap as tall as
            // the send bar, so the last comment can scroll clear of the floating bar.
            commentsFooter.setVisibility(View.INVISIBLE);
            commentsListView.addFooterView(commentsFooter);
        }
        refreshLikes();
        int width = AppUtils.getScreenSize(getActivity()).width;
        // Binds the media into the header. The video view found there is kept so onPause can pause
        // or stop playback.
        final ExploreDetailsHolder holder = ExploreDetailsHolder.from(detailsHeader, null);
        DetailsAdapter.bindItem(media, holder, this, false, width, null, true, null, false, false, AppPrefs.getAppLanguage(getActivity()));
        videoView = holder.media.videoView;

        if (view == null) {
            view = getView();
        }
        // No view exists yet (for example, called from a response before onCreateView), so the
        // send bar cannot be wired.
        if (view == null) {
            return;
        }
        final View sendCommentGroupStick = view.findViewById(R.id.sendCommentGroupStick);
        EditText editText = sendCommentGroupStick.findViewById(R.id.commentEt);
        editText.setOnFocusChangeListener((v1, hasFocus) -> onCommentFocusChanged(editText, v1, hasFocus));
        ScrollListenerList scrollableList = (ScrollListenerList) commentsListView;
        // Measures the bar once, on its first layout, and removes the listener straight away.
        // Until then scrollOffset stays 0 and the bar docks at the very bottom edge.
        final ViewTreeObserver observer = sendCommentGroupStick.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    AppUtils.removeLayoutListener(sendCommentGroupStick, this);
                    scrollOffset = sendCommentGroupStick.getHeight();
                }
            });
        }
        ScrollListenerList.ScrollCallbacks callbacks = new ScrollListenerList.ScrollCallbacks() {
            boolean scrolledUp = false;
            int lastMove = 0;

            @SuppressLint("NewApi")
            @Override
            public void onScrolled(int offset) {
                if (detailsHeader != null) {
                    // The root's height now: it shrinks when the host's bars settle after the first layout.
                    int viewHeight = ((View) sendCommentGroupStick.getParent()).getHeight();
                    int move = detailsHeader.getBottom();
                    // A smaller header bottom than last time means the header moved up the screen,
                    // which sets scrolledUp; a larger one clears it; an equal one keeps the
                    // previous value.
                    if (lastMove > move) {
                        scrolledUp = true;
                    } else if (lastMove < move) {
                        scrolledUp = false;
                    }
                    if (detailsHeader.isShown()) {
                        sendCommentGroupStick.setTranslationY(Math.max(move, viewHeight - scrollOffset));
                    } else if (!scrolledUp) {
                        // The header is off screen while scrolling down, so the bar stays docked
                        // at the bottom edge (viewHeight - scrollOffset).
                        sendCommentGroupStick.setTranslationY(Math.max(move, viewHeight - scrollOffset));
                    }
                    // A header bottom of 0 means the header sits at or above the top edge, so the
                    // bar is forced to the docked position whatever branch ran above.
                    if (move == 0) {
                        sendCommentGroupStick.setTranslationY(viewHeight - scrollOffset);
                    }
                    lastMove = move;
                }
            }

            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {

            }
        };
        scrollableList.setCallbacks(callbacks);
        // Kept in a field so onDestroyView can unregister it. It replays the current scroll after
        // every layout, which keeps the bar placed when content changes without scrolling. A
        // second setup replaces the first one's.
        AppUtils.removeLayoutListener(scrollableList, layoutListener);
        layoutListener = () -> dispatchScroll(callbacks, scrollableList);
        scrollableList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * The first call after recreation rebuilds the controller from the saved bundle instead of the
     * fresh comments, unless the bundle has no saved records. The stale child views are removed
     * first. Later calls, and a fresh start, create a new controller from the given comments.
     */
    private void applyComments(List<Comment> comments) {
        if (savedState != null) {
            ListView list = getCommentsListView();
            list.removeViews(0, list.getChildCount());
            if (ListDataController.lacksSavedRecords(savedState)) {
                createCommentsAdapter(comments);
            } else {
                ExplorerView activity = (ExplorerView) getActivity();
                commentsList = new ListDataController<>(savedState, this, new CommentsStore(), getActivity(), activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
                // Saved records are pushed to the adapter only when there is at least one; with
                // none, the rows are left as the controller sets them.
                if (commentsList.getRecords() != null && commentsList.getRecords().size() > 0) {
                    setData(commentsList.getRecords());
                }
            }
            savedState = null;
        } else {
            createCommentsAdapter(comments);
        }
    }

    /**
     * Returns null without an activity. The question names a photo when isStaffPick is true and a
     * video otherwise.
     */
    public static AlertDialogFragment createDeleteDialog(boolean isStaffPick, FragmentActivity activity) {
        return activity == null ? null : AlertDialogFragment.show(activity, activity.getString(R.string.yes), activity.getString(R.string.no), activity.getString(R.string.areYouSureToDelete, activity.getString(isStaffPick ? R.string.photoSmall : R.string.videoSmall)));
    }


    /**
     * "ID" is passed as both paging keys. The ListDataController uses this fragment as its
     * DataSource, so it calls loadPage, setData and getTargets back on it.
     */
    private void createCommentsAdapter(List<Comment> comments) {
        ExplorerView explorerView = (ExplorerView) getActivity();
        commentsList = new ListDataController<>(this, comments, getString(R.string.noData), "ID", "ID", getActivity(), new CommentsStore(), false, false, explorerView.getContentView(), explorerView.getFooterView(), explorerView.getHeaderView());
    }

    /**
     * Binds the owner's picture, name and time into the given root view. The name is "First Last",
     * or only the first name when the last name is null or empty; if the first name is null the
     * text is left as it was.
     */
    private void bindMediaHeader(View view) {

        final DebouncedClickListener profileClickListener = new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                Navigator.openProfile(getActivity(), media.getOwner(), CommentsFragment.this);
            }
        };
        ImageView owner = view.findViewById(R.id.userProfilePhoto);
        PictureUtils.loadPicture(media.getOwner().pictureUrl, this, owner);
        if (owner != null) {
            owner.setOnClickListener(profileClickListener);
        }
        TextView ownerText = view.findViewById(R.id.name1);
        if (ownerText != null) {
            if (media.getOwner().getFirstName() != null) {
                ownerText.setText(media.getOwner().getFirstName());
                if (!"".equals(media.getOwner().getLastName()) && media.getOwner().getLastName() != null) {
                    ownerText.append(" ");
                    ownerText.append(media.getOwner().getLastName());
                }
            }
            ownerText.setOnClickListener(profileClickListener);
        }
        TextView timeText = view.findViewById(R.id.timeText);
        if (timeText != null) {
            timeText.setText(AppUtils.formatRelativeTimeLong(media.getPosterUrl(), getActivity()));
        }
    }

    private void clearCommentState() {
    }

    /**
     * Rebuilds the likes strip from scratch: at most 9 avatars, then a "more" tile only when there
     * are more than 9 likes. With 12 likes you get 9 avatars and the tile; with exactly 9 you get
     * 9 avatars and no tile; a null list gives none.
     */
    private void refreshLikes() {
        ViewGroup likesListView = detailsHeader.findViewById(R.id.likesListView);
        final View likesLayout = detailsHeader.findViewById(R.id.likes_layout);
        likesListView.removeAllViews();
        int count = media.getLikes() != null ? media.getLikes().size() < 9 ? media.getLikes().size() : 9 : 0;
        for (int i = 0; i < count; i++) {
            final User liker = media.getLikes().get(i);
            ImageView imageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.like_item, likesListView, false);
            imageView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Show profile", Long.toString(liker.id));
                    Navigator.openProfile(getActivity(), liker, CommentsFragment.this);
                }
            });
            likesListView.addView(imageView);
            PictureUtils.loadPicture(liker.pictureUrl, this, imageView);
            // Only the first avatar gets a layout listener, which widens it by the width of the
            // likes label (see onLikesLayoutChanged). Every rebuild adds another listener to
            // likesLayout, and lays the label out again so that it runs for the new avatar.
            if (i == 0 && likesLayout != null) {
                final ImageView lastLikeImg = imageView;
                likesLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLikesLayoutChanged(likesLayout, lastLikeImg, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom));
                likesLayout.requestLayout();
            }
        }
        if (media.getLikes() != null && media.getLikes().size() > 9) {
            ImageView moreLikes = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.like_item, likesListView, false);
            // The tile is widened, and padded on its right, by 8dp converted to pixels. At density
            // 2 that is 16px, so with a userPicHeight of 80px the tile is 96px wide.
            float scale = getResources().getDisplayMetrics().density;
            moreLikes.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onClicked(View view) {
                    Analytics.trackEvent(AnalyticsCategory.FEED, "View likes", Long.toString(media.getMediaId()));
                    Navigator.openUserListFor(getSettings(), UserListFragment.ListMode.LIKES, media, CommentsFragment.this);
                }
            });
            moreLikes.setImageResource(R.drawable.likes_more);
            ViewGroup.LayoutParams params = moreLikes.getLayoutParams();
            int dimens = getActivity().getResources().getDimensionPixelSize(R.dimen.userPicHeight);
            params.width = dimens + (int) (8f * scale);
            moreLikes.setPadding(0, 0, (int) (8f * scale), 0);
            likesListView.addView(moreLikes);
        }

        // Visibility is decided by the like count.
        detailsHeader.findViewById(R.id.beTheFirstToLikeIt).setVisibility(media.getLikesCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Needs a live fragment view; before onCreateView or after it is destroyed, getView() is null.
     */
    private ListView getCommentsListView() {
        return (ListView) getView().findViewById(R.id.commentsListView);
    }

    /**
     * HIDE_NOT_ALWAYS hides the keyboard only if the user did not open it explicitly.
     */
    private void hideKeyboard() {
        View view = getView();
        if (view != null) {
            EditText editText = (EditText) view.findViewById(R.id.sendCommentGroupStick).findViewById(R.id.commentEt);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Types a space and then deletes it at the cursor, so the text ends up unchanged while the
     * field still receives two key events.
     */
    private static void sendSpaceAndDelete(EditText edittext) {
        edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        edittext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Only gaining focus schedules the key events, 200ms later, on the field's own message queue.
     */
    private static void onCommentFocusChanged(final EditText editText, View v, boolean hasFocus) {
        if (hasFocus) {
            editText.postDelayed(() -> sendSpaceAndDelete(editText), 200);
        }
    }


    /**
     * Feeds the list's current scrollY to the same callback the list calls on scroll, so the bar
     * is placed again after a layout with no scroll.
     */
    private static void dispatchScroll(ScrollListenerList.ScrollCallbacks callbacks, ScrollListenerList scrollableList) {
        callbacks.onScrolled(scrollableList.getScrollY());
    }

    /**
     * Widens the first avatar by the label's measured width and pads its left by the same amount,
     * so the picture stays at normal size to the right of the label. With a 120px label and an
     * 80px userPicHeight, the avatar is 200px wide with 120px of left padding.
     */
    private void onLikesLayoutChanged(View likesLayout, ImageView lastLikeImg, View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int width = likesLayout.getMeasuredWidth();
        ViewGroup.LayoutParams params = lastLikeImg.getLayoutParams();
        params.width = getActivity().getResources().getDimensionPixelSize(R.dimen.userPicHeight) + width;
        lastLikeImg.setPadding(width, 0, 0, 0);
    }

    @Override
    public void loadImage(ImageView image, String path, int imageId, int width, boolean animate, int height) {
        // A height of 0 makes the image square at the given width. The placeholder resource is set
        // first and stays shown when the path is null or empty.
        image.getLayoutParams().height = height == 0 ? width : height;
        image.getLayoutParams().width = width;
        image.setImageResource(imageId);
        if (path == null || "".equals(path)) {
            return;
        }
        ImageLoader.load(this, path, image, imageId, animate);
    }

    @Override
    public void onDetailsRequested(Explorable selectedMedia) {
        // Stores the chosen media as the activity result under the "CommentsFragment" key before
        // asking the activity to show it.
        getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("CommentsFragment", selectedMedia));
        FragmentActivity activity = getActivity();
        if (activity instanceof ExplorerView) {
            ((ExplorerView) activity).showExplorable(selectedMedia, false);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @SuppressLint("NewApi")
    private void handleCommentsResponse(String tag, String result) {
        ListDataController.PageResult<Comment> pageResult = new ListDataController.PageResult<>();
        if (!"POST_COMMENT".equals(tag) && !"DELETE_COMMENT".equals(tag)) {
            try {
                JsonObjectWrapper wrapper = new JsonObjectWrapper(result);
                // A missing or empty "next" marks the end of the pages, so no further page is
                // requested.
                String next = wrapper.getTextOr("next", "");

                pageResult.forwardKey = next;
                pageResult.backwardKey = "ID";
                pageResult.endReached = "".equals(next);

                JsonArrayWrapper moreResults = wrapper.optJSONArray("results");
                int length = moreResults == null ? 0 : moreResults.length();
                List<Comment> resultList = new ArrayList<>(length);
                for (int i = 0; i < length; ++i) {
                    resultList.add(Comment.fromJson(moreResults.getJSONObject(i)));
                }
                pageResult.items = resultList;
            } catch (JSONException e) {
                Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
                commentsList.setError(getString(R.string.networkError));
                e.printStackTrace();
            }
            // The page is applied after the try block, so it runs even when parsing stopped
            // partway.
            commentsList.applyPage(pageResult);
        } else {
            View view = getView();
            if (view != null) {
                EditText editText = (EditText) view.findViewById(R.id.sendCommentGroupStick).findViewById(R.id.commentEt);
                editText.setText("");
            }
            // comment was posted
            if ("POST_COMMENT".equals(tag)) {
                Comment comment = Comment.fromJsonString(result);
                // Inserted at index 0 because pages are requested with order=desc, which keeps the
                // newest comment first.
                commentsList.getRecords().add(0, comment);
                media.clearLikes();
                AppPrefs.recordComment(getActivity());
            } else {
                media.toggleUserLiked();// comment was deleted
            }
            // The header's holder is read from its tag, which the bindItem call in
            // setupCommentList is expected to have set.
            final ExploreDetailsHolder holder = (ExploreDetailsHolder) detailsHeader.getTag();
            DetailsAdapter.bindCommentCount(holder, media, getActivity());
            adapter.notifyDataSetChanged();
            FragmentActivity activity = getActivity();
            if (activity instanceof ExplorerView) {
                ((ExplorerView) activity).showExplorable(media, false);
            }
            ListView listView = getCommentsListView();
            listView.invalidateViews();
            if ("POST_COMMENT".equals(tag)) {
                // Header row is position 0, so position 1 is the new comment. If child 1 is
                // missing, or its top is less than two row heights down (say y 150 with a height
                // of 100), the list scrolls to position 1 instead.
                listView.smoothScrollToPosition(2);
                View v = listView.getChildAt(1);
                if (v == null || v.getY() < v.getHeight() * 2) {
                    listView.smoothScrollToPosition(1);
                }
            }
        }
    }

    @Override
    public BaseActivity getSettings() {
        return (BaseActivity) getActivity();
    }

    @Override
    public boolean isAllowed(String tag) {
        // Of all the tags, only POST_COMMENT answers true here, and it is the one tag
        // isLoadingEnabled answers false for.
        return "POST_COMMENT".equals(tag);
    }

    @Override
    public void loadPage(String pageTag, boolean pause) {
        // Builds base/user_content/{photos|videos}/{mediaId}/comments. Once the controller exists,
        // timestamp paging parameters are added from its current records and the requested page
        // tag.
        Uri.Builder uriBuilder = ApiUrls.baseUriBuilder().appendPath("user_content").appendPath(isPhoto ? "photos" : "videos").appendPath(Long.toString(mediaId)).appendPath("comments");
        if (commentsList != null) {
            FeedFragment.appendTimestampParams(commentsList.getRecords(), pageTag, pause, uriBuilder);
        }
        String command = uriBuilder.appendQueryParameter("order", "desc").toString();
        // The GET_COMMENTS tag is what isLoading compares with the manager's handler id.
        getDialogManager().requestGet("GET_COMMENTS", command);
    }

    @Override
    public List<Comment> getComments() {
        return commentsList == null ? new ArrayList<>() : commentsList.getRecords();
    }

    @Override
    protected ScreenName createTracker() {
        return ScreenName.MEDIA_ITEM;
    }

    @Override
    public void onItemSelected(Explorable item) {
        // The label is mediaId followed by "/like" or "/unlike", taken from the item's state at
        // this point, such as "42/like". The strip is rebuilt before LikeService receives the
        // item.
        Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Like", Long.toString(item.getMediaId()) + '/' + (item.isUserLiked() ? "like" : "unlike"));
        refreshLikes();
        getActivity().startService(new Intent(getActivity(), LikeService.class).putExtra("EXPLORABLE", item));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        getCommentsListView().setAdapter(adapter);
    }

    @Override
    public void onItemAction(final String commentId, Explorable item) {
        // No dialog is shown without an activity. On "yes", the given commentId is passed to
        // deleteFromExplore as the request command under the DELETE_FROM_EXPLORE tag.
        AlertDialogFragment dialog = createDeleteDialog(item.isStaffPick(), getActivity());
        if (dialog != null) {
            dialog.setListener(new AlertListener() {
                @Override
                public void onPositive(Bundle args) {
                    deleteFromExplore(commentId, "DELETE_FROM_EXPLORE");
                }

                @Override
                public void onNegative(Bundle args) {

                }
            });
        }
    }

    @Override
    public boolean isLoading() {
        // True only while the dialog manager's current handler is the GET_COMMENTS request;
        // sendComment and the controller rely on this.
        return "GET_COMMENTS".equals(getDialogManager().getHandlerId());
    }

    @Override
    public void onDataChanged(Bundle bundle) {
        Explorable updated = (Explorable) bundle.getParcelable("EXPLORABLE");
        if (updated != null) {
            ((ExplorerView) getActivity()).showExplorable(updated, false);
            // The local media is replaced only when the media ids match, but the likes strip and
            // header are rebound either way.
            if (updated.getMediaId() == media.getMediaId()) {
                media = updated;
            }
            refreshLikes();
            int width = AppUtils.getScreenSize(getActivity()).width;
            DetailsAdapter.bindItem(media, (ExploreDetailsHolder) detailsHeader.getTag(), this, false, width, null, true, null, false, false, AppPrefs.getAppLanguage(getActivity()));
        }
    }

    @Override
    public void showResult(ResponseType responseType, String tag, String result) {
        if (responseType == ResponseType.ERROR) {
            showToast(result);
        } else if (responseType != ResponseType.STRING) {
            return;
        }
        if (result == null) {
            return;
        }
        JsonObjectWrapper resultJson;
        try {
            resultJson = new JsonObjectWrapper(result);
        } catch (JSONException ignore) {
            return;
        }
        try {
            int statusCode = resultJson.getInt("RESPONSE_STATUS");
            String response = resultJson.getText("RESPONSE_TEXT");
            if ("GET_COMMENTS".equals(tag)) {
                if (statusCode == 200) {
                    handleCommentsResponse(tag, response);
                } else {
                    showToast(getString(R.string.networkError));
                }
            } else if ("POST_COMMENT".equals(tag)) {
                // The field is cleared in handleCommentsResponse, so a refused comment stays in it.
                if (statusCode == 200 || statusCode == 201) {
                    Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
                    handleCommentsResponse(tag, response);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.networkError) + " " + statusCode, Toast.LENGTH_LONG).show();
                }
            } else {
                // The media request uses the type name as its tag, so valueOf(tag) below chooses
                // the matching parser.
                if (Explorable.ExplorableType.PHOTO.name().equals(tag) || Explorable.ExplorableType.VIDEO.name().equals(tag)) {
                    if (statusCode == 200) {
                        JsonObjectWrapper obj = new JsonObjectWrapper(response);
                        User user = new User(obj.getJSONObject("user"));
                        media = Explorable.ExplorableType.valueOf(tag).fromJson(obj, user, 0, "", AppUtils.getScreenSize(getActivity()), null);
                        commentsLoaded = true;
                        JsonArrayWrapper recentCommentsJson = obj.optJSONArray("recent_comments");
                        List<Comment> recentComments = new ArrayList<>();
                        if (recentCommentsJson != null) {
                            for (int i = 0; i < recentCommentsJson.length(); i++) {
                                // Adding each item at index 0 reverses the server order, so [a, b,
                                // c] becomes [c, b, a].
                                recentComments.add(0, Comment.fromJson(recentCommentsJson.getJSONObject(i)));
                            }
                        }
                        clearCommentState();
                        // The order matters: the media must be set before setupCommentList reads
                        // its likes, and the adapter must exist before applyComments, because
                        // setData and getTargets use it.
                        setupCommentList(null, null);
                        if (adapter == null) {
                            adapter = new CommentAdapter(this);
                        }
                        bindMediaHeader(getView());
                        applyComments(recentComments);
                    } else {
                        Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
                        getActivity().onBackPressed();
                    }
                } else if ("DELETE_FROM_EXPLORE".equals(tag)) {
                    // Only 204 counts as success. Any other status leaves the screen open without
                    // a message.
                    if (statusCode == 204) {
                        Activity activity = getActivity();
                        if (activity instanceof ExplorerView) {
                            ((ExplorerView) activity).showExplorable(media, true);
                        }
                        Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
                        if (activity != null) {
                            activity.onBackPressed();
                        }
                    }
                } else if ("DELETE_COMMENT".equals(tag)) {
                    if (statusCode == 204) {
                        Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Delete comment", AppPrefs.getUid(getActivity()) + "/" + deletedCommentId);
                        Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();

                        Comment removed = null;
                        for (Comment c : commentsList.getRecords()) {
                            if (deletedCommentId == c.id) {
                                removed = c;
                                break;
                            }
                        }
                        // If no loaded record has that id, the list and view are left as they are,
                        // but the id is still reset.
                        if (removed != null) {
                            commentsList.getRecords().remove(removed);
                            handleCommentsResponse(tag, response);
                        }
                        deletedCommentId = 0;
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.networkError) + " " + statusCode, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            // Any missing field or bad JSON in the reply shows a network error and closes the
            // screen.
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean isLoadingEnabled(String tag) {
        return !"POST_COMMENT".equals(tag);
    }

    @Override
    public void setData(List<Comment> data) {
        // Only notifies the adapter; the rows are read back through getComments from the
        // controller's records, not from data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEmpty() {

    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ListDataController.ListTargets getTargets() {
        // A new ListTargets is built on every call from the current list view and adapter.
        return new ListDataController.ListTargets(getCommentsListView(), adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Kept before super runs, for applyComments once the first comments arrive.
        savedState = savedInstanceState;
        super.onActivityCreated(savedInstanceState);
        // The media id is queued only on a fresh start, not when the fragment is recreated.
        if (savedInstanceState == null) {
            ExplorableQueue.getInstance().addId(isPhoto, mediaId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The media type and id are required arguments and are read on every creation. They drive
        // every URL this fragment builds, even when the media object itself is still null.
        isPhoto = getArguments().getBoolean("IS_PHOTO");
        mediaId = getArguments().getLong("ID");
        User postOwner = (User) getArguments().getParcelable("USER");
        // After recreation the saved media replaces the argument, so changes made since the screen
        // opened are kept.
        media = savedInstanceState == null ? (Explorable) getArguments().getParcelable("CommentsFragment") : (Explorable) savedInstanceState.getParcelable("EXPLORABLE");
        if (savedInstanceState != null) {
            deletedCommentId = savedInstanceState.getLong("DELETE_COMMENT");
        }
        // Media passed without an owner takes the USER argument as its owner, since the header and
        // dialogs read getOwner().
        if (media != null && media.getOwner() == null && postOwner != null) {
            media.setUser(postOwner);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.comments_layout, container, false);
        // Pushes the send bar far off screen until the first scroll callback positions it, so it
        // never shows at its raw layout position.
        view.findViewById(R.id.sendCommentGroupStick).setTranslationY(10000);
        view.findViewById(R.id.detailsBack).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.detailsShare).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View sharer) {
                Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Share", Long.toString(CommentsFragment.this.media.getMediaId()));
                ShareAction.SHARE.share((BaseActivity) getActivity(), media);
            }
        });
        ListView listView = view.findViewById(R.id.commentsListView);
        // Without media the header is not built here; the PHOTO/VIDEO response builds it later
        // through setupCommentList.
        if (media != null) {
            bindMediaHeader(view);
            setupCommentList(listView, view);
        }
        view.findViewById(R.id.moreButton).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View view) {
                DetailsAdapter.showMenu(media, CommentsFragment.this, false, true);
            }
        });
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onDestroyView() {
        ScrollListenerList scrollableList = (ScrollListenerList) getCommentsListView();
        // Clearing the callbacks stops scroll events from touching detailsHeader after it is reset
        // below.
        scrollableList.setCallbacks(null);
        // Unregisters the layout listener added in setupCommentList so it does not outlive the
        // view. The view has already left the window here, so the window's observer, which holds
        // the listener, is reached through the decor view.
        AppUtils.removeLayoutListener(getActivity().getWindow().getDecorView(), layoutListener);
        // A null header makes the next setupCommentList add header and footer again to the new
        // list view.
        detailsHeader = null;
        videoView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (commentsList != null) {
            // The controller is detached on pause and reattached with restore in onResume.
            commentsList.detach();
        }
        // Only non-staff-pick media get the playback check. A video that cannot pause is stopped
        // instead.
        if (videoView != null && media != null && !media.isStaffPick() && videoView.isPlaying()) {
            if (videoView.canPause()) {
                videoView.pause();
            } else {
                videoView.stopPlayback();
            }
        }
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        ExplorerView activity = (ExplorerView) getActivity();
        if (media != null && activity.getChangedItems() != null) {
            boolean ok = false;
            // Matches changed items by equal media id. The first match either closes the screen
            // (changed) or copies its data into the local media and rebinds.
            for (ChangedExplorable t : activity.getChangedItems()) {
                if (t.explorable.getMediaId() != media.getMediaId()) {
                    continue;
                }
                if (t.changed) {
                    ok = true;
                } else {
                    media.copyFrom(t.explorable);
                    setupCommentList(getCommentsListView(), getView());
                }
                break;
            }
            if (ok) {
                getActivity().onBackPressed();
                return;
            }
        }
        // Reattaches the controller to the current activity views before the adapter check below.
        if (commentsList != null) {
            commentsList.restore(this, getActivity(), activity.getContentView(), activity.getFooterView(), activity.getHeaderView());
        }
        // No adapter means this view has no rows yet. The media is requested with with_related=1
        // if it was never parsed; otherwise the list is rebuilt from the media already held.
        if (getCommentsListView().getAdapter() == null) {
            adapter = new CommentAdapter(this);
            if (!commentsLoaded) {
                Uri.Builder builder = ApiUrls.baseUriBuilder().appendPath("user_content").appendPath(isPhoto ? "photos" : "videos").appendPath(Long.toString(mediaId)).appendQueryParameter("with_related", "1");
                getDialogManager().requestGet(isPhoto ? Explorable.ExplorableType.PHOTO.name() : Explorable.ExplorableType.VIDEO.name(), builder.toString());
            } else {
                clearCommentState();
                setupCommentList(null, null);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onCreate reads back.
        outState.putParcelable("EXPLORABLE", media);
        outState.putLong("DELETE_COMMENT", deletedCommentId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ScrollListenerList) getCommentsListView();
        // One-pixel dividers in the comment color. Header and footer dividers are turned off, so
        // only comment rows are separated.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.commentDelimiter)));
        listView.setDividerHeight(1);
        listView.setCacheColorHint(Color.TRANSPARENT);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        final View sendCommentGroupStick = view.findViewById(R.id.sendCommentGroupStick);
        final EditText editText = (EditText) sendCommentGroupStick.findViewById(R.id.commentEt);
        sendCommentGroupStick.findViewById(R.id.sendComment).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v1) {
                // The text is trimmed first, so whitespace-only input is empty and sendComment
                // ignores it.
                sendComment(editText.getText().toString().trim());
            }
        });
    }
}
