/*
 * Wraps one CoachItem as the data-binding model for a search-result row. The constructor derives
 * display flags once. onTap hands the item to the adapter, and showContactChooser builds a dialog
 * from the user's non-empty social handles and opens the chosen one. The dialog labels, fields and
 * values lists are filled in the same order, so a dialog index points to the same entry in each.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.text.TextUtils;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachItem;
import com.obretia.ride_allinone.presenter.response.UserCoach;

import app.profile.BioField;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import dialogs.ListDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CoachItemViewModel
{
   /**
    * Gives access to the host fragment for strings and the activity, and to selectCoach for tap
    * delivery.
    */
   private final CoachListAdapter adapter;
   public final boolean isCoach;
   public final boolean hasEmail;
   public final boolean hasPhone;
   public final CoachItem item;
   public final UserCoach user;
   public final String detail;
   public final boolean isVisible;

   CoachItemViewModel(CoachItem item, String detail, CoachListAdapter adapter, long currentUserId)
   {
      this.item = item;
      // Uses the item's own user when present, otherwise the user attached to the coach.
      this.user = item.getUser() == null? item.getCoach().getUser() : item.getUser();
      Coach coach = item.getCoach();
      isCoach = coach != null;
      this.detail = detail;
      // hasEmail is derived from the location and hasPhone from the distance. Each counts as
      // present unless it is null or the literal text "null".
      this.hasEmail = item.getLocation() != null && !"null".equals(item.getLocation());
      this.hasPhone = item.getDistance() != null && !"null".equals(item.getDistance());
      this.adapter = adapter;
      // Hidden for the current user's own row, for any coach, and when all four handles are empty.
      // For example, a non-coach other user with only one handle set gets a visible contact
      // button.
      this.isVisible = !(currentUserId == user.getUserId() || isCoach || (TextUtils.isEmpty(user.getFacebook())
            && TextUtils.isEmpty(user.getSnapchat()) && TextUtils.isEmpty(user.getVk()) && TextUtils.isEmpty(user.getTwitter())));
   }

   /**
    * which is the dialog position, valid for fields and values because both were filled in the
    * same order as the dialog labels.
    */
   private void sendMessage(List<BioField> fields, List<String> values, int which)
   {
      fields.get(which).openLink(adapter.fragment.getActivity(),
            values.get(which), user.getUserId(), "",
            AnalyticsCategory.SEARCH);
   }

   private static void logMessageCancel()
   {
      Analytics.trackEvent(AnalyticsCategory.SEARCH, "User : Message : Network", "cancel");
   }

   public void onTap()
   {
      Analytics.trackEvent(AnalyticsCategory.SEARCH, isCoach ? "Coach : Tap" : "User : Tap", "" + user.getUserId());
      adapter.selectCoach(this);
   }

   public void showContactChooser()
   {
      Analytics.trackEvent(AnalyticsCategory.SEARCH, "User : Message", "" + user.getUserId());

      List<String> list = new ArrayList<>();
      List<BioField> fields = new ArrayList<>();
      List<String> values = new ArrayList<>();

      // The order of these four blocks fixes the order of entries in the dialog.
      if (!TextUtils.isEmpty(user.getFacebook()) )
      {
         list.add(adapter.fragment.getString(BioField.FACEBOOK.titleResId));
         fields.add(BioField.FACEBOOK);
         String phone = user.getFacebook();
         values.add(phone);
      }

      if (!TextUtils.isEmpty(user.getSnapchat()) )
      {
         list.add(adapter.fragment.getString(BioField.SNAPCHAT.titleResId));
         fields.add(BioField.SNAPCHAT);
         String phone = user.getSnapchat();
         values.add(phone);
      }

      if (!TextUtils.isEmpty(user.getTwitter()))
      {
         list.add(adapter.fragment.getString(BioField.TWITTER.titleResId));
         fields.add(BioField.TWITTER);
         String phone = user.getTwitter();
         values.add(phone);
      }

      if (!TextUtils.isEmpty(user.getVk()) )
      {
         list.add(adapter.fragment.getString(BioField.VK.titleResId));
         fields.add(BioField.VK);
         String phone = user.getVk();
         values.add(phone);
      }

      ListDialogFragment dialog = ListDialogFragment.showListDialog(
            adapter.fragment.getActivity(),
            adapter.fragment.getString(R.string.contacts),
            list);

      // The lambda captures the three lists, so they stay usable after this method returns.
      dialog.setItemClickListener((which) -> sendMessage(fields, values, which));
      dialog.setCancelListener(CoachItemViewModel::logMessageCancel);
   }
}
