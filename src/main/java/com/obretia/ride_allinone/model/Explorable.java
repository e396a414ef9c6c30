/*
 * Defines the common contract for feed items that are either photos or videos, along with the
 * ExplorableType enum that turns server JSON into the matching concrete item. fromJson reads a
 * plain item object together with its feed context and parses its likes. fromInstanceJson reads a
 * wrapper whose item sits under object or instance. Both read trick ids and the video URL, then
 * pass everything to create, which chooses the class from the enum constant. getValue gives the
 * string used as content_type in requests and parcels.
 */
package com.obretia.ride_allinone.model;

import android.net.Uri;
import android.os.Parcelable;

import app.databinding.font.Named;

import app.prefs.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface Explorable extends Parcelable, Named {
    public enum ExplorableType {
        PHOTO("photo"),
        VIDEO("video");

        private final String value;

        ExplorableType(String value) {
            this.value = value;
        }

        /**
         * With no screen size, returns the full video URL, or the string form of Uri.EMPTY when
         * obj is null. With a size, a smaller side under 640 picks video_320, so 480x800 gets
         * video_320 and 720x1280 gets video. A video_320 value that is null, empty or "null" falls
         * back to video.
         */
        public static String videoUrlFor(JsonObjectWrapper obj, AppUtils.ScreenSize screenWxH) {
            if (null == screenWxH) {

                return null == obj ? Uri.EMPTY.toString() : obj.optNullableString("video");
            }
            String url = Math.min(screenWxH.width, screenWxH.height) < 640 ?
                    obj.optNullableString("video_320") :
                    obj.optNullableString("video");
            return (null == url || "".equals(url) || "null".equals(url)) ? obj.optNullableString("video") : url;
        }

        /**
         * A missing likes array gives an empty list; otherwise each element becomes a User, in
         * array order.
         */
        public List<User> parseLikes(JsonObjectWrapper obj) throws JSONException {
            JsonArrayWrapper likesJSON = obj.optJSONArray("likes");
            final int likesNum = likesJSON != null ? likesJSON.length() : 0;
            List<User> likes = new ArrayList<>(likesNum);
            for(int i=0; i < likesNum; i++)
                likes.add(new User(likesJSON.optJSONObject(i)));
            return likes;
        }

        public Explorable create(long instanceId, long id, User owner, String imageUrl, String comment, double aspect, String timestamp, Location location,
                                 String discipline, Collection<User> likeInfo, long likesCount, long commentsCount,
                                 boolean userLiked, List<Long> tricks, boolean staffPick, boolean objectStaffPick, boolean promoted, boolean inExplore, int feedIdx, String objectTimestamp,
                                 String videoUrl, String posterUrl, String shareUrl,  String editDeadline,
                                 List<User> likes,  long viewCount, boolean trending, boolean showInFeed) {
            // PHOTO builds a Photo from imageUrl and ignores videoUrl and posterUrl. The other
            // constant builds an ExploreVideo from posterUrl and videoUrl and ignores imageUrl.
            return this == PHOTO ?
                    new Photo(instanceId, id, owner, imageUrl, comment, aspect, timestamp, location, discipline, likeInfo, likesCount, commentsCount, userLiked, tricks, staffPick, objectStaffPick, promoted, inExplore, feedIdx, objectTimestamp, shareUrl, editDeadline, likes, viewCount, trending, showInFeed) :
                    new ExploreVideo(instanceId, id, owner, posterUrl, videoUrl, comment, aspect, timestamp, location, discipline, likeInfo, likesCount, commentsCount, userLiked, tricks, staffPick, objectStaffPick, promoted, inExplore, feedIdx, objectTimestamp, shareUrl, editDeadline, likes, viewCount, trending, showInFeed);
        }

        /**
         * id, likes_count and comments_count are required and throw JSONException when absent. A
         * missing tricks array gives an empty list of trick ids.
         */
        public Explorable fromJson(JsonObjectWrapper itemJsonObj, User user, long explorableSequence, String userTimestamp, AppUtils.ScreenSize screenWxH, String feed) throws JSONException {
            JSONArray tricksArray = itemJsonObj.optJSONArray("tricks");
            int tricksNum = tricksArray == null ? 0 : tricksArray.length();

            List<Long> tricksIds = new ArrayList<Long>(tricksNum);
            for(int idx=0; idx < tricksNum; ++idx)
                tricksIds.add(tricksArray.getLong(idx));
            // Trending is set only for the trending feed, and showInFeed for any non-null feed
            // except following, so a null feed gives false for both.
            boolean showFeedTrending = "trending".equals(feed);
            boolean showFeedInFeed = (null != feed) && !"following".equals(feed);
            // The caller's sequence becomes the instance id. Staff pick, object staff pick and
            // promoted are false here, the feed index is 0, and view_count defaults to -1 when
            // absent.
            return create(explorableSequence,
                    itemJsonObj.getLong("id"),
                    user,
                    itemJsonObj.optNullableString("image"),
                    itemJsonObj.optNullableString("comment"),
                    itemJsonObj.optDouble("aspect_ratio_float", 1.0),
                    userTimestamp,
                    Location.fromJson(itemJsonObj.optJSONObject("location")),
                    itemJsonObj.optNullableString("discipline"),
                    null,
                    itemJsonObj.getLong("likes_count"),
                    itemJsonObj.getLong("comments_count"),
                    itemJsonObj.optBoolean("user_liked"),
                    tricksIds,
                    false,
                    false,
                    false,
                    itemJsonObj.optBoolean("in_explore"),
                    0,
                    itemJsonObj.optNullableString("timestamp"),
                    videoUrlFor(itemJsonObj, screenWxH),
                    itemJsonObj.optNullableString("poster"),
                    itemJsonObj.optNullableString("share_url"),
                    itemJsonObj.optNullableString("edit_deadline"),
                    parseLikes(itemJsonObj),
                    itemJsonObj.optLong("view_count", -1),
                    showFeedTrending,
                    showFeedInFeed);

        }

        public Explorable fromInstanceJson(JsonObjectWrapper resultsJsonObj, AppUtils.ScreenSize screenWxH) throws JSONException {
            JsonObjectWrapper objJSON = resultsJsonObj.optJSONObject("object");
            // The item is taken from object, or from instance when object is missing; if neither
            // is present, getJSONObject throws.
            if (objJSON == null) objJSON = resultsJsonObj.getJSONObject("instance");

            JSONArray tricksArray = objJSON.optJSONArray("tricks");
            int tricksNum = tricksArray == null ? 0 : tricksArray.length();

            List<Long> tricksIds = new ArrayList<Long>(tricksNum);
            for(int idx=0; idx < tricksNum; ++idx)
                tricksIds.add(tricksArray.getLong(idx));

            JsonObjectWrapper userJson = objJSON.optJSONObject("user");
            // When user is not a nested object, it is read as a number and the owner is built from
            // that id alone.
            User owner = userJson == null? new User (objJSON.optLong("user")) : new User(userJson);

            // The wrapper supplies the instance id, the timestamp and the outer staff pick, and
            // the nested item supplies the rest. Likes are left null, and trending and showInFeed
            // are false.
            return create(resultsJsonObj.optLong("id"),
                    objJSON.getLong("id"),
                    owner,
                    objJSON.optNullableString("image"),
                    objJSON.optNullableString("comment"),
                    objJSON.optDouble("aspect_ratio_float", 1.0),
                    resultsJsonObj.optNullableString("timestamp"),
                    Location.fromJson(objJSON.optJSONObject("location")),
                    objJSON.optNullableString("discipline"),
                    null,
                    objJSON.getLong("likes_count"),
                    objJSON.getLong("comments_count"),
                    objJSON.optBoolean("user_liked"),
                    tricksIds,
                    resultsJsonObj.optBoolean("staff_pick"),
                    objJSON.optBoolean("staff_pick"),
                    objJSON.optBoolean("promoted"),
                    objJSON.optBoolean("in_explore"),
                    0,
                    objJSON.optNullableString("timestamp"),
                    videoUrlFor(objJSON, screenWxH),
                    objJSON.optNullableString("poster"),
                    objJSON.optNullableString("share_url"),
                    objJSON.optNullableString("edit_deadline"),
                    null,
                    objJSON.optLong("view_count", -1),
                    false,
                    false);
        }

        public String getValue() {
            return value;
        }
    }
    long getId();
    long getInstanceId();
    User getOwner();
    String getImageUrl();
    double getAspectRatio();
    String getTimestamp();
    Location getLocation();
    long getMediaId();
    long getLikesCount();
    boolean isUserLiked();
    List<Long> getTricks();
    String getDiscipline();
    @Override
    String getTitle();
    Explorable.ExplorableType getType();
    boolean isStaffPick();
    boolean isTrending();
    boolean isInExplore();
    boolean isPromoted();
    String getPosterUrl();
    void setPosterUrl(String posterUrl);
    void toggleUserLiked();
    void clearLikes();
    long getCommentsCount();
    void setOwner(User newUser);
    void setUser(User user);
    List<User> getLikes();
    void setTricks(List<Long> value);
    void setComment(String value);
    String getEditDeadline();
    void copyFrom(Explorable explorable);
    String getShareUrl();
}
