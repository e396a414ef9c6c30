/*
 * Builds the Explore side menu: a fixed set of feed tabs, an "All sports" header, then one entry
 * per sport loaded from the local database in Seq order. buildNavBar gathers the entries as
 * ExploreTabItem objects, wraps them in ExploreNavAdapter and adds every view it produces straight
 * into the navList LinearLayout. Each entry's open closes the nav menu and, after the delay
 * closeNavMenu returns, replaces the current fragment with a FeedFragment whose arguments choose
 * the feed. The same arguments carry the entry's localized title under AB_BUNDLE/ACTIVITY_TITLE,
 * which the adapter later compares to mark the selected entry.
 */
package com.obretia.ride_allinone.controller;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.SportDao;

import app.databinding.font.Sport;
import app.databinding.font.SportTranslation;

import addmedia.FeedFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.prefs.TrickRepository;

import app.fonts.FontManager;

import app.prefs.AppComponent;
import app.prefs.DebouncedClickListener;

public class ExploreNavBar
{
	/**
	 * A menu entry has three parts. The default title is what analytics receives. The localized
	 * title is shown and is also matched against the current fragment's title to find the selected
	 * entry. open performs the navigation.
	 */
	interface ExploreTabItem
	{
		String getDefaultTitle();

		String getLocalizedTitle(ExploreActivity activity);

		void open(ExploreActivity activity);
	}

	/**
	 * The fixed entries. Their ordinals double as list positions: the adapter treats every
	 * position below All_SPORTS as a tab, All_SPORTS itself as the header and everything after it
	 * as a sport. All_SPORTS must therefore stay the last constant.
	 */
	enum ExploreTab implements ExploreTabItem
	{
		FEED(R.string.feed, "Feed"),
		TRENDING(R.string.trending, "Trending"),
		EDITORS_PICK(R.string.editorsPick, "Editors Picks"),
		NEARBY(R.string.nearby, "Nearby"),
		All_SPORTS(R.string.allDisciplines, "All sports");

		public final String defaultTitle;
		public final int titleResId;

		ExploreTab(int titleResId, String defaultTitle) {
			this.defaultTitle = defaultTitle;
			this.titleResId = titleResId;
		}

		@Override
		public String getDefaultTitle() {
			return defaultTitle;
		}

		@Override
		public String getLocalizedTitle(ExploreActivity activity) {
			return activity.getString(titleResId);
		}

		@Override
		public void open(ExploreActivity activity) {
			// One Bundle is created here and filled inside the posted Runnable, so its contents
			// are only complete when the fragment replacement runs.
			final Bundle args = new Bundle();
			Navigator.setAlignArgument(false, args);
			// All_SPORTS has no case, so opening the header entry does nothing here.
			switch (this) {
				case FEED: {
					// closeNavMenu returns how long to wait. Posting the replacement on navView
					// with that delay lets the menu close before the new fragment is put in place.
					int delay = activity.closeNavMenu(false);
					activity.navView.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The top-level title is the empty string resource, while the real
							// title travels in AB_BUNDLE. The adapter reads AB_BUNDLE's
							// ACTIVITY_TITLE to decide which entry is selected, so that value must
							// equal getLocalizedTitle.
							args.putString("ACTIVITY_TITLE",
											activity.getString(R.string.empty));
							Bundle activityTitleArgument = new Bundle();
							activityTitleArgument.putString("ACTIVITY_TITLE",
											activity.getString(titleResId));
							args.putBundle("AB_BUNDLE", activityTitleArgument);
							args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
							args.putBoolean("HIDE_BACK", true);
							// The four tabs build identical arguments except this value, which
							// picks the feed FeedFragment loads: advanced_newsfeed,
							// user_content/trending, explore or user_content/nearby.
							args.putString("advanced_newsfeed", "advanced_newsfeed");
							activity.replaceWithNewFragment(FeedFragment.class.getCanonicalName(), args);
						}
					}, delay);
					break;
				}
				case TRENDING: {
					int delay = activity.closeNavMenu(false);
					activity.navView.postDelayed(new Runnable() {
						@Override
						public void run() {
							args.putString("ACTIVITY_TITLE",
											activity.getString(R.string.empty));
							Bundle activityTitleArgument = new Bundle();
							activityTitleArgument.putString("ACTIVITY_TITLE",
											activity.getString(titleResId));
							args.putBundle("AB_BUNDLE", activityTitleArgument);
							args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
							args.putBoolean("HIDE_BACK", true);
							args.putString("advanced_newsfeed", "user_content/trending");
							activity.replaceWithNewFragment(FeedFragment.class.getCanonicalName(), args);
						}
					}, delay);
					break;
				}
				case EDITORS_PICK: {
					int delay = activity.closeNavMenu(false);
					activity.navView.postDelayed(new Runnable() {
						@Override
						public void run() {
							args.putString("ACTIVITY_TITLE",
											activity.getString(R.string.empty));
							Bundle activityTitleArgument = new Bundle();
							activityTitleArgument.putString("ACTIVITY_TITLE",
											activity.getString(titleResId));
							args.putBundle("AB_BUNDLE", activityTitleArgument);
							args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
							args.putBoolean("HIDE_BACK", true);
							args.putString("advanced_newsfeed", "explore");
							activity.replaceWithNewFragment(FeedFragment.class.getCanonicalName(), args);
						}
					}, delay);
					break;
				}
				case NEARBY: {
					int delay = activity.closeNavMenu(false);
					activity.navView.postDelayed(new Runnable() {
						@Override
						public void run() {
							args.putString("ACTIVITY_TITLE",
											activity.getString(R.string.empty));
							Bundle activityTitleArgument = new Bundle();
							activityTitleArgument.putString("ACTIVITY_TITLE",
											activity.getString(titleResId));
							args.putBundle("AB_BUNDLE", activityTitleArgument);
							args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
							args.putBoolean("HIDE_BACK", true);
							args.putString("advanced_newsfeed", "user_content/nearby");
							activity.replaceWithNewFragment(FeedFragment.class.getCanonicalName(), args);
						}
					}, delay);
					break;
				}
			}
		}
	}

	/**
	 * Turns ExploreTabItem objects into styled TextViews. buildNavBar calls getView once per
	 * position, so the selection state and click behaviour fixed here hold until the menu is
	 * rebuilt.
	 */
	static class ExploreNavAdapter extends BaseAdapter
	{
		final ExploreTabItem[] items;
		final ExploreActivity activity;

		public ExploreNavAdapter(ExploreTabItem[] items, ExploreActivity activity) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A null array is treated as empty. getItem follows the same rule, but getView indexes
			// the array directly.
			return items == null ? 0 : items.length;
		}

		@Override
		public Object getItem(int position) {
			return items == null ? null : items[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            final TextView v = (TextView) convertView != null
                    ? (TextView) convertView
                    : (TextView) LayoutInflater.from(activity)
                    .inflate(R.layout.navbar_item, parent, false);

			final ExploreTabItem item = items[position];

			// The item whose title matches the current fragment's title is the selected one
			Bundle args = null;
			Fragment fragment = activity.getCurrentFragment();
			if (fragment != null) {
				args = fragment.getArguments().getBundle("AB_BUNDLE");
			}
			String title = args == null ? "" : args.getString("ACTIVITY_TITLE");
			// An entry counts as selected when its localized title equals the ACTIVITY_TITLE
			// inside the current fragment's AB_BUNDLE. With no fragment or no AB_BUNDLE the title
			// is the empty string, and nothing matches.
			final boolean isSelected = item.getLocalizedTitle(activity).equals(title);

			// The listener captures isSelected and position as they were when the view was built.
			v.setOnClickListener(new DebouncedClickListener()
			{
				@Override
				public void onClicked(View w) {
					// The All sports header leaves the menu open. Every other entry closes it
					// first, even when that entry is already selected.
					if (position != ExploreTab.All_SPORTS.ordinal()) {
						activity.closeNavMenu(false);
					}
					// Clicking the entry that is already shown only closes the menu, without
					// logging or reloading.
					if (isSelected) {
						return;
					}
					if (position != ExploreTab.All_SPORTS.ordinal()) {
						Analytics.trackEvent(AnalyticsCategory.OTHER,
								"Feed menu : Select", item.getDefaultTitle());
					}
					// open calls closeNavMenu again itself and waits the delay it returns before
					// switching fragments.
					item.open(activity);
				}
			});

			// Selected entries use the inverse text colour. The header ignores this and always
			// uses all_sports_color.
			ColorStateList textColor = isSelected
					? activity.getResources().getColorStateList(R.color.navbar_text_color_inverse)
					: activity.getResources().getColorStateList(R.color.navbar_text_color);

			// Fixed tabs, then the "All sports" header, then the sports
			if (position < ExploreTab.All_SPORTS.ordinal()) {
				// Tab titles are upper-cased with Locale.US, so the result does not change with
				// the device locale.
				v.setText(item.getLocalizedTitle(activity).toUpperCase(Locale.US));
				v.setPadding(0, 0, 0, 0);
				v.setTextColor(textColor);
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				v.setTypeface(FontManager.getBoldFont());
			} else if (position == ExploreTab.All_SPORTS.ordinal()) {
				v.setText(item.getLocalizedTitle(activity));
				v.setPadding(0, 60, 0, 60);
				v.setTextColor(activity.getResources().getColor(R.color.all_sports_color));
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				v.setTypeface(FontManager.getSemiboldFont());
			} else {
				v.setText(item.getLocalizedTitle(activity));
				v.setPadding(0, 0, 0, 40);
				v.setTextColor(textColor);
				v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				v.setTypeface(FontManager.getRegularFont());
			}
			return v;
		}
	}

	/**
	 * Reads all sports ordered by Seq and looks up a translation for each. It then rebuilds
	 * navList from the fixed tabs plus one entry per translated sport.
	 */
	static void buildNavBar(ExploreActivity activity, View navView) {
		LinearLayout list = navView.findViewById(R.id.navList);
		org.greenrobot.greendao.query.QueryBuilder<Sport> sportQuery = AppComponent.getComponent().getDaoSession().getSportDao().queryBuilder();
		List<Sport> disciplines = sportQuery.orderAsc(SportDao.Properties.Seq).build().list();
		List<SportTranslation> translations = new ArrayList<>();
		for(Sport discipline: disciplines) {
			// A sport whose translation lookup throws RidersException is logged and left out of
			// the menu; the build continues with the rest.
			try {
				translations.add(TrickRepository.getSportTranslation(discipline.getId(), activity));
			} catch (RidersException e) {
				e.printStackTrace();
			}
		}
		// With no translations at all nothing is built, and navList keeps whatever it already
		// held, fixed tabs included.
		if(translations.size() > 0) {
			// Example: 5 fixed entries and 3 translations give 8 items. Positions 0 to 3 are the
			// tabs, 4 is the All sports header and 5 to 7 are the sports in Seq order.
			int itemCount = ExploreTab.values().length + translations.size();
			int i = 0;
			ExploreTabItem[] items = new ExploreTabItem[itemCount];
			for (ExploreTabItem item : ExploreTab.values()) {
				items[i++] = item;
			}
			for (SportTranslation translation : translations) {
				final SportTranslation finalTranslation = translation;
				// Each sport entry uses the sport name as its analytics title. Its translation
				// description serves as the displayed title, the AB_BUNDLE title and the selection
				// key.
				items[i++] = new ExploreTabItem() {
					@Override
					public String getDefaultTitle() {
						return finalTranslation.getSport().getName();
					}

					@Override
					public String getLocalizedTitle(ExploreActivity activity) {
						return finalTranslation.getDescription();
					}

					@Override
					public void open(final ExploreActivity activity) {
						final Bundle args = new Bundle();
						Navigator.setAlignArgument(false, args);
						int delay = activity.closeNavMenu(false);
						// This posts on the navView passed to buildNavBar rather than on
						// activity.navView.
						navView.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Opens a discover feed for one sport, identified by both its name
								// and its id.
								args.putString("advanced_newsfeed", "discover");
								args.putString("discover",
										finalTranslation.getSport().getName());
								args.putLong("DISCOVER_DISCIPLINE_ID",
										finalTranslation.getSport().getId());
								args.putString("ACTIVITY_TITLE", activity.getString(R.string.empty));
								Bundle activityTitleArgument = new Bundle();
								activityTitleArgument.putString("ACTIVITY_TITLE",
										finalTranslation.getDescription());
								args.putBundle("AB_BUNDLE", activityTitleArgument);
								args.putInt("AB_MENU", ActionBarOption.SPINNER.ordinal());
								args.putBoolean("HIDE_BACK", true);
								activity.replaceWithNewFragment(FeedFragment.class.getCanonicalName(), args);
							}
						}, delay);
					}
				};
			}
			ExploreNavAdapter adapter = new ExploreNavAdapter(items, activity);
			// Existing children are removed first, so a repeated build does not duplicate entries.
			list.removeAllViews();
			for(int pos = 0; pos < itemCount; pos++) {
				// convertView is null, so every position inflates a fresh navbar_item view.
				list.addView(adapter.getView(pos, null, list));
			}
		}
	}
}
