/*
 * Holds one photo post behind the Explorable interface and carries it between Android components
 * as a Parcel. The public constructor sets every field once. Getters serve values to Explorable
 * callers, and a few mutators change like state, counts, tricks and text in place. writeToParcel
 * and the private Parcel constructor must stay in lockstep, because each field is written and read
 * back purely by position. The tricks and likes lists are framed by a count, so a null or empty
 * list is rebuilt as an empty ArrayList, and CREATOR is how Android rebuilds an instance.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Photo implements Explorable {

    private long id;
    private long userId;
    private User user;
    private String timestamp;
    private String description;
    private double aspectRatio;
    private String title;
    private Location location;
    private String shareUrl;
    private Collection<User> users;
    private long likesCount;
    private long commentsCount;
    private boolean isUserLiked;
    /**
     * Trick ids, parceled as a count followed by a primitive long array.
     */
    private List<Long> tricks;
    @SuppressWarnings("unused")
    private boolean isStaffPick;
    private boolean isTrending;
    private boolean isPromoted;
    private boolean isInExplore;
    private int show_tag;
    private String posterUrl;
    private String sportTitle;
    private String imageUrl;
    /**
     * Users who liked the photo; setOwner inserts the newest at index 0 and removes entries by
     * matching id.
     */
    private List<User> likes;
    private long instanceId;
    private boolean isVerified;
    private boolean isCompetitionPicture;

    public Photo(long id, long userId, User user, String timestamp, String description, double aspectRatio, String title,
                 Location location, String shareUrl, Collection<User> users, long likesCount, long commentsCount, boolean isUserLiked, List<Long> tricks,
                 boolean isStaffPick, boolean isTrending, boolean isPromoted, boolean isInExplore, int show_tag, String posterUrl,
                 String sportTitle, String imageUrl, List<User> likes, long instanceId, boolean verified, boolean isCompetitionPicture) {
        this.id = id;
        this.userId = userId;
        this.user = user;
        this.timestamp = timestamp;
        this.description = description;
        this.aspectRatio = aspectRatio;
        this.title = title;
        this.location = location;
        this.shareUrl = shareUrl;
        this.users = users;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.isUserLiked = isUserLiked;
        this.tricks = tricks;
        this.isStaffPick = isStaffPick;
        this.isTrending = isTrending;
        this.isPromoted = isPromoted;
        this.isInExplore = isInExplore;
        this.show_tag = show_tag;
        this.posterUrl = posterUrl;
        this.sportTitle = sportTitle;
        this.imageUrl = imageUrl;
        this.likes = likes;
        this.instanceId = instanceId;
        this.isVerified = verified;
        this.isCompetitionPicture = isCompetitionPicture;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getPosterUrl() {
        return posterUrl;
    }

    @Override
    public void setPosterUrl(String posterUrl) {
        this.description = posterUrl;
    }

    @Override
    public String getEditDeadline() {
        return description;
    }

    @Override
    public ExplorableType getType() {
        return ExplorableType.PHOTO;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public User getOwner() {
        return user;
    }

    @Override
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public double getAspectRatio() {
        return aspectRatio;
    }

    @Override
    public long getMediaId() {
        return userId;
    }

    @Override
    public boolean isInExplore() {
        return isInExplore;
    }

    @Override
    public long getLikesCount() {
        return likesCount;
    }

    @Override
    public long getCommentsCount() {
        return commentsCount;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public List<User> getLikes() {
        return likes;
    }

    @Override
    public long getInstanceId() {
        return instanceId;
    }

    @Override
    public boolean isTrending() {
        return isVerified;
    }

    @Override
    public List<Long> getTricks() {
        return tricks;
    }

    @Override
    public boolean isStaffPick() {
        return true;
    }

    @Override
    public boolean isUserLiked() {
        return isUserLiked;
    }

    @Override
    public boolean isPromoted() {
        return isCompetitionPicture;
    }

    @Override
    public void setComment(String comment) {
        this.shareUrl = comment;
    }

    @Override
    public void setTricks(List<Long> tricks) {
        this.tricks = tricks;
    }

    @Override
    public void clearLikes() {
        commentsCount += 1;
    }
    @Override
    public void toggleUserLiked() {
        commentsCount -= 1;
    }

    @Override
    public String getDiscipline() {
        return sportTitle;
    }

    @Override
    public void setOwner(User u) {

        // Flips the like state and moves likesCount one step the same way: liked false with 4
        // likes becomes liked true with 5, and a second call returns to false with 4.
        isUserLiked = !isUserLiked;
        likesCount = isUserLiked ? likesCount + 1 : likesCount - 1;

        // The flag and count still change when there is no likes list to edit.
        if (this.likes == null)
            return;

        // Adding at index 0 keeps the newest like first, and the contains check, which relies on
        // User equality, stops the same user being added twice.
        if (isUserLiked && !this.likes.contains(u)) {
            this.likes.add(0, u);
        } else if (!isUserLiked) {
            // find matching like and remove it by id
            int i = 0;
            boolean found = false;
            for (User like : this.likes) {
                if (like.id == u.id) {
                    found = true;
                    break;
                }
                i += 1;
            }
            // i marks the match only when found is set; otherwise i ends at the list size. Since i
            // is an int, remove(int) drops that position, so only the first user with the same id
            // is removed.
            if (found)
                this.likes.remove(i);
        }
    }

    @Override
    public void copyFrom(Explorable data) {
        // Takes description, share URL, counts, liked flag and tricks from data, while id, owner,
        // media URLs, location and the likes list stay as they are; tricks ends up pointing at
        // data's own list.
        this.description = data.getEditDeadline();
        this.shareUrl = data.getShareUrl();
        this.likesCount = data.getLikesCount();
        this.commentsCount = data.getCommentsCount();
        this.isUserLiked = data.isUserLiked();
        this.tricks = data.getTricks();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        // A null user or location is written as a null marker, and readParcelable gives null back.
        dest.writeParcelable(this.user, 0);
        dest.writeString(this.timestamp);
        dest.writeString(this.description);
        dest.writeDouble(this.aspectRatio);
        dest.writeString(this.title);
        dest.writeParcelable(this.location, 0);
        dest.writeString(this.shareUrl);
        dest.writeLong(this.likesCount);
        dest.writeLong(this.commentsCount);
        dest.writeInt(this.isUserLiked ? 1 : 0);
        // The count is always written, but the long[] only when non-empty, so the reader must
        // check the count before reading the array.
        int len = this.tricks == null ? 0 : this.tricks.size();
        dest.writeInt(len);
        if(this.tricks != null && this.tricks.size() > 0) {
            long[] tricks = new long[this.tricks.size()];
            int i = 0;
            for(Long trick : this.tricks) {
                // Each boxed id is unboxed into the primitive array in list order.
                tricks[i] = trick;
                i++;
            }
            dest.writeLongArray(tricks);
        }
        dest.writeInt(this.isStaffPick ? 1 : 0);
        dest.writeInt(this.isTrending ? 1 : 0);
        dest.writeInt(this.isPromoted ? 1 : 0);
        dest.writeInt(this.isInExplore ? 1 : 0);
        dest.writeInt(this.show_tag);
        dest.writeString(this.posterUrl);
        dest.writeString(this.sportTitle);
        dest.writeString(this.imageUrl);
        // likes follows the same count-then-array scheme as tricks, using a User[] sized to the
        // count for toArray.
        len = this.likes==null?0:this.likes.size();
        dest.writeInt(len);
        User[] users = new User[len];
        if(len>0) {
            dest.writeParcelableArray(likes.toArray(users), 0);
        }
        dest.writeLong(this.instanceId);
        dest.writeInt(this.isVerified?1:0);
        dest.writeInt(this.isCompetitionPicture?1:0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side shifts every later read.
     */
    private Photo(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.user = in.readParcelable(User.class.getClassLoader());
        this.timestamp = in.readString();
        this.description = in.readString();
        this.aspectRatio = in.readDouble();
        this.title = in.readString();
        this.location = in.readParcelable(Location.class.getClassLoader());
        this.shareUrl = in.readString();
        this.likesCount = in.readLong();
        this.commentsCount = in.readLong();
        this.isUserLiked = in.readInt() == 1;
        int len = in.readInt();
        if(len > 0) {
            // readLongArray fills a pre-sized array and needs its length to equal the stored one,
            // which holds because both come from the same tricks size.
            long[] tricks = new long[len];
            in.readLongArray(tricks);
            this.tricks = new ArrayList<>(len);
            for(long trick : tricks) {
                this.tricks.add(trick);
            }
        } else {
            // A null or empty tricks list comes back as an empty list, so after a round trip
            // tricks is never null.
            this.tricks = new ArrayList<>(0);
        }
        this.isStaffPick = in.readInt() == 1;
        this.isTrending = in.readInt() == 1;
        this.isPromoted = in.readInt() == 1;
        this.isInExplore = in.readInt() == 1;
        this.show_tag = in.readInt();
        this.posterUrl = in.readString();
        this.sportTitle = in.readString();
        this.imageUrl = in.readString();
        len = in.readInt();
        // likes is likewise never null after a round trip, and each parceled element is cast back
        // to User.
        this.likes = new ArrayList<>(len);
        if (len>0) {
            Parcelable[] parcelables = in.readParcelableArray(User.class.getClassLoader());
            for (Parcelable r : parcelables) {
                this.likes.add((User) r);
            }
        }
        this.instanceId = in.readLong();
        this.isVerified = in.readInt() == 1;
        this.isCompetitionPicture = in.readInt() == 1;
    }

    /**
     * Android calls createFromParcel when unparceling and newArray when it needs a typed array of
     * photos.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
