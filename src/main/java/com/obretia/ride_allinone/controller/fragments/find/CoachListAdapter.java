package com.obretia.ride_allinone.controller.fragments.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import databinding.CoachListItemBinding;
import app.prefs.AppPrefs;
import app.prefs.PictureUtils;
import app.prefs.ImageLoader;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.presenter.response.CoachItem;

import holder.BaseHolder;

import adapter.BaseAdapter;

import repository.TrickRepository;

import java.util.List;

/**
 * Adapter for coach and rider rows; taps are pushed into clicks and read via getClicks.
 */
public class CoachListAdapter extends BaseAdapter<CoachItem, CoachListAdapter.CoachViewHolder>
{
   private final bd.a_2<CoachItem> clicks = bd.a_2.t();
   final Fragment fragment;
   private long currentUserId;

   public CoachListAdapter(List<CoachItem> list, Fragment fragment)
   {
      super(list);
      this.fragment = fragment;
      FragmentActivity activity = fragment.getActivity();
      // Before the fragment is attached there is no activity, so currentUserId stays 0.
      if (activity != null)
      {
         currentUserId = AppPrefs.getUid(activity);
      }
   }

   @Override
   public BaseHolder createViewHolder(final ViewGroup parent)
   {
       CoachViewHolder holder = new CoachViewHolder((CoachListItemBinding) DataBindingUtil.inflate(
               LayoutInflater.from(parent.getContext()), getLayoutRes(), parent, false));
       return holder;
   }

   oc.d_2<CoachItem> getClicks()
   {
      return clicks.b();
   }

   @Override
   public CoachViewHolder createHeaderHolder(View root)
   {
      // Header and footer use a bare View, leaving binding null; bindData must not run on them.
      return new CoachViewHolder(new View(root.getContext()));
   }

   @Override
   public CoachViewHolder createFooterHolder(View root)
   {
      return new CoachViewHolder(new View(root.getContext()));
   }

   public void selectCoach(CoachItemViewModel model)
   {
      // Emits the tapped row's item to whoever reads getClicks.
      clicks.H(model.item);
   }

   @Override
   protected void bindData(CoachViewHolder holder, CoachItem item, int position)
   {
      String buf = "";
      // Discipline id 0 means none, so the name lookup is skipped and the text stays empty.
      if (item.getDisciplineId() != 0)
      {
         try
         {
            buf = TrickRepository.getDisciplineName(item.getDisciplineId(), holder.getContext());
         }
         catch (RidersException e)
         {
            // A failed lookup is only logged and the row shows an empty discipline.
            e.printStackTrace();
         }
      }
      CoachItemViewModel model = new CoachItemViewModel(item, buf, this, currentUserId);
      holder.binding.setCoachItemViewModel(model);
      String pictureUrl = PictureUtils.scaleUrl(model.user.getPictureUrl(), holder.getContext(), PictureUtils.PictureSize.MEDIUM);
      holder.binding.badge.setVisibility(model.isVisible ? View.VISIBLE : View.GONE);
      holder.binding.coachBadge.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      holder.binding.priceLabel.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      holder.binding.priceFull.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      if(model.isCoach)
         holder.binding.priceFull.setText(model.item.getCoach().getPriceFull());
      holder.binding.offer.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      if(model.isCoach)
         holder.binding.offer.setText(model.item.getCoach().getOffer());
      if(model.item.getLocation() != null && "null".equals(model.item.getLocation()))
         holder.binding.location.setText(model.item.getLocation());
      else holder.binding.location.setText("");


      // The contact icon needs both flags, which the view model derives from location and
      // distance.
      holder.binding.contactIcon.setVisibility(model.hasEmail && model.hasPhone? View.VISIBLE : View.GONE);
      if(model.item.getDistance() != null && "null".equals(model.item.getDistance()))
         holder.binding.location.setText(model.item.getDistance());
      else holder.binding.distance.setText("");
      holder.binding.coachDetails.setVisibility(model.isCoach? View.VISIBLE : View.GONE);
      if(model.user.getName() != null && "null".equals(model.user.getName()))
         holder.binding.name.setText(model.user.getName());
      else holder.binding.name.setText("");
      holder.binding.discipline.setPadding(holder.binding.discipline.getPaddingLeft(),  model.isCoach?
            holder.binding.getRoot().getContext().getResources().getDimensionPixelSize(R.dimen.coachItemDisciplineMarginTopEmpty) :
            holder.binding.getRoot().getContext().getResources().getDimensionPixelSize(R.dimen.coachItemDisciplineMarginTop),
            holder.binding.discipline.getPaddingRight(), holder.binding.discipline.getPaddingBottom());

      // This sets the name view again, replacing the text set from the user's name a few lines up.
      if(model.detail != null && "null".equals(model.detail))
         holder.binding.name.setText(model.detail);
      else holder.binding.name.setText("");
      ImageLoader.load(
            fragment,
            pictureUrl,
            holder.binding.avatar,
            R.drawable.find_riders_rider_default,
            true, null);
      ((RelativeLayout.LayoutParams) holder.binding.avatar.getLayoutParams()).addRule(RelativeLayout.BELOW, model.isCoach? R.id.coachDiscipline : 0);
   }

   @Override
   protected int getLayoutRes()
   {
      return R.layout.coach_list_item;
   }

   /**
    * No empty-state holder is provided.
    */
   @Override
   protected CoachViewHolder createEmptyHolder(View empty)
   {
      return null;
   }

   public static class CoachViewHolder extends BaseHolder
   {
      CoachListItemBinding binding;
      CoachViewHolder(CoachListItemBinding binding)
      {
         super(binding.root);
         this.binding = binding;
      }
      public CoachViewHolder(View itemView)
      {
         super(itemView);
      }
   }
}
