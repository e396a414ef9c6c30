/*
 * Recycler adapter for coach and user search results. A tap on a row goes from
 * CoachItemViewModel.onTap through selectCoach into an RxJava PublishSubject, which getClicks
 * exposes to subscribers. bindItemViewHolder builds a fresh view model for each bind, resolves the
 * sport name and then sets text and visibility on every row view. The signed-in user id is read
 * once, at construction, and used to hide the contact button on the user's own row.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.databinding.FindRidersItemBindingBase;
import app.prefs.AppPrefs;
import app.prefs.PictureUtils;
import app.prefs.ImageLoader;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.CoachItem;

import app.recycler2.BaseHolder;

import ui.recycler.RecyclerListAdapter;

import app.prefs.TrickRepository;

import java.util.List;

public class CoachListAdapter extends RecyclerListAdapter<CoachItem, CoachListAdapter.CoachViewHolder>
{
   /**
    * A PublishSubject emits only to current subscribers, so taps made before anyone subscribes to
    * getClicks are not delivered.
    */
   private final rx.subjects.PublishSubject<CoachItem> clicks = rx.subjects.PublishSubject.create();
   final Fragment fragment;
   /**
    * Stays 0 when the fragment has no activity at construction time.
    */
   private long currentUserId;

   public CoachListAdapter(List<CoachItem> list, Fragment fragment)
   {
      super(list);
      this.fragment = fragment;
      FragmentActivity activity = fragment.getActivity();
      if (activity != null)
      {
         currentUserId = AppPrefs.getUid(activity);
      }
   }

   @Override
   public BaseHolder onCreateViewHolder(final ViewGroup parent)
   {
       // Inflates getLayoutId() without attaching to the parent, leaving attachment to the
       // RecyclerView.
       CoachViewHolder holder = new CoachViewHolder((FindRidersItemBindingBase) DataBindingUtil.inflate(
               LayoutInflater.from(parent.getContext()), getLayoutId(), parent, false));
       return holder;
   }

   rx.Observable<CoachItem> getClicks()
   {
      return clicks.asObservable();
   }

   @Override
   public CoachViewHolder newHeaderHolder(View root)
   {
      // Header and plain holders wrap a bare View and leave binding null.
      return new CoachViewHolder(new View(root.getContext()));
   }

   @Override
   public CoachViewHolder getViewHolder(View root)
   {
      return new CoachViewHolder(new View(root.getContext()));
   }

   public void selectCoach(CoachItemViewModel model)
   {
      // Emits the tapped row's item to every current subscriber of getClicks.
      clicks.onNext(model.item);
   }

   @Override
   protected void bindItemViewHolder(CoachViewHolder holder, CoachItem item, int position)
   {
      String buf = "";
      // A disciplineId of 0 skips the lookup, and a RidersException is only printed. In both cases
      // the detail text stays "".
      if (item.getDisciplineId() != 0)
      {
         try
         {
            buf = TrickRepository.getSportName(item.getDisciplineId(), holder.getContext());
         }
         catch (RidersException e)
         {
            e.printStackTrace();
         }
      }
      // A new model on each bind keeps state from leaking between recycled rows.
      CoachItemViewModel model = new CoachItemViewModel(item, buf, this, currentUserId);
      holder.binding.setCoachItemViewModel(model);
      String pictureUrl = PictureUtils.scaleUrl(model.user.getPhoto(), holder.getContext(), PictureUtils.PictureSize.MEDIUM);
      // Each view's visibility and text is set in both branches because holders are reused for
      // rows of either kind.
      holder.binding.coachItemContactButton.setVisibility(model.isVisible ? View.VISIBLE : View.GONE);
      holder.binding.coachItemBadge.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      holder.binding.coachItemPriceLabel.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      holder.binding.coachItemPrice.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      if(model.isCoach)
         holder.binding.coachItemPrice.setText(model.item.getCoach().getPriceFull());
      holder.binding.coachItemOffer.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      if(model.isCoach)
         holder.binding.coachItemOffer.setText(model.item.getCoach().getOffer());
      // A null location or the literal text "null" clears the field, so a recycled row never keeps
      // the previous text.
      if(model.item.getLocation() != null && !"null".equals(model.item.getLocation()))
         holder.binding.coachItemLocation.setText(model.item.getLocation());
      else holder.binding.coachItemLocation.setText("");


      // Shown only when hasEmail and hasPhone are both true, that is, when location and distance
      // are both present.
      holder.binding.coachItemContact.setVisibility(model.hasEmail && model.hasPhone? View.VISIBLE : View.GONE);
      if(model.item.getDistance() != null && !"null".equals(model.item.getDistance()))
         holder.binding.coachItemDistance.setText(model.item.getDistance());
      else holder.binding.coachItemDistance.setText("");
      holder.binding.coachItemOfferLabel.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      // The user's name goes into the coachItemRating view, with the same null and "null"
      // handling.
      if(model.user.getName() != null && !"null".equals(model.user.getName()))
         holder.binding.coachItemRating.setText(model.user.getName());
      else holder.binding.coachItemRating.setText("");
      // Only the top padding changes: coaches get coachItemDisciplineMarginTopEmpty and others
      // coachItemDisciplineMarginTop. The other three sides keep their current values.
      holder.binding.coachItemDiscipline.setPadding(holder.binding.coachItemDiscipline.getPaddingLeft(),  model.isCoach?
            holder.binding.getRoot().getContext().getResources().getDimensionPixelSize(R.dimen.coachItemDisciplineMarginTopEmpty) :
            holder.binding.getRoot().getContext().getResources().getDimensionPixelSize(R.dimen.coachItemDisciplineMarginTop),
            holder.binding.coachItemDiscipline.getPaddingRight(), holder.binding.coachItemDiscipline.getPaddingBottom());

      // This sets the discipline view from the detail text.
      if(model.detail != null && !"null".equals(model.detail))
         holder.binding.coachItemDiscipline.setText(model.detail);
      else holder.binding.coachItemDiscipline.setText("");
      // Loads the scaled MEDIUM photo URL into the avatar, with find_riders_rider_default as the
      // drawable resource passed in.
      ImageLoader.load(
            fragment,
            pictureUrl,
            holder.binding.coachAvatar,
            R.drawable.find_riders_rider_default,
            true, null);
      ((RelativeLayout.LayoutParams) holder.binding.coachAvatar.getLayoutParams()).addRule(RelativeLayout.BELOW, model.isCoach? R.id.coachDiscipline : 0);
   }

   @Override
   protected CoachViewHolder createItemViewHolder(View view)
   {
      // Binds to an already inflated view instead of inflating a new one.
      return new CoachViewHolder((FindRidersItemBindingBase) DataBindingUtil.bind(view));
   }

   @Override
   protected int getLayoutId()
   {
      return R.layout.coach_list_item;
   }

   protected CoachViewHolder createEmptyHolder(View empty)
   {
      return null;
   }

   public static class CoachViewHolder extends BaseHolder
   {
      FindRidersItemBindingBase binding;
      /**
       * Only this constructor sets binding; the View constructor leaves it null.
       */
      CoachViewHolder(FindRidersItemBindingBase binding)
      {
         super(binding.getRoot());
         this.binding = binding;
      }
      public CoachViewHolder(View itemView)
      {
         super(itemView);
      }
   }
}
