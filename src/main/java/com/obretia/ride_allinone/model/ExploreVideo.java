/*
 * Holds one video item (media URLs, counts, flags, trick ids, likers) behind the Explorable
 * interface and carries it between Android components as a Parcelable. Instances come from the
 * long public constructor or from CREATOR, which rebuilds them from a parcel that writeToParcel
 * wrote. Those two must handle the same fields in the same order with the same encodings, or every
 * later field is read shifted. Interface accessors are mapped onto fields whose names often differ
 * from the accessor's, so check which field a getter or setter touches before changing either.
 * State changes through copyFrom, the setters, the two counter methods and setOwner's like toggle,
 * which keeps liked, likesCount and likers in step.
 */
package com.obretia.ride_allinone.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ExploreVideo
  implements Explorable
{
  /**
   * Android parcel readers look up this static field to rebuild instances through the private
   * parcel constructor and to allocate typed arrays.
   */
  public static final Parcelable.Creator<ExploreVideo> CREATOR = new Parcelable.Creator<ExploreVideo>()
  {
    @Override
    public ExploreVideo createFromParcel(Parcel parcel)
    {
      return new ExploreVideo(parcel);
    }

    @Override
    public ExploreVideo[] newArray(int size)
    {
      return new ExploreVideo[size];
    }
  };
  private boolean commentsEnabled;
  private String coverUrl;
  private long createdAt;
  private String description;
  private double duration;
  private boolean featured;
  private boolean flagged;
  private String genre;
  private long id;
  /**
   * May be null when built by the public constructor; setOwner then skips list upkeep and
   * writeToParcel writes a count of 0.
   */
  private List<User> likers;
  private long likesCount;
  private Location location;
  private String notes;
  private long ownerId;
  private String posterUrl;
  private boolean published;
  private boolean liked;
  private int position;
  private boolean premium;
  private boolean pinned;
  private String streamUrl;
  private String title;
  private List<Long> tricks;
  private User user;
  private String videoUrl;
  /**
   * Read by getCommentsCount and moved up or down by clearLikes and toggleUserLiked, so this field
   * is the comment counter, whatever its name.
   */
  private long viewCount;
  /**
   * Set only by the public constructor and never written to the parcel, so a copy rebuilt from a
   * parcel has null viewers.
   */
  private Collection<User> viewers;

  /**
   * Stores every argument as given; the lists and the collection are kept by reference, so later
   * changes made through the caller's references show up here.
   */
  public ExploreVideo(long id, long ownerId, User user, String title, String videoUrl, String posterUrl, double duration, String description, Location location, String notes, Collection<User> viewers, long likesCount, long viewCount, boolean liked, List<Long> tricks, boolean commentsEnabled, boolean featured, boolean pinned, boolean premium, int position, String genre, String coverUrl, String streamUrl, List<User> likers, long createdAt, boolean published, boolean flagged)
  {
    this.id = id;
    this.ownerId = ownerId;
    this.user = user;
    this.title = title;
    this.videoUrl = videoUrl;
    this.posterUrl = posterUrl;
    this.duration = duration;
    this.description = description;
    this.location = location;
    this.notes = notes;
    this.viewers = viewers;
    this.likesCount = likesCount;
    this.viewCount = viewCount;
    this.liked = liked;
    this.tricks = tricks;
    this.commentsEnabled = commentsEnabled;
    this.featured = featured;
    this.pinned = pinned;
    this.premium = premium;
    this.position = position;
    this.genre = genre;
    this.coverUrl = coverUrl;
    this.streamUrl = streamUrl;
    this.likers = likers;
    this.createdAt = createdAt;
    this.published = published;
    this.flagged = flagged;
  }

  /**
   * Must read exactly what writeToParcel writes, field by field and in the same order; adding a
   * field means adding it at the same spot on both sides.
   */
  private ExploreVideo(Parcel parcel)
  {
    this.id = parcel.readLong();
    this.ownerId = parcel.readLong();
    this.user = (User) parcel.readParcelable(User.class.getClassLoader());
    this.title = parcel.readString();
    this.videoUrl = parcel.readString();
    this.posterUrl = parcel.readString();
    this.duration = parcel.readDouble();
    this.description = parcel.readString();
    this.location = (Location) parcel.readParcelable(Location.class.getClassLoader());
    this.notes = parcel.readString();
    this.likesCount = parcel.readLong();
    this.viewCount = parcel.readLong();
    // Booleans travel as ints, and only 1 counts as true.
    this.liked = parcel.readInt() == 1;
    // The ids follow this count only when it is positive; for 0 nothing else was written, so no
    // array may be read.
    int trickCount = parcel.readInt();
    if (trickCount > 0)
    {
      // Sized from the count written just before, so it matches the length that writeLongArray
      // stored with the ids.
      long[] trickIds = new long[trickCount];
      parcel.readLongArray(trickIds);
      this.tricks = new ArrayList<>(trickCount);
      for (int i = 0; i < trickCount; i++)
      {
        this.tricks.add(Long.valueOf(trickIds[i]));
      }
    }
    else
    {
      // A zero count, which the writer also uses for a null list, comes back as an empty list.
      this.tricks = new ArrayList<>(0);
    }
    this.commentsEnabled = parcel.readInt() == 1;
    this.featured = parcel.readInt() == 1;
    this.pinned = parcel.readInt() == 1;
    this.premium = parcel.readInt() == 1;
    this.position = parcel.readInt();
    this.genre = parcel.readString();
    this.coverUrl = parcel.readString();
    this.streamUrl = parcel.readString();
    // A null likers list is written as count 0 and comes back as an empty list, so setOwner's
    // null check only matters for objects built by the public constructor.
    int likerCount = parcel.readInt();
    this.likers = new ArrayList<>(likerCount);
    if (likerCount > 0)
    {
      // Read only for a positive count, matching writeToParcel, which skips the array for an empty
      // or null list.
      Parcelable[] parcelables = parcel.readParcelableArray(User.class.getClassLoader());
      for (int i = 0; i < parcelables.length; i++)
      {
        this.likers.add((User) parcelables[i]);
      }
    }
    this.createdAt = parcel.readLong();
    this.published = parcel.readInt() == 1;
    this.flagged = parcel.readInt() == 1;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Copies the comment, sport, tricks and the like and comment state from another item, as Photo
   * does, without replacing identity or media fields.
   */
  @Override
  public void copyFrom(Explorable explorable)
  {
    // With another ExploreVideo as the source, getEditDeadline, getShareUrl and getCommentsCount
    // return its posterUrl, notes and viewCount, so the same six fields carry over one to one, and
    // both objects then share one tricks list by reference.
    this.posterUrl = explorable.getEditDeadline();
    this.notes = explorable.getShareUrl();
    this.likesCount = explorable.getLikesCount();
    this.viewCount = explorable.getCommentsCount();
    this.liked = explorable.isUserLiked();
    this.tricks = explorable.getTricks();
  }

  @Override
  public String getShareUrl()
  {
    return this.notes;
  }

  @Override
  public long getInstanceId()
  {
    return this.createdAt;
  }

  @Override
  public String getTitle()
  {
    return this.description;
  }

  @Override
  public double getAspectRatio()
  {
    return this.duration;
  }

  @Override
  public String getPosterUrl()
  {
    return this.genre;
  }

  @Override
  public long getId()
  {
    return this.id;
  }

  @Override
  public List<User> getLikes()
  {
    return this.likers;
  }

  @Override
  public long getLikesCount()
  {
    return this.likesCount;
  }

  @Override
  public Location getLocation()
  {
    return this.location;
  }

  @Override
  public long getMediaId()
  {
    return this.ownerId;
  }

  @Override
  public String getEditDeadline()
  {
    return this.posterUrl;
  }

  /**
   * Returns streamUrl, not coverUrl; getDiscipline is the one that returns coverUrl.
   */
  @Override
  public String getImageUrl()
  {
    return this.streamUrl;
  }

  public String getSecureVideoUrl()
  {
    // Replaces every "http:" substring; a value starting "http:" comes back starting "https:",
    // while one already starting "https:" contains no "http:" and is returned unchanged. videoUrl
    // must be non-null or this throws NullPointerException.
    return this.videoUrl.replace("http:", "https:");
  }

  @Override
  public String getDiscipline()
  {
    return this.coverUrl;
  }

  @Override
  public String getTimestamp()
  {
    return this.title;
  }

  @Override
  public List<Long> getTricks()
  {
    return this.tricks;
  }

  @Override
  public Explorable.ExplorableType getType()
  {
    return Explorable.ExplorableType.VIDEO;
  }

  @Override
  public User getOwner()
  {
    return this.user;
  }

  @Override
  public long getCommentsCount()
  {
    return this.viewCount;
  }

  @Override
  public void clearLikes()
  {
    // Adds one to the counter that getCommentsCount reports; for example, 4 becomes 5.
    this.viewCount += 1L;
  }

  @Override
  public void toggleUserLiked()
  {
    // No floor at zero; calling this more times than clearLikes makes the count negative.
    this.viewCount -= 1L;
  }

  @Override
  public boolean isPromoted()
  {
    return this.flagged;
  }

  @Override
  public boolean isUserLiked()
  {
    return this.liked;
  }

  @Override
  public boolean isInExplore()
  {
    return this.premium;
  }

  @Override
  public boolean isTrending()
  {
    return this.published;
  }

  @Override
  public boolean isStaffPick()
  {
    return false;
  }

  @Override
  public void setComment(String notes)
  {
    this.notes = notes;
  }

  @Override
  public void setPosterUrl(String posterUrl)
  {
    this.posterUrl = posterUrl;
  }

  @Override
  public void setTricks(List<Long> tricks)
  {
    this.tricks = tricks;
  }

  @Override
  public void setUser(User user)
  {
    this.user = user;
  }

  // Flips the like state and keeps the like count and the likers list in step.
  @Override
  public void setOwner(User user)
  {
    // The flag flips first and the count follows the new state: liked false with likesCount 5
    // becomes liked true with 6; the next call turns it back to false with 5.
    this.liked = !this.liked;
    this.likesCount = this.liked ? this.likesCount + 1L : this.likesCount - 1L;
    // With likers null, only the flag and the count change.
    if (this.likers != null)
    {
      // contains uses User equality while removal below matches on id; a user already in the list
      // is not added again, and a new liker goes to the front.
      if (this.liked && !this.likers.contains(user))
      {
        this.likers.add(0, user);
      }
      else if (!this.liked)
      {
        // Finds the first entry whose id equals user's id; user must be non-null whenever the list
        // has entries, since its id is read.
        Iterator<User> iterator = this.likers.iterator();
        int index = 0;
        boolean found = false;
        while (iterator.hasNext())
        {
          if (iterator.next().id == user.id)
          {
            found = true;
            break;
          }
          index++;
        }
        if (found)
        {
          // Removes by the index found above, after the loop has ended, so the iterator is not
          // used after the list changes.
          this.likers.remove(index);
        }
      }
    }
  }

  /**
   * The write order here defines the parcel layout that the private constructor reads back.
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    parcel.writeLong(this.id);
    parcel.writeLong(this.ownerId);
    parcel.writeParcelable(this.user, 0);
    parcel.writeString(this.title);
    parcel.writeString(this.videoUrl);
    parcel.writeString(this.posterUrl);
    parcel.writeDouble(this.duration);
    parcel.writeString(this.description);
    parcel.writeParcelable(this.location, 0);
    parcel.writeString(this.notes);
    parcel.writeLong(this.likesCount);
    parcel.writeLong(this.viewCount);
    parcel.writeInt(this.liked ? 1 : 0);
    // The count is written even for a null list so the reader always finds it; the id array
    // follows only when the count is positive.
    parcel.writeInt(this.tricks == null ? 0 : this.tricks.size());
    if (this.tricks != null && this.tricks.size() > 0)
    {
      long[] trickIds = new long[this.tricks.size()];
      Iterator<Long> iterator = this.tricks.iterator();
      int index = 0;
      while (iterator.hasNext())
      {
        // Copies the ids into the primitive array in list order, so the reader rebuilds the list
        // in the same order.
        trickIds[index] = iterator.next().longValue();
        index++;
      }
      parcel.writeLongArray(trickIds);
    }
    parcel.writeInt(this.commentsEnabled ? 1 : 0);
    parcel.writeInt(this.featured ? 1 : 0);
    parcel.writeInt(this.pinned ? 1 : 0);
    parcel.writeInt(this.premium ? 1 : 0);
    parcel.writeInt(this.position);
    parcel.writeString(this.genre);
    parcel.writeString(this.coverUrl);
    parcel.writeString(this.streamUrl);
    int likerCount = this.likers == null ? 0 : this.likers.size();
    parcel.writeInt(likerCount);
    User[] likerArray = new User[likerCount];
    if (likerCount > 0)
    {
      // toArray fills the exactly sized array in list order, so likers are restored in the same
      // order.
      parcel.writeParcelableArray(this.likers.toArray(likerArray), 0);
    }
    parcel.writeLong(this.createdAt);
    parcel.writeInt(this.published ? 1 : 0);
    parcel.writeInt(this.flagged ? 1 : 0);
  }
}
