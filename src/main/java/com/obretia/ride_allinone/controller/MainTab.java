/*
 * Defines the five main tabs, each pairing a view id with the fragment class it shows, a title
 * resource, a plain label and an action-bar flag. createFragment builds that fragment by class
 * name through Fragment.instantiate. It passes an argument Bundle whose keys depend on the tab: a
 * title, back and title hiding, and for some tabs a nested action-bar Bundle plus a menu choice.
 */
package com.obretia.ride_allinone.controller;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.fragments.find.CoachListFragment;

import addmedia.FeedFragment;
import addmedia.UserActivityFragment;

import app.profile.ProfileFragment;

import app.trick.SportListFragment;

public enum MainTab
{
   SPORTS(R.id.tabTricks, SportListFragment.class.getCanonicalName(), R.string.tricks, "Tricks", true),
   FEED(R.id.tabFeed, FeedFragment.class.getCanonicalName(), R.string.empty, "Feed", false),
   SEARCH(R.id.tabSearch, CoachListFragment.class.getCanonicalName(), R.string.empty, "Search", true),
   NOTIFICATIONS(R.id.tabNotifications, UserActivityFragment.class.getCanonicalName(), R.string.notifications, "Notifications", true),
   PROFILE(R.id.tabProfile, ProfileFragment.class.getCanonicalName(), R.string.profile, "Profile", false);

   /**
    * View id that identifies this tab.
    */
   public final int tabId;
   /**
    * True for SPORTS, SEARCH and NOTIFICATIONS, false for FEED and PROFILE.
    */
   public final boolean showActionBar;
   public final String label;
   /**
    * Canonical class name, resolved by reflection in createFragment rather than referenced
    * directly.
    */
   private final String fragmentClassName;
   private final int titleRes;

   MainTab(int tabId, String fragmentClassName, int titleRes, String label, boolean showActionBar)
   {
      this.tabId = tabId;
      this.fragmentClassName = fragmentClassName;
      this.titleRes = titleRes;
      this.label = label;
      this.showActionBar = showActionBar;
   }

   Fragment createFragment(Activity activity)
   {
      Bundle args = new Bundle();
      // Every tab starts from its own title resource. FEED and SEARCH use R.string.empty here, and
      // FEED supplies its real title in the nested action-bar Bundle instead.
      args.putString("ACTIVITY_TITLE", activity.getString(titleRes));
      args.putBoolean("HIDE_BACK", true);
      // Only FEED, PROFILE, SPORTS and SEARCH add extras. NOTIFICATIONS falls through with just
      // the title and HIDE_BACK.
      if(this == FEED)
      {
         Bundle ab = new Bundle();
         ab.putString("ACTIVITY_TITLE", activity.getString(R.string.feed));
         args.putBundle("AB_BUNDLE", ab);
         // AB_MENU carries an enum ordinal, so reordering the ActionBarOption constants changes
         // what the receiver decodes.
         args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
      }
      else if(this == PROFILE)
      {
         // HIDE_BACK is already true from above. The profile tab differs by hiding the title and
         // blanking ACTIVITY_TITLE.
         args.putBoolean("HIDE_BACK", true);
         args.putBoolean("HIDE_TITLE", true);
         args.putString("ACTIVITY_TITLE", "");
      }
      else if(this == SPORTS)
      {
         Bundle ab = new Bundle();
         ab.putString("ACTIVITY_TITLE", activity.getString(titleRes));
         args.putBundle("AB_BUNDLE", ab);
         args.putInt("AB_MENU", ActionBarOption.ADD.ordinal());
      }
      else if(this == SEARCH)
      {
         Bundle ab = new Bundle();
         // The search hint is stored under the SEARCH constant's name rather than a fixed key, so
         // renaming that constant changes the key.
         ab.putString(ActionBarOption.SEARCH.name(), activity.getString(R.string.searchBySportNameOrLocation));
         ab.putInt("SEARCH_FONT_SIZE", 14);
         ab.putBoolean("SEARCH_VIEW", false);
         ab.putInt("SEARCH_BG", R.layout.find_riders_search_editor);

         args.putInt("BG_COLOR", R.color.white);
         args.putInt("TITLE_COLOR", R.color.findRidersGrey);

         args.putBundle("AB_BUNDLE", ab);
         args.putInt("AB_MENU", ActionBarOption.SEARCH.ordinal());
      }
      // Fragment.instantiate creates the class reflectively from the name, so each listed fragment
      // needs a public no-argument constructor.
      return Fragment.instantiate(activity, fragmentClassName, args);
   }
}
