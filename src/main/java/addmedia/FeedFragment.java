/*
 * Shows a scrolling feed of photo and video items fetched from the server, in one of three modes
 * picked in onCreate from the "advanced_newsfeed" argument: timestamp-cursored ("discover",
 * "explore"), the "advanced_newsfeed" key itself, or server-paged (any other key). Pull-to-refresh
 * and load-more both call loadData, which builds the request URL from feedKey and the nextPage
 * cursor and hands it to the dialog manager. Replies come back through showResult, which passes
 * feed JSON to parseResponse; that turns it into Explorable items and, through
 * resetTimestampRender or appendPage, into applyPage. applyPage stores the next cursor in nextPage
 * and replaces the adapter's items. The cursor, the coordinates and the id of a post awaiting
 * deletion live in fields that onSaveInstanceState writes and onCreate and onViewCreated read
 * back.
 */
package addmedia;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.layoutmanagers.ScrollSmoothLineaerLayoutManager;
import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.LikeService;
import com.obretia.ride_allinone.controller.service.UploadService;
import com.obretia.ride_allinone.model.ChangedExplorable;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.User;

import actions.ExplorableAdapter;
import actions.ExplorableListListener;
import actions.ItemsListener;

import app.decoration.DividerDecoration;
import app.databinding.font.Named;
import app.explore.ExploreItemDecoration;
import app.explore.ExploreTouchListener;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.ImageLoader;
import app.prefs.ListDataController;
import app.profile.ProfileFragment;
import app.progress.ExplorerView;

import com.obretia.ride_allinone.controller.BaseActivity;
import requests.ApiUrls;
import requests.ResponseType;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import dialogs.AlertDialogFragment;
import dialogs.AlertListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class FeedFragment extends BaseFragment implements ExplorableAdapter.Callbacks, Refreshable {
   public ExplorableAdapter adapter;
   /**
    * Media id of the post whose delete request is in flight. onPositive sets it, showResult uses
    * it when the server answers 204, and -1 means no delete is pending.
    */
   private long pendingDeleteId = -1;

   public ExploreItemDecoration swipeHelper;
   private UltimateRecyclerView recyclerView;
   private RecyclerView.OnScrollListener scrollListener;
   private boolean viewCreated;
   private LocationHelper locationHelper2;
   /**
    * Last known coordinates for the nearby feed. In loadData a value of exactly 0,0 on both axes
    * means no fix yet, so no nearby request is sent.
    */
   private double latitude2, longitude2;
   private String discoverTag;
   private long discoverDisciplineId;
   /**
    * Cursor for the next request. It is "0.0" before the first timestamp page, "ID" before the
    * first page of the other modes, then the server's "next" value or a timestamp, and null once
    * the last page has arrived.
    */
   private String nextPage;
   private FeedType feedType;
   /**
    * Feed path taken from the "advanced_newsfeed" argument. It is split into URL path segments and
    * is also matched against the call name in showResult.
    */
   private String feedKey;

   /**
    * Builds the request for the given cursor. forward=true asks for older items
    * ("before_timestamp") and false asks for newer ones ("since_timestamp"), though those
    * parameters only apply in timestamp mode. Any cursor that is neither "ID" nor a timestamp-mode
    * value is taken to be a full URL returned by the server and is sent unchanged.
    */
   public void loadData(String toLoadPage, boolean forward)
   {
      Uri.Builder builder = ApiUrls.baseUriBuilder();
      // Each segment is appended already encoded. For example, "user_content/trending" becomes the
      // two segments "user_content" and "trending", and the slash itself is never escaped.
      for (String part : feedKey.split("/"))
      {
         builder.appendEncodedPath(part);
      }
      if (feedType == FeedType.TIMESTAMP)
      {
         if (discoverTag != null)
         {
            builder.appendQueryParameter("discipline", String.valueOf(discoverDisciplineId));
         }
         // Works on a copy, so dropping the placeholder below leaves the adapter's list untouched.
         List<Explorable> list = new ArrayList<>(adapter.getItems());
         // The placeholder item (both ids -1) is left out of the timestamp bounds
         for (int i = 0, size = list.size(); i < size; i++)
         {
            Explorable item = list.get(i);
            if (item.getMediaId() == -1 && item.getId() == -1)
            {
               list.remove(i);
               // Stopping after the first removal also keeps i below the cached size. Carrying on
               // would read one slot past the end of the shortened list.
               break;
            }
         }
         appendTimestampParams(list, toLoadPage, forward, builder);
      } else if ("ID".equals(toLoadPage))
      {
         if ("user_content/nearby".equals(getArguments().getString("advanced_newsfeed")))
         {
            // No fix yet. The request is skipped and a location retry is scheduled instead, and
            // the spinner is stopped so it does not spin forever.
            if (Double.compare(latitude2, 0d) == 0 && Double.compare(longitude2, 0d) == 0)
            {
               retryLocationAfter(100L);
               stopRefreshDelayed();
               return;
            } else
            {
               builder.appendQueryParameter("lat", UploadService.formatCoordinate(latitude2)).appendQueryParameter("long", UploadService.formatCoordinate(longitude2));
            }
         }
      } else
      {
         // A null builder tells the next line to send the cursor string itself as the URL.
         builder = null;
      }
      // feedKey goes along as the request type, so a feed load never takes the delete path in
      // dispatchRequest.
      dispatchRequest(builder != null ? builder.toString() : toLoadPage, feedKey);
   }



   /**
    * Sends a DELETE when type is "DELETE_POST" and a GET otherwise. toLoadPage is the request
    * target in both cases.
    */
   private void dispatchRequest(String toLoadPage, String type)
   {
      if ("DELETE_POST".equals(type))
      {
         getDialogManager().requestDelete(type, toLoadPage);
      } else
      {
         getDialogManager().requestGet(type, toLoadPage);
      }
   }


   /**
    * Finds the smallest and largest item titles, which are compared as timestamps, and adds one
    * bound to the query. For titles t1 < t2 < t3, a forward load sends before_timestamp=t1 and a
    * backward load sends since_timestamp=t3. The "0.0" cursor marks a first page, so nothing is
    * appended for it.
    */
   public static void appendTimestampParams(List<? extends Named> list, String toLoadPage, boolean forwardDirection, Uri.Builder builder)
   {
      String lowest = "0.0", highest = "0.0";
      for (Named item : list)
      {
         final String title = item.getTitle();
         if (title == null)
         {
            continue;
         }
         // Because lowest starts at "0.0", the first non-null title is always taken as the
         // starting minimum. Without that check the sentinel could win the comparison.
         if (compareTimestamps(title, lowest) < 0 || "0.0".equals(lowest))
         {
            lowest = title;
         }
         if (compareTimestamps(title, highest) > 0)
         {
            highest = title;
         }
      }
      boolean shouldAppend = !"0.0".equals(toLoadPage);
      if (shouldAppend)
      {
         if (forwardDirection)
         {
            builder.appendQueryParameter("before_timestamp", lowest);
         } else
         {
            builder.appendQueryParameter("since_timestamp", highest);
         }
      }
   }


   /**
    * Cancels the in-flight request before the adapter is refreshed, so a stale reply cannot land
    * in the reset list.
    */
   private void resetAdapter()
   {
      getDialogManager().cancel();
      if (adapter != null)
      {
         adapter.refresh();
      }
   }

   /**
    * Central sink for every parsed page. A null forwardKey marks the end of the feed and disables
    * load-more; any other value re-enables it. The adapter's items are then replaced by the given
    * list.
    */
   private void applyPage(String forwardKey, List<Explorable> items)
   {
      this.nextPage = forwardKey;
      if (forwardKey == null)
      {
         stopLoadMore();
      } else
      {
         finishLoading();
      }
      stopRefreshDelayed();
      adapter.setItems(items);
      adapter.notifyDataSetChanged();
   }


   /**
    * getRecyclerView can throw RidersException, which is a checked exception, so each helper below
    * catches it and only prints it.
    */
   private void stopLoadMore()
   {
      try
      {
         getRecyclerView().disableLoadmore();
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Stops the pull-to-refresh spinner 500 ms later instead of at once.
    */
   private void stopRefreshDelayed()
   {
      try
      {
         final SwipeRefreshLayout refreshLayout = getRefreshLayout();
         refreshLayout.postDelayed(() -> stopRefresh(refreshLayout), 500L);
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
   }

   private static void stopRefresh(SwipeRefreshLayout refreshLayout)
   {
      refreshLayout.setRefreshing(false);
   }

   /**
    * Sets the first-page sentinel that loadData and appendTimestampParams recognise: "0.0" sends
    * no timestamp bound, and "ID" selects the base URL.
    */
   private void resetNextPage()
   {
      this.nextPage = feedType == FeedType.TIMESTAMP ? "0.0" : "ID";
   }

   private void finishLoading()
   {
      try
      {
         getRecyclerView().reenableLoadmore();
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
   }


   /**
    * Returns -1, 0 or 1 from explicit comparisons. Subtracting the two longs and narrowing the
    * result to int could overflow and give the wrong sign.
    */
   public static int compareTimestamps(String timestamp1, String timestamp2)
   {
      final long ts1 = AppUtils.parseTimestamp(timestamp1);
      final long ts2 = AppUtils.parseTimestamp(timestamp2);
      if (ts1 == ts2)
      {
         return 0;
      } else if (ts1 < ts2)
      {
         return -1;
      }
      return 1;
   }


   /**
    * Creates the adapter only when none exists or the list has none attached. If an adapter
    * already exists, its items carry over into the new one. The last two constructor flags are
    * true for the "explore" and "user_content/trending" keys. The divider goes on the field
    * recyclerView, which onViewCreated has already set by the time onActivityCreated calls this.
    */
   @SuppressWarnings("unchecked")
   private void setupAdapter()
   {
      try
      {
         final UltimateRecyclerView recyclerView = getRecyclerView();
         if (recyclerView.getAdapter() == null || adapter == null)
         {
            adapter = new ExplorableAdapter(adapter == null ? new ArrayList<>() : adapter.getItems(), this, false, getArguments().getString("ACTIVITY_TITLE"), "explore".equals(feedKey), "user_content/trending".equals(feedKey));
            // The item view cache is sized to the item count at creation time, which is 0 for a
            // new, empty adapter.
            recyclerView.setItemViewCacheSize(adapter.getItemCount());
            swipeHelper = new ExploreItemDecoration(adapter);
            final DividerDecoration dividerDecoration = new DividerDecoration.Builder(recyclerView.getContext()).size((int) getResources().getDimension(R.dimen.imageCropButtonVerticalMargin)).color(Color.BLACK).build();
            this.recyclerView.addItemDecoration(dividerDecoration);
            this.recyclerView.mRecyclerView.addItemDecoration(swipeHelper);
            // Touches on rows go to the adapter together with the screen width; see onItemTouch.
            recyclerView.addOnItemTouchListener(new ExploreTouchListener(recyclerView.getContext(), swipeHelper, recyclerView.mRecyclerView, (view, event, position) -> onItemTouch(recyclerView, view, event, position)));
            recyclerView.setAdapter(adapter);
         }
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * ADVANCED is only the "advanced_newsfeed" key, TIMESTAMP is "discover" and "explore", and PAGE
    * is every other key. In parseResponse, ADVANCED falls to the final else branch.
    */
   private enum FeedType
   {
      ADVANCED, TIMESTAMP, PAGE,
   }

   /**
    * Builds a photo entry from a non-media result using only "image", "url", "caption" and the
    * optional "proportions" array. Every other field gets a fixed default.
    */
   private Explorable parseExplorable(JsonObjectWrapper jsonObject) throws JSONException
   {
      List<Long> proportions;
      final JSONArray proportionsArray = jsonObject.optJSONArray("proportions");
      proportions = proportionsArray == null ? null : new ArrayList<>(proportionsArray.length());
      // When "proportions" is absent the length is taken as 0, so the loop never touches the null
      // list.
      for (int i = 0, length = proportionsArray == null ? 0 : proportionsArray.length(); i < length; i++) {
         proportions.add(proportionsArray.getLong(i));
      }
      return Explorable.ExplorableType.PHOTO
              .create(-1, -1, null, jsonObject.getText("image"), jsonObject.getText("url"), 1,
                      null, null, null, null, -1, -1, false, proportions,
                      false, false, false, false, -1,
                      null, null, null, jsonObject.optNullableString("caption"), null,
                      null, 1, false, false);
   }


   /**
    * Packs a timestamp page. The forward cursor is the title of the last parsed item, or "0.0"
    * when the reply was empty; in that case the next load sends no bound and repeats the first
    * page. The cursor is taken before the rating item is inserted, so that item never becomes the
    * cursor. Only forwardKey reaches applyPage.
    */
   private void resetTimestampRender(int insertPosition, Explorable myExplorable, List<Explorable> items)
   {
      final ListDataController.PageResult result = new ListDataController.PageResult<>();
      result.items = items;
      result.endReached = false;
      result.topReached = false;
      final int size = items.size();
      final String oldestKey = adapter.getItems().size() != 0 ? adapter.getItems().get(0).getTitle() : size != 0 ? items.get(size - 1).getTitle() : "0.0";
      if (size != 0)
      {
         result.forwardKey = items.get(size - 1).getTitle();
         result.backwardKey = oldestKey;
      } else
      {
         result.forwardKey = "0.0";
         result.backwardKey = "0.0";
      }
      if (insertPosition != -1)
      {
         // An index past the end appends instead. For example, index 4 with 2 parsed items puts
         // the rating item at position 2.
         if (insertPosition < result.items.size())
         {
            result.items.add(insertPosition, myExplorable);
         } else
         {
            result.items.add(myExplorable);
         }
      }
      stopRefreshDelayed();
      applyPage(result.forwardKey, result.items);
   }


   /**
    * Packs a paged reply. A non-empty page takes the server's "next" as its cursor. An empty page
    * resets the cursor to "ID", so the next load repeats the first request.
    */
   private void appendPage(List<Explorable> items, int pos, Explorable myExplorable, JsonObjectWrapper jsonObject) throws JSONException
   {
      final ListDataController.PageResult result = new ListDataController.PageResult<>();
      result.items = items;
      final String next = jsonObject.getText("next");
      // An empty "next" marks the last page; its forward key is null, so applyPage stops load-more.
      result.endReached = "".equals(next);
      result.topReached = false;
      if (items.size() != 0)
      {
         result.forwardKey = result.endReached ? null : next;
         result.backwardKey = "ID";
      } else
      {
         result.forwardKey = "ID";
         result.backwardKey = "ID";
      }
      if (pos != -1)
      {
         if (pos < result.items.size())
         {
            result.items.add(pos, myExplorable);
         } else
         {
            result.items.add(myExplorable);
         }
      }
      applyPage(result.forwardKey, result.items);
   }

   /**
    * Applies edits made on other screens to this list, matching items by getMediaId(). An entry
    * flagged as changed removes the matching item; any other entry overwrites the matching item in
    * place. Removals are collected first and done after the loop, because removing during
    * iteration would throw ConcurrentModificationException. The listener is told in every case.
    * The return value says whether any entry matched.
    */
   public static boolean applyChanges(List<Explorable> list, ExplorerView explorerView, ItemsListener itemsListener)
   {
      boolean match = false;
      // With a null or empty list, or no changed items, no matching happens. The listener below is
      // still notified.
      if (list != null && list.size() > 0 && explorerView.getChangedItems() != null)
      {
         List<Explorable> toRemove = new ArrayList<>();
         for (ChangedExplorable item : explorerView.getChangedItems())
         {
            for (Explorable explorable : list)
            {
               if (explorable.getMediaId() == item.explorable.getMediaId())
               {
                  match = true;
                  if (item.changed)
                  {
                     toRemove.add(explorable);
                     // Each changed entry acts on the first item with the same media id only.
                     break;
                  }
                  explorable.copyFrom(item.explorable);
                  break;
               }
            }
         }
         for (Explorable previous : toRemove)
         {
            list.remove(previous);
         }
      }
      if (itemsListener != null)
      {
         itemsListener.onDataChanged();
      }
      return match;
   }

   /**
    * Passes the screen width so the adapter can interpret the touch position against it.
    */
   private void onItemTouch(UltimateRecyclerView recyclerView, View view, MotionEvent event, int position)
   {
      adapter.handleTouch(view, AppUtils.getScreenSize(recyclerView.getContext()).width, event, position);
   }

   /**
    * Starts a first-page load only when no request is pending, the adapter exists and it holds no
    * items. A non-empty list is never reloaded from here.
    */
   private void refreshIfIdle()
   {
      if (getDialogManager().getHandlerId() == null && adapter != null && adapter.isEmpty())
      {
         resetNextPage();
         loadData(nextPage, true);
         try
         {
            getRefreshLayout().setRefreshing(true);
         } catch (RidersException e)
         {
            e.printStackTrace();
         }
      }
   }

   /**
    * Delete confirmation handler. On confirm it records the media id in pendingDeleteId, so
    * showResult can find the item once the server answers.
    */
   private class listener implements AlertListener
   {
      private final Explorable explorable;
      private final String type;

      public listener(Explorable explorable, String type)
      {
         this.explorable = explorable;
         this.type = type;
      }

      @Override
      public void onPositive(Bundle bundle)
      {
         pendingDeleteId = explorable.getMediaId();
         // The action type is passed as the request target and "DELETE_POST" as the request type,
         // which sends it through requestDelete.
         dispatchRequest(type, "DELETE_POST");
      }

      @Override
      public void onNegative(Bundle bundle)
      {
      }
   }

   /**
    * Runs refreshIfIdle 100 ms later on the root view.
    */
   private void scheduleRefresh()
   {
      try
      {
         getRootView2().postDelayed(this::refreshIfIdle, 100);
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Removes the first item whose getMediaId() equals the id, then refreshes the adapter and
    * returns the removed item. It returns null, leaving everything unchanged, for a null list, an
    * id of -1 or no match.
    */
   public static Explorable removeById(List<Explorable> explorableList, long mediaItemId, RecyclerView.Adapter<RecyclerView.ViewHolder> ad, ExplorableListListener explorableListListener)
   {
      if (explorableList == null || mediaItemId == -1)
      {
         return null;
      }
      Explorable myExplorable = null;
      for (Explorable explorable : explorableList)
      {
         if (explorable.getMediaId() == mediaItemId)
         {
            myExplorable = explorable;
            break;
         }
      }
      if (myExplorable != null)
      {
         explorableList.remove(myExplorable);
         // The list given by showResult is a copy of the adapter's items, so the listener call is
         // what passes the shortened list on.
         explorableListListener.updateItems(explorableList);
         ad.notifyDataSetChanged();
         return myExplorable;
      }
      return null;
   }

   /**
    * Toggling load-more off and on resets its state, so a feed that had hit its end can page
    * again. The cursor goes back to the first page and any pending request is cancelled. The
    * reload runs only while the fragment is resumed; otherwise onResume's scheduled refresh picks
    * it up once the list is empty.
    */
   private void onRefresh(final UltimateRecyclerView recyclerView)
   {
      recyclerView.disableLoadmore();
      recyclerView.reenableLoadmore();
      resetNextPage();
      resetAdapter();
      if (isResumed())
      {
         loadData(nextPage, false);
      }
   }

   /**
    * nextPage is reset here only when it is null; a fragment instance that survives view
    * recreation keeps its cursor. onViewCreated can then overwrite the cursor with the saved
    * value.
    */
   protected void setupViews(View rootView)
   {
      UltimateRecyclerView recyclerView = (UltimateRecyclerView) rootView.findViewById(android.R.id.list);
      recyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_SHOW_LOADMORE_ONLY, UltimateRecyclerView.STARTWITH_ONLINE_ITEMS);
      recyclerView.setLoadMoreView(R.layout.load_more);
      recyclerView.setHasFixedSize(false);
      if (nextPage == null)
      {
         resetNextPage();
      }
      recyclerView.setOnLoadMoreListener((itemsCount, maxLastVisiblePosition) -> onLoadMore(itemsCount, maxLastVisiblePosition));
      SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.feedListSwipeRefresh);
      refreshLayout.setOnRefreshListener(() -> onRefresh(recyclerView));
      // The spinner starts 10 px and rests 100 px below the action bar height.
      refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.actionBarHeight) + 10, getResources().getDimensionPixelSize(R.dimen.actionBarHeight) + 100);
      recyclerView.setLayoutManager(new ScrollSmoothLineaerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 300));
   }

   /**
    * The item counts are ignored; paging relies only on the nextPage cursor.
    */
   private void onLoadMore(int itemsCount, int maxLastVisiblePosition)
   {
      loadData(nextPage, true);
   }

   /**
    * Parses one media entry into list. A wrapper holding "object" is unwrapped, and its
    * "content_type" replaces mediaType. The user comes from "actor" if present, else "user". The
    * item data comes from "action_object" if present, and id and timestamp from the unwrapped
    * object. Any type other than "photo" becomes VIDEO; for example
    * {"content_type":"video","object":{...}} gives a VIDEO item.
    */
   private void parseMediaItem(JsonObjectWrapper jsonObject, List<Explorable> list, String mediaType, String source) throws JSONException
   {
      if (mediaType == null)
      {
         mediaType = "photo";
      }
      if (jsonObject.has("object"))
      {
         mediaType = jsonObject.getText("content_type");
         jsonObject = jsonObject.getJSONObject("object");
      }
      JsonObjectWrapper userObject;
      if (jsonObject.has("actor"))
      {
         userObject = jsonObject.getJSONObject("actor");
      } else
      {
         userObject = jsonObject.getJSONObject("user");
      }
      User me = new User(userObject);
      String actionType = jsonObject.has("action_object_content_type") ? jsonObject.getText("action_object_content_type") : mediaType;
      list.add(("photo".equals(actionType) ? Explorable.ExplorableType.PHOTO : Explorable.ExplorableType.VIDEO).fromJson(jsonObject.has("action_object") ? jsonObject.getJSONObject("action_object") : jsonObject, me, jsonObject.getLong("id"), jsonObject.getText("timestamp"), AppUtils.getScreenSize(getActivity()), source));
   }

   /**
    * Only the delete action is allowed.
    */
   @Override
   public boolean isAllowed(String actionName)
   {
      return "DELETE_POST".equals(actionName);
   }

   /**
    * Every action except delete has loading enabled.
    */
   @Override
   public boolean isLoadingEnabled(String actionName)
   {
      return !"DELETE_POST".equals(actionName);
   }

   /**
    * createDeleteDialog can return null, for example depending on the staff-pick flag. In that
    * case no listener is attached and nothing is deleted.
    */
   @Override
   public void onItemAction(final String type, final Explorable explorable)
   {
      final AlertDialogFragment dialog = CommentsFragment.createDeleteDialog(explorable.isStaffPick(), getActivity());
      if (dialog != null)
      {
         dialog.setListener(new listener(explorable, type));
      }
   }

   /**
    * Shows the generic network-error toast only while attached to an activity. It always stops the
    * spinner and disables load-more, so a failed page stops paging until the next refresh.
    */
   private void showNetworkError(final String message)
   {
      FragmentActivity activity = getActivity();
      if (activity != null)
      {
         Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
      }
      stopRefreshDelayed();
      stopLoadMore();
   }

   @SuppressWarnings("unchecked")
   public void parseResponse(String response)
   {
      // A non-empty rating prompt on an empty list adds one promotional item to this page.
      final String rate = AppPrefs.getRatingPrompt(getActivity());
      final Explorable myExplorable;
      final int index;
      if (!"".equals(rate) && adapter.isEmpty())
      {
         // nextInt() % 4 lies in -3..3, and after abs and +1 the index is 1..4. For example, -7 %
         // 4 = -3, giving index 4.
         index = Math.abs(new Random().nextInt() % 4) + 1;
         Analytics.trackEvent(AnalyticsCategory.RATE, "Show", rate);
         myExplorable =
                 Explorable.ExplorableType.PHOTO.create(-2, -2, null, "", this.getString(R.string.googlePlay), 1, null, null,
                         rate, null, -2, -2, false, null, false, false, false, false,
                         -2, null, null, null, null, null,
                         null, -2, false, false);
      } else
      {
         index = -1;
         myExplorable = null;
      }
      // Timestamp replies are a bare JSON array. The other modes return an object whose "results"
      // hold the items and whose "next" holds the cursor. Any JSONException discards the whole
      // page and shows the network error.
      if (feedType == FeedType.TIMESTAMP)
      {
         List<Explorable> items = new ArrayList<>();
         try
         {
            final JsonArrayWrapper jsonArray = new JsonArrayWrapper(response);
            for (int index1 = 0, length = jsonArray.length(); index1 < length; index1++)
            {
               parseMediaItem(jsonArray.getJSONObject(index1), items, null, null);
            }
            resetTimestampRender(index, myExplorable, items);
         } catch (JSONException e)
         {
            showNetworkError(e.getMessage());
         }
      } else if (feedType == FeedType.PAGE)
      {
         List<Explorable> items = new ArrayList<>();
         try
         {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
            final JsonArrayWrapper jsonArray = jsonObject.getJSONArray("results");
            for (int index1 = 0, length = jsonArray.length(); index1 < length; index1++)
            {
               JsonObjectWrapper wrapper = jsonArray.getJSONObject(index1);
               JsonObjectWrapper objectWrapper = wrapper.getJSONObject("object");
               JsonObjectWrapper userObject = objectWrapper.getJSONObject("user");
               User me = new User(userObject);
               String contentType = wrapper.getText("content_type");
               items.add(("photo".equals(contentType) ? Explorable.ExplorableType.PHOTO : Explorable.ExplorableType.VIDEO).fromJson(objectWrapper, me, objectWrapper.getLong("id"), objectWrapper.getText("timestamp"),
                       AppUtils.getScreenSize(getActivity()), null));
            }
            appendPage(items, index, myExplorable, jsonObject);
         } catch (JSONException e)
         {
            showNetworkError(e.getMessage());
         }
      } else
      {
         List<Explorable> items = new ArrayList<>();
         try
         {
            JsonObjectWrapper jsonObject = new JsonObjectWrapper(response);
            final JsonArrayWrapper jsonArray = jsonObject.getJSONArray("results");
            for (int index1 = 0, size = jsonArray.length(); index1 < size; index1++)
            {
               JsonObjectWrapper wrapper = jsonArray.getJSONObject(index1);
               // Advanced-feed results mix media items, which are parsed with their "source", with
               // other entries that become plain photo cards through parseExplorable.
               if ("media_item".equals(wrapper.getText("item_type")))
               {
                  String source = wrapper.getText("source");
                  wrapper = wrapper.getJSONObject("object");
                  parseMediaItem(wrapper, items, null, source);
               } else
               {
                  wrapper = wrapper.getJSONObject("object");
                  items.add(parseExplorable(wrapper));
               }

            }
            appendPage(items, index, myExplorable, jsonObject);
         } catch (JSONException e)
         {
            showNetworkError(e.getMessage());
         }
      }
   }

   /**
    * ERROR and CANCEL stop the spinners but do not return, so a non-null responseText is still
    * parsed below. Other types except STRING are ignored. The text is an envelope whose
    * RESPONSE_STATUS and RESPONSE_TEXT carry the HTTP status and body.
    */
   @Override
   public void showResult(ResponseType type, String call, String responseText)
   {
      if (type == ResponseType.ERROR)
      {
         showNetworkError(this.getString(R.string.networkError));
      } else if (type == ResponseType.CANCEL)
      {
         stopRefreshDelayed();
         stopLoadMore();
      } else if (type != ResponseType.STRING)
      {
         return;
      }
      if (responseText == null)
      {
         return;
      }
      JsonObjectWrapper wrapper;
      try
      {
         wrapper = new JsonObjectWrapper(responseText);
      } catch (JSONException e)
      {
         return;
      }
      try
      {
         int responseStatus = wrapper.getInt("RESPONSE_STATUS");
         String responseString = wrapper.getText("RESPONSE_TEXT");
         // Feed replies are recognised by feedKey or a fixed set of call names. Only status 200 is
         // parsed; any other status appends its code to the error, for example "… 404".
         if ("advanced_newsfeed".equals(call) || "explore".equals(call) || "discover".equals(call) || feedKey.equals(call) || "user_content/nearby".equals(call))
         {
            if (responseStatus == HttpURLConnection.HTTP_OK)
            {
               parseResponse(responseString);
            } else
            {
               showNetworkError(new StringBuilder(this.getString(R.string.networkError)).append(' ').append(responseStatus).toString());
            }
         } else if ("DELETE_POST".equals(call))
         {
            // Only 204 No Content counts as a successful delete. Any other status leaves
            // pendingDeleteId set.
            if (responseStatus == HttpURLConnection.HTTP_NO_CONTENT)
            {
               Toast.makeText(getActivity(), R.string.done, Toast.LENGTH_SHORT).show();
               List<Explorable> items = new ArrayList<>(adapter.getItems());
               Explorable myExplorable = removeById(items, pendingDeleteId, adapter, adapter);
               if (myExplorable != null)
               {
                  FragmentActivity activity = getActivity();
                  if (activity instanceof ExplorerView)
                  {
                     ((ExplorerView) activity).showExplorable(myExplorable, true);
                  }
               }
               pendingDeleteId = -1;
            } else
            {
               Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            }
         }
      } catch (JSONException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Both lookups go through the root view on every call and throw RidersException when
    * getRootView2 does.
    */
   public UltimateRecyclerView getRecyclerView() throws RidersException
   {
      return (UltimateRecyclerView) getRootView2().findViewById(android.R.id.list);
   }

   protected SwipeRefreshLayout getRefreshLayout() throws RidersException
   {
      return (SwipeRefreshLayout) getRootView2().findViewById(R.id.feedListSwipeRefresh);
   }

   /**
    * Copies the changed item into every list entry with the same media id, with no break, so
    * duplicates are updated too. The host activity must be an ExplorerView, because the cast is
    * unchecked.
    */
   @Override
   public void onDataChanged(Bundle result)
   {
      Explorable explorable = result.getParcelable("EXPLORABLE");
      if (explorable != null)
      {
         ((ExplorerView) getActivity()).showExplorable(explorable, false);
         for (Explorable myExp : adapter.getItems())
         {
            if (myExp.getMediaId() == explorable.getMediaId())
            {
               myExp.copyFrom(explorable);
            }
         }
         adapter.notifyDataSetChanged();
      }
   }

   /**
    * Sizes the view first: the width is size, and the height is specialHeight or size when
    * specialHeight is 0, so size 200 with 0 gives 200x200. The default image is set before the
    * remote load, which starts only for a non-empty URL.
    */
   @Override
   public void loadImage(ImageView imageView, String imageUrl, int defaultChannelImage, int size, boolean circular, int specialHeight)
   {
      if (imageView != null)
      {
         ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
         layoutParams.height = specialHeight == 0 ? size : specialHeight;
         layoutParams.width = size;
         imageView.setImageResource(defaultChannelImage);
      }
      if (imageUrl != null && !"".equals(imageUrl))
      {
         if (imageView != null)
         {
            ImageLoader.load(this, imageUrl, imageView, defaultChannelImage, circular);
         }
      }
   }

   @Override
   public void onDetailsRequested(Explorable explorable)
   {
      FragmentActivity activity = getActivity();
      if (activity instanceof ExplorerView)
      {
         ((ExplorerView) activity).showExplorable(explorable, false);
      }
   }

   @Override
   public void onItemSelected(Explorable explorable)
   {
      // The event label is the media id and the item's like state, for example "42/like".
      // LikeService is then started with the item.
      Analytics.trackEvent(AnalyticsCategory.FEED, "Like", new StringBuilder(Long.toString(explorable.getMediaId())).append('/').append((explorable.isUserLiked() ? "like" : "unlike")).toString());
      Intent intent = new Intent(getActivity(), LikeService.class);
      intent.putExtra("EXPLORABLE", explorable);
      getActivity().startService(intent);
   }

   /**
    * Sets the feed mode from the argument, and creates a location helper only for the
    * "user_content/nearby" feed. Any pending delete id and the coordinates are restored. The
    * checks for the screen name run in order, so a search key matches HASHTAG before any nearby
    * test. A key matching none of them leaves screenName null. A discover tag overrides the screen
    * name with RECENT plus the tag.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      feedKey = getArguments().getString("advanced_newsfeed");
      if ("advanced_newsfeed".equals(feedKey))
      {
         feedType = FeedType.ADVANCED;
      } else if ("discover".equals(feedKey) || "explore".equals(feedKey))
      {
         feedType = FeedType.TIMESTAMP;
      } else
      {
         feedType = FeedType.PAGE;
      }
      if ("user_content/nearby".equals(getArguments().getString("advanced_newsfeed")))
      {
         locationHelper2 = LocationHelper.create(getSettings(), getString(R.string.checkLocal), true, ScreenName.NEAR.label, savedInstanceState, this);
      }
      discoverTag = getArguments().getString("discover");
      discoverDisciplineId = getArguments().getLong("DISCOVER_DISCIPLINE_ID");
      if (savedInstanceState != null)
      {
         pendingDeleteId = savedInstanceState.getLong("DELETE_POST");
         latitude2 = savedInstanceState.getDouble("LATITUDE", 0D);
         longitude2 = savedInstanceState.getDouble("LONGITUDE", 0D);
      }
      ScreenName screenName = null;
      if (feedKey != null)
      {
         if (feedKey.contains("user_content/media/search"))
         {
            screenName = ScreenName.HASHTAG;
         } else if (feedKey.equals("advanced_newsfeed"))
         {
            screenName = ScreenName.FEED;
         } else if (feedKey.equals("user_content/nearby"))
         {
            screenName = ScreenName.NEAR;
         } else if (feedKey.contains("user_content") && feedKey.contains("nearby"))
         {
            screenName = ScreenName.NEAR;
         } else if (feedKey.equals("explore"))
         {
            screenName = ScreenName.EDITORS_PICKS;
         } else if (feedKey.equals("user_content/trending"))
         {
            screenName = ScreenName.TRENDING;
         }
      }
      if (discoverTag != null)
      {
         Analytics.trackScreenWithSuffix(ScreenName.RECENT, discoverTag);
      } else
      {
         Analytics.trackScreen(screenName);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      View rootView;
      rootView = inflater.inflate(R.layout.feed_layout, container, false);
      setupViews(rootView);
      return rootView;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);
      // Lets refreshContent know the view exists.
      viewCreated = true;
      recyclerView = (UltimateRecyclerView) view.findViewById(android.R.id.list);
      if (scrollListener == null)
      {
         // The listener is created once and forwards each vertical scroll delta to the host
         // activity's setMode.
         scrollListener = new RecyclerView.OnScrollListener()
         {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy)
            {
               super.onScrolled(view, dx, dy);
               FragmentActivity activity = getActivity();
               if (activity instanceof ExplorerView)
               {
                  ((ExplorerView) activity).setMode(dy);
               }
            }
         };
      }
      recyclerView.addOnScrollListener(scrollListener);
      if (savedInstanceState != null)
      {
         // The cursor saved in onSaveInstanceState wins over the value set by setupViews. A
         // missing or null saved cursor comes back as "".
         this.nextPage = savedInstanceState.getString("NEXT_PAGE", "");
      }
      if (savedInstanceState == null)
      {
         Analytics.trackEvent(AnalyticsCategory.TABBAR, "Tab : Feed", "");
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState)
   {
      // Runs after onViewCreated, so the field recyclerView that setupAdapter uses is already set.
      super.onActivityCreated(savedInstanceState);
      setupAdapter();
   }

   @Override
   public void onResume()
   {
      try
      {
         // Builds the adapter here only if neither the list nor the fragment holds one.
         if (getRecyclerView().getAdapter() == null && adapter == null)
         {
            setupAdapter();
         }
      } catch (RidersException e)
      {
         e.printStackTrace();
      }
      // Applies edits made on other screens before the scheduled refresh runs. The host activity
      // must be an ExplorerView.
      final ExplorerView explorerView = (ExplorerView) getActivity();
      if (adapter != null)
      {
         applyChanges(adapter.getItems(), explorerView, adapter);
      }
      if (locationHelper2 != null)
      {
         locationHelper2.resume(this);
      }
      super.onResume();
      // Lets an empty list load its first page shortly after resuming.
      scheduleRefresh();
   }

   @Override
   public void pauseLocation()
   {
      if (locationHelper2 != null)
      {
         locationHelper2.pause();
      }
   }

   @Override
   public void onStartLocation()
   {
      if (locationHelper2 != null)
      {
         locationHelper2.start(this);
      }
   }

   /**
    * Takes a single fix, so updates stop as soon as one arrives. It stores the coordinates, which
    * makes the nearby branch of loadData send lat/long, and schedules the load.
    */
   @Override
   public void onLocationChanged(Location location)
   {
      if (locationHelper2 != null)
      {
         locationHelper2.cancel();
         locationHelper2.removeUpdates();
      }
      LocationHelper.dismiss(getSettings());
      latitude2 = location.getLatitude();
      longitude2 = location.getLongitude();
      scheduleRefresh();
   }

   @Override
   public void stopLocation()
   {

   }

   @Override
   public void onLocationFailed()
   {
      Toast.makeText(getActivity(), R.string.failedToGetLocation, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onDestroyView()
   {
      // Removes the listeners and drops the references so the destroyed view is not kept;
      // onViewCreated builds a fresh listener next time.
      recyclerView.removeOnScrollListener(scrollListener);
      recyclerView.mRecyclerView.clearOnScrollListeners();
      scrollListener = null;
      recyclerView = null;
      super.onDestroyView();
   }

   @Override
   public void onPause()
   {
      // Stops location updates while paused; onResume resumes the helper.
      super.onPause();
      if (locationHelper2 != null)
      {
         locationHelper2.removeUpdates();
      }
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // Saves the pending delete, the coordinates and the cursor, which onCreate and onViewCreated
      // read back.
      outState.putLong("DELETE_POST", pendingDeleteId);
      outState.putDouble("LATITUDE", latitude2);
      outState.putDouble("LONGITUDE", longitude2);
      outState.putString("NEXT_PAGE", nextPage);
      if (locationHelper2 != null)
      {
         locationHelper2.saveState(outState);
      }
   }

   @Override
   public void refreshContent()
   {
      // Scrolls to the top only once a view exists.
      if (viewCreated)
      {
         try
         {
            ProfileFragment.scrollToTop(getRecyclerView().mRecyclerView);
         } catch (RidersException e)
         {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onStop()
   {
      if (locationHelper2 != null)
      {
         locationHelper2.stop();
      }
      super.onStop();
   }

   @Override
   public BaseActivity getSettings()
   {
      // The host activity must be a BaseActivity, because the cast is unchecked.
      return (BaseActivity) getActivity();
   }
}
