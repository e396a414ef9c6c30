/*
 * Data-binding model for one coach offer card. It copies display strings from the CoachItem once,
 * at construction. Taps open the coach's profile or an email to the coach through Navigator, using
 * the owning fragment's activity.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachItem;

/**
 * View model of the coach offer card (CoachOfferBinding) on the coach detail screen: the offer,
 * its prices and place; the contact link is hidden on the user's own offer.
 */
public class CoachOfferViewModel
{
   private final CoachDetailFragment fragment;
   /**
    * Computed once at construction; isHidden exposes it to the layout.
    */
   private final boolean hidden;
   public final CoachItem item;
   public final String title;
   public final String price;
   public final String date;
   public final String status;

   CoachOfferViewModel(CoachItem item, CoachDetailFragment fragment, long currentUserId)
   {
      this.item = item;
      this.fragment = fragment;
      Coach coach = item.getCoach();
      this.title = String.valueOf(coach.getOffer());
      this.price = coach.getPriceFull();
      this.status = coach.getAbout();
      // The "date" field is filled from the item's location, not from a date.
      this.date = item.getLocation();
      // If the current user's id is 42 and the coach's user id is 42, the card is hidden, and it
      // is also hidden when the coach has no user.
      this.hidden = coach.getUser() == null || coach.getUser().getUserId() == currentUserId;
   }

   public boolean isHidden()
   {
      return hidden;
   }

   public void onOfferClick()
   {
      // Needs the coach's user; the fragment is passed as well as its activity.
      Navigator.openProfileById(fragment.getActivity(), item.getCoach().getUser().getUserId(), fragment);
   }

   public void onStatusClick()
   {
      Navigator.openCoachContactEmail(fragment.getActivity(), item.getCoach());
   }
}
