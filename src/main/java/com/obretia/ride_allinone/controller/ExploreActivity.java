/*
 * Hosts the main tabs, each keeping its own stack of fragment tags in tabStacks, indexed by tab
 * ordinal, with the head of each list being the visible fragment. Selecting a tab detaches the old
 * top fragment and either pushes a new root fragment or re-attaches the selected tab's top. Push,
 * replace and back navigation all run through transactions on the support fragment manager.
 * restoreState2 must build the stacks and change lists before initialize or onResume touch them,
 * and onSaveInstanceState writes them back. Launch intents carry push targets and deep links, and
 * setMode scrolls the custom action bar within its measured height.
 */
package com.obretia.ride_allinone.controller;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import requests.ApiUrls;
import requests.ErrorListener;

import app.analytics.AnalyticsCategory;
import app.analytics.Analytics;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.service.DisciplinesPutService;
import com.obretia.ride_allinone.controller.service.ProfileUpdateService;
import com.obretia.ride_allinone.controller.service.RidersNotiFeedbackService;
import com.obretia.ride_allinone.controller.service.UpdateService;
import com.obretia.ride_allinone.controller.service.ViewCountService;
import com.obretia.ride_allinone.model.ChangedExplorable;
import com.obretia.ride_allinone.model.Explorable;
import com.obretia.ride_allinone.model.JsonArrayWrapper;

import addmedia.FeedFragment;
import addmedia.Refreshable;
import addmedia.TrackerProvider;

import app.profile.ProfileBioEditFragment;
import app.progress.ExplorerView;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.ExplorableQueue;
import app.trick.AnimationTiming;
import app.trick.NewTrickFragment;
import app.tips.TipAddFragment;
import app.prefs.DebouncedClickListener;

import addmedia.Reloadable;
import com.obretia.ride_allinone.controller.fragments.find.CoachDetailFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

import org.json.JSONException;

/**
 * Main activity hosting the tabs, each of them with its own stack of
 * fragments.
 */
public class ExploreActivity extends BaseActivity implements
		ExplorerView {

	/**
	 * Custom action bar view, moved vertically by setMode and restyled by applyActionBar from the
	 * top fragment's arguments.
	 */
	private ViewGroup actionBarLayout;
	View navView;

	/**
	 * One list of fragment tags per MainTab, at index tab.ordinal(); push and pop work on the
	 * head, so peek returns the visible fragment's tag.
	 */
	private ArrayList<LinkedList<String>> tabStacks;
	/**
	 * Filled by showExplorable with at most one entry per media id, returned by getChangedItems
	 * and saved under "DELETED".
	 */
	private ArrayList<ChangedExplorable> deletedItems = new ArrayList<ChangedExplorable>();
	/**
	 * Ids recorded by removeById, returned by getIds and saved as a long array under
	 * "TRICKS_CHANGED".
	 */
	private ArrayList<Long> changedTricks = new ArrayList<Long>();
	/**
	 * Tab current after the last tab click; a click that leaves currentTab equal to it counts as a
	 * repeat tap on the shown tab.
	 */
	private MainTab previousTab;
	private MainTab currentTab;
	
	/**
	 * Pixels the action bar is shifted up, kept between 0 and scrollRange by setMode.
	 */
	private int scrollOffset;
	/**
	 * Action bar height, measured once after the first layout; until then it is 0, so setMode
	 * clamps every offset to 0.
	 */
	private int scrollRange;
	/**
	 * Registered in onResume only when the network is available, and unregistered in onPause.
	 */
	private BroadcastReceiver notificationReceiver;

	/**
	 * Shows the fragment on top of the stack
	 */
	private void popFragment(LinkedList<String> fragmentStack, FragmentTransaction ft, Fragment oldFragment) {
		// The leaving fragment's error state is cleared before the stack's head is re-attached;
		// callers must already have popped or removed what should disappear.
		if (oldFragment instanceof ErrorListener) {
			((ErrorListener) oldFragment).reset();
		}

		// show top fragment
		String tagToRemove = fragmentStack.peek();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(tagToRemove);
		// The head was detached, not removed, when something was pushed over it, so attach
		// rebuilds its view from the same instance.
		ft.attach(fragment);
		// Allowing state loss keeps the commit from throwing when it runs after the activity state
		// was saved.
		ft.commitAllowingStateLoss();

		hideKeyboard();
	}

	/**
	 * Replaces top with new top fragment
	 */
	private void replaceTopFragment(Fragment newFragment, Fragment oldFragment) {
		// Works only on the current tab's stack.
		LinkedList<String> fragmentStack = tabStacks.get(currentTab.ordinal());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// animation
		Bundle args = newFragment.getArguments();
		// The first value is passed as the enter animation for the added fragment, and the second
		// as the exit animation for the detached one.
		if (args != null && args.containsKey("ANIM_IN")) {
			ft.setCustomAnimations(args.getInt("ANIM_IN"), args.getInt("ANIM_IN_OUT"));
		}

		String tagToRemove = fragmentStack.peek();
		Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(tagToRemove);
		// Detach keeps the old fragment and its tag on the stack, so back navigation can re-attach
		// it through popFragment.
		ft.detach(fragmentToRemove);

		// add new fragment to stack and container
		pushFragment(newFragment, fragmentStack, ft, oldFragment);
	}

	private void pushFragment(Fragment newFragment,
			LinkedList<String> fragmentStack, FragmentTransaction ft,
			Fragment oldFragment) {
		if (oldFragment instanceof ErrorListener) {
			((ErrorListener) oldFragment).reset();
		}

		// add new fragment to stack and container
		String tag = UUID.randomUUID().toString();
		ft.add(R.id.tabcontent, newFragment, tag);
		// The tag is pushed to the head, so getCurrentFragment and later peeks return the new
		// fragment.
		fragmentStack.push(tag);

		// save and validate
		if (!isFinishing()) {
			ft.commitAllowingStateLoss();
			try {
				// Runs the commit at once so getCurrentFragment finds the new fragment right away;
				// an IllegalStateException here is reported to Crashlytics and not rethrown.
				getSupportFragmentManager().executePendingTransactions();
			} catch (IllegalStateException e) {
				FirebaseCrashlytics crashlytics = 
						FirebaseCrashlytics.getInstance();
						crashlytics.recordException(e);
			}
			hideKeyboard();
		}
	}

	/**
	 * Select current tab and add its content to the stack.
	 * 
	 * @param tabId
	 */
	private void selectTab(int tabId) {
		// Called from the tab radio group's check change and from the first onResume; one
		// transaction carries both the detach and the push or attach.
		Fragment newFragment = null;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment oldFragment = null;

		MainTab oldTab = currentTab;
		// currentTab is null only before the first selection, when there is nothing to hide.
		if (oldTab != null) {
			// hide current content
			LinkedList<String> stack = tabStacks.get(oldTab.ordinal());
			String currentTag = stack.peek();
			if (currentTag != null) {
				oldFragment = getSupportFragmentManager().findFragmentByTag(currentTag);

				// Detached, not removed, so the old tab keeps its stack and fragment for when it
				// is selected again.
				ft.detach(oldFragment);
			}
		}

		// Maps the radio button's view id to its tab; with no match currentTab keeps its old
		// value.
		for (MainTab tab : MainTab.values()) {
			if (tab.tabId == tabId) {
				currentTab = tab;
				break;
			}
		}

		// For the search tab the stored notification count is sent as the event value, otherwise
		// an empty string.
		Analytics.trackEvent(AnalyticsCategory.TABBAR, currentTab.label,
        currentTab == MainTab.SEARCH ? Long.toString(AppPrefs.getNotificationCount(getActivity())) : "");

		LinkedList<String> fragmentStack = tabStacks.get(currentTab.ordinal());
		// An empty stack means the tab has no fragments yet, for example on its first visit or
		// after openSearchTab cleared it, so a root fragment is created.
		if (fragmentStack.isEmpty()) {
			newFragment = currentTab.createFragment(this);
			Bundle b;
			if (newFragment.getArguments() != null) {
				b = newFragment.getArguments();
			} else {
				b = new Bundle();
			}
			// Stores the tab's showActionBar flag in b; only the FEED branch passes b to
			// setArguments, so for other tabs it reaches the fragment only when b is the
			// fragment's existing argument bundle.
			Navigator.setAlignArgument(currentTab.showActionBar, b);
			if (MainTab.FEED == currentTab) {
				b.putString("advanced_newsfeed", "advanced_newsfeed");
				newFragment.setArguments(b);
			} else if (MainTab.NOTIFICATIONS.tabId == tabId) {
				AppPrefs.setNotificationCount(this, 0L);
			}
			pushFragment(newFragment, fragmentStack, ft, oldFragment);
		}

		else {
			// show the top fragment of the selected tab
			popFragment(fragmentStack, ft, oldFragment);
		}
	}

	private void clickSearchTab() {
		// Clicking the radio button checks it, which fires the group's check listener and so
		// selectTab, and also runs the tab's click listener.
		this.findViewById(MainTab.SEARCH.tabId).performClick();
	}

	private static void invalidateOnCheck(CompoundButton button,
			boolean isChecked) {
		// Forces a redraw of the button whenever its checked state changes.
		button.invalidate();
	}

	void replaceWithNewFragment(
			String className,
			Bundle args) {
		// Swaps the current tab's top for a fragment built from the class name; the old top is
		// removed, so back navigation skips it.
		LinkedList<String> fragmentStack = tabStacks.get(currentTab.ordinal());

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// pop throws NoSuchElementException on an empty stack, so the current tab must already
		// have a fragment.
		String tagToRemove = fragmentStack.pop();
		Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(tagToRemove);
		ft.remove(fragmentToRemove);

		pushFragment(Fragment.instantiate(this, className, args), fragmentStack,
				ft, fragmentToRemove);
	}

	/** Starts the sync services and sets up the layout, the tabs and their listeners */
	private void initialize() {
		// Disciplines picked in the tour are stored under that tour page's name; a non-empty JSON
		// array is sent by DisciplinesPutService, while "none" or an empty array only marks them
		// as sent.
		if (!AppPrefs.isDisciplinesSent(this)) {
			TourActivity.TourPage tourPage = TourActivity.TourPage.TOUR_DISCIPLINES;
			String changedIds = AppPrefs.getString2(this, tourPage.name());
			if (!"none".equals(changedIds)) {
				try {
					if (new JsonArrayWrapper(changedIds).length() != 0) {
						startService(new Intent(this,
								DisciplinesPutService.class).putExtra(
								DisciplinesPutService.extraKey, tourPage.name()));
					} else {
						AppPrefs.setDisciplinesSent(this, true);
					}
				} catch (JSONException e) {
					// A parse error is only logged and leaves the sent flag unset, so the same
					// check runs on the next initialize.
					e.printStackTrace();
				}
			} else {
				AppPrefs.setDisciplinesSent(this, true);
			}
		} else {
			// The profile update service starts only once disciplines are already marked as sent;
			// UpdateService below starts in every case.
			startService(new Intent(this, ProfileUpdateService.class));
		}
		startService(new Intent(this, UpdateService.class));

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.tabhost);

		actionBarLayout = (ViewGroup) findViewById(R.id.actionbarLayout);
		navView = findViewById(R.id.navInclude);

		// measure the action bar height once it is laid out
		ViewTreeObserver vto = actionBarLayout.getViewTreeObserver();
		if (vto.isAlive()) {
			// The listener removes itself on its first call, so scrollRange is taken from the
			// first completed layout only.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					AppUtils.removeLayoutListener(actionBarLayout, this);
					scrollRange = actionBarLayout.getHeight();
				}
			});
		}

		// Create nav bar
		navView.findViewById(R.id.navbarCloseCross).setOnClickListener(
				new DebouncedClickListener() {

					@Override
					public void onClicked(View v) {
						closeNavMenu(true);
					}
				});

		ExploreNavBar.buildNavBar(this, navView);

		// true passes a null listener, so the back controls start without click handling until
		// applyActionBar sets them.
		setupBackButton(true);


		// -1 is the default when the count extra is missing; such broadcasts leave the badge
		// unchanged.
		notificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				long count = intent
						.getLongExtra(
								"com.obretia.ride_allinone.notification-count",
								-1);

				if (count != -1) {
					setNotificationCount(count);
				}
			}
		};

		ActionBar bar = getSupportActionBar();
		// The framework action bar is hidden; actionBarLayout serves as the action bar instead.
		if (bar!=null) {
			bar.hide();
		}

		RadioGroup tabRadioGroup = (RadioGroup) findViewById(R.id.tabRadioGroup);
		// Check changes drive tab switching, while the per-button click listeners below handle
		// taps on the tab that is already shown.
		tabRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						selectTab(checkedId);
					}
				});

		for (MainTab tab : MainTab.values()) {
			RadioButton radioButton = (RadioButton) findViewById(tab.tabId);
			radioButton
					.setOnCheckedChangeListener((buttonView, isChecked) -> invalidateOnCheck(buttonView, isChecked));
			// Debounced to 150 ms; previousTab is updated after every click so the next click can
			// tell whether the tab changed.
			radioButton.setOnClickListener(new DebouncedClickListener(150) {

				@Override
				public void onClicked(View v) {
					// user clicked on the current tab
					if (currentTab != null && currentTab == previousTab) {
						FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

						LinkedList<String> fragmentStack = tabStacks
								.get(currentTab.ordinal());
						// With only the root on the stack, a repeat tap refreshes it if it
						// implements Refreshable.
						if (fragmentStack.size() == 1) {
							// refresh the only fragment
							Fragment fragment = getCurrentFragment();
							if (fragment instanceof Refreshable) {
								((Refreshable) fragment).refreshContent();
							}
						}
						// remove all fragments except the first
						while (fragmentStack.size() > 1) {
							String tagToRemove = fragmentStack.pop();
							Fragment fragmentToRemove = getSupportFragmentManager()
									.findFragmentByTag(tagToRemove);
							ft.remove(fragmentToRemove);
						}
						popFragment(fragmentStack, ft, null);
						if (MainTab.NOTIFICATIONS == currentTab) {
							AppPrefs.setNotificationCount(ExploreActivity.this, 0L);
						}
					} else if (previousTab == MainTab.NOTIFICATIONS) {
						setNotificationCount(0L);
					}
					previousTab = currentTab;
				}
			});
		}
		
		// The intro is shown until the "SURVEY_IS_PASSED" preference is true.
		if (!AppPrefs.getBoolean2(this, "SURVEY_IS_PASSED")) {
			showIntro();
		}
		
		if (AppPrefs.shouldShowPaywallFirstTime(this)) {
			Navigator.openPurchaseProIfNeeded(this);
		}
	}

	/**
	 * When hideButton is true both the back container and its icon get a null listener, which
	 * clears their click handling.
	 */
	private void setupBackButton(boolean hideButton) {
		// register button
		DebouncedClickListener back = hideButton ? null
				: new DebouncedClickListener() {
					@Override
					public void onClicked(View v) {
						onBackPressed();
					}
				};
		findViewById(R.id.abBack).setOnClickListener(back);
		findViewById(R.id.abBack).findViewById(R.id.backTriangleIcon)
				.setOnClickListener(back);
	}

	/**
	 * Resets the bar's scroll position and restyles it from the argument keys; with null args
	 * every default below is used.
	 */
	private void applyActionBar(Bundle args) {
		scrollOffset = 0;
		actionBarLayout.setTranslationY(0);

		String title = null;
		boolean hide = false;
		int optionsId = -1;
		boolean hideBackButton = false;
		int backImage = R.drawable.back_triangle;
		int bgColor = R.color.wscAlmostBlack;
		int textColor = R.color.white;

		if (args != null) {
			title = args.getString("ACTIVITY_TITLE");
			hide = args.getBoolean("HIDE_TITLE");
			// AB_MENU is an index into ActionBarOption.values(); -1, the default, means no option
			// button.
			optionsId = args.getInt("AB_MENU", -1);
			hideBackButton = args.getBoolean("HIDE_BACK");

			Bundle b = args;
			if (b.containsKey("BACK_IMAGE_RESOURCE")) {
				backImage = b.getInt("BACK_IMAGE_RESOURCE");
			}
			bgColor = b.getInt("BG_COLOR", R.color.wscAlmostBlack);
			textColor = b.getInt("TITLE_COLOR", R.color.white);
		}

		TextView caption = (TextView) actionBarLayout
				.findViewById(R.id.abTitle);
		AppUtils.setTextColorRes(caption, textColor);
		((ViewGroup) actionBarLayout.findViewById(R.id.abOptions))
				.removeAllViews();

		// Visibility and caption change only when a title is given; without one the bar keeps its
		// previous state.
		if (title != null) {
			// Show action bar

			actionBarLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
			caption.setText(title);
		}

		// show option button on action bar
		if (optionsId > -1 && optionsId < ActionBarOption.values().length) {
			ActionBarOption.values()[optionsId].addTo(actionBarLayout,	args.getBundle("AB_BUNDLE"),this);
		}

		// change back image
		ImageView backImageView = (ImageView) actionBarLayout
				.findViewById(R.id.backTriangleIcon);
		actionBarLayout.findViewById(R.id.abContainer).setBackgroundColor(
				AppUtils.getColorCompat(this, bgColor));
		// The underline shows only when the background color is white.
		actionBarLayout.findViewById(R.id.abUnderline).setVisibility(
				bgColor == R.color.white ? View.VISIBLE : View.GONE);
		backImageView.setImageResource(backImage);
		setupBackButton(hideBackButton);
		backImageView.setVisibility(hideBackButton ? View.INVISIBLE
				: View.VISIBLE);

		// With ALIGN true the tab content is laid out below the action bar; otherwise the BELOW
		// rule is given anchor 0.
		if (args != null) {
			// alignment
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) findViewById(R.id.tabHost)
					.getLayoutParams();
			rlp.addRule(RelativeLayout.BELOW, args.getBoolean("ALIGN") ? actionBarLayout
					.getId() : 0);
		}
	}

	/**
	 * Updates only the badge view; a count of 0 hides it.
	 */
	private void setNotificationCount(long count) {
		RadioButton tab = (RadioButton) findViewById(R.id.tabNotifications);
		TextView notiCountView = (TextView) findViewById(R.id.notiCount);
		notiCountView.setText(Long.toString(count));
		notiCountView.setVisibility(count== 0 ? View.GONE : View.VISIBLE);
	}

	/** Handles push notifications and deep links that arrive via intents */
	private void handleIntent(Intent intent) {
		if (intent == null)
			return;

		// A feedback code from the intent is forwarded unchanged to RidersNotiFeedbackService.
		if (intent
				.getStringExtra("com.obretia.ride_allinone.feedback_code") != null) {
			startService(new Intent(this,
					RidersNotiFeedbackService.class).putExtra(
							"com.obretia.ride_allinone.feedback_code", intent
									.getStringExtra("com.obretia.ride_allinone.feedback_code")));
		}

		// delete notification from statusbar
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the status bar notification whose id is in GCM_NOTIFICATION_CODE, or id 0 when
		// the extra is absent.
		notificationManager.cancel(intent.getIntExtra(
				"GCM_NOTIFICATION_CODE", 0));

		/**
		 * Handle extras from notifications bar (PUSH)
		 */
		if (intent.getStringExtra("screen") != null) {
			CharSequence cs = intent.getCharSequenceExtra("object_id");
			String s = null;
			if (cs != null)
				s = cs.toString();
			long id = (s != null) ? AppUtils.parseLongOrDefault(s, -1)
					: -1;
			if ("search tab".equals(intent.getStringExtra("screen"))) {
				openSearchTab();
			} else {
				Navigator.handlePushTarget(this,
						intent.getStringExtra("screen"), id, null,
						intent.getExtras());
			}
			// A push intent never falls through to the deep link handling below.
			return;
		}

		/**
		 * Handle deep links
		 */
		Uri data = intent.getData();

		if (data == null)
			return;

		// The "riders" scheme is compared ignoring case.
		if ("riders".equalsIgnoreCase(data.getScheme())) {
			// app deep link (internal)
			Navigator.openDeepLink(data, this, null);
		} else {
			// first path segment after the host
			String[] parts = data.toString().split("/");
			String deepHash = parts.length > 3 ? parts[3] : null;
			if (deepHash == null)
				return;
			// Builds a search path with the hashtag as its "query" parameter for the hashtag feed.
			String url = new Uri.Builder()
					.appendEncodedPath("user_content/media/search").appendQueryParameter("query", deepHash).toString();
			Navigator.openHashtagFeed(this, deepHash, url, getCurrentFragment());
		}
	}

	/**
	 * @return whether the action deletes a post
	 */
	@Override
	public boolean isDeletePostAction(String action) {
		return "DELETE_POST".equals(action);
	}

	/**
	 * Reloads the current fragment
	 */
	@Override
	public void reloadCurrentFragment() {
		Fragment fragment = getCurrentFragment();
		// Only fragments implementing Reloadable are reloaded; any other fragment, or none, is
		// left alone.
		if (fragment instanceof Reloadable) {
			((Reloadable) fragment).reload();
		}
	}

	void hideKeyboard() {
		// hide keyboard
		View v = getCurrentFocus();
		// With no focused view, a new View is used so the call still has a view to take a window
		// token from.
		if (v == null) {
			v = new View(this);
		}

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	int closeNavMenu(boolean fromUser) {
		if (fromUser) {
			Analytics.trackEvent(AnalyticsCategory.OTHER, "Feed menu : Close", "");
		}
		// The fade lasts 300 ms, and the view becomes INVISIBLE only after the same delay, so the
		// animation can finish first; the duration is returned to the caller.
		int duration = 300;

		Animation out = AnimationUtils.loadAnimation(this,
				R.anim.fade_out);
		out.setDuration(duration);
		navView.startAnimation(out);
		navView.postDelayed(new Runnable() {

			@Override
			public void run() {
				navView.setVisibility(View.INVISIBLE);
			}
		}, duration);

		return duration;
	}

	@Override
	public void swapFragments(Fragment to, Fragment from) {
		replaceFragment(to, from);
	}


	@Override
	public void restoreState(Bundle state) {
		// Restyles the action bar from the given bundle with the same keys as fragment arguments.
		applyActionBar(state);
	}

	@Override
	public void removeById(long id) {
		changedTricks.add(id);
	}

	@Override
	public void setMode(int newModeType) {
		// Adds the delta and clamps it: with scrollRange 150 and offset 120, a delta of +50 gives
		// 170, clamped to 150; a delta of -200 gives 0.
		scrollOffset += newModeType;
		if (scrollOffset > scrollRange) {
			scrollOffset = scrollRange;
		} else if (scrollOffset < 0) {
			scrollOffset = 0;
		}

		// A negative translation moves the bar up by the offset, so an offset of 150 hides a
		// 150-pixel bar.
		actionBarLayout.setTranslationY(-scrollOffset);
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof FeedFragment) {
			// normalize swipe helper offset in relation to the scroll offset
			((FeedFragment) fragment).swipeHelper.setHeaderHeight(-scrollOffset + scrollRange);
		}
	}

	/**
	 * add fragment (replaces top level fragment)
	 * 
	 */
	private void replaceFragment(Fragment newFragment, Fragment oldFragment) {

		if (oldFragment != null) {
			getSupportFragmentManager().saveFragmentInstanceState(oldFragment);
		}
		// Replaces the top of the current tab's stack, detaching the old top so it stays on the
		// stack.
		replaceTopFragment(newFragment, oldFragment);
	}

	@Override
	public void showExplorable(Explorable explorable,
			boolean requestUserThoughts) {
		// Null explorables are ignored, which also covers a missing extra from onActivityResult.
		if (explorable == null)
			return;
		// remove old element
		ChangedExplorable toRemove = null;
		for (ChangedExplorable c : deletedItems) {
			// Entries are matched by media id, so at most one entry per media is kept and a
			// newer explorable replaces the older one.
			if (c.explorable.getMediaId() == explorable.getMediaId()) {
				toRemove = c;
				break;
			}
		}
		if (toRemove != null)
			deletedItems.remove(toRemove);

		// add new element
		deletedItems.add(new ChangedExplorable(explorable,
				requestUserThoughts));
		// Showing an explorable brings the action bar fully back into view.
		scrollOffset = 0;
		actionBarLayout.setTranslationY(0);
	}

	Fragment getCurrentFragment() {

		// Returns null before any tab is selected, when the current stack is empty, or when the
		// tag finds no fragment.
		if (currentTab == null) {
			return null;
		}

		LinkedList<String> fragmentStack = tabStacks.get(currentTab.ordinal());
		if (!fragmentStack.isEmpty()) {
			String tag = fragmentStack.peek();
			return getSupportFragmentManager().findFragmentByTag(tag);
		}
		return null;
	}

	@Override
	public void resetCurrentFragment() {
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof Reloadable) {
			((Reloadable) fragment).reset();
		}
	}

	@Override
	public Collection<ChangedExplorable> getChangedItems() {
		// Returns the field itself, so callers see and change the activity's own list.
		return deletedItems;
	}

	@Override
	public Collection<Long> getIds() {
		return changedTricks;
	}

	@Override
	public View getHeaderView() {
		return findViewById(R.id.lineHeaderView);
	}

	@Override
	public View getContentView() {
		return findViewById(R.id.exploreHeaderView);
	}

	private void openSearchTab() {

		Analytics.trackEvent(AnalyticsCategory.PUSH_NOTIFICATIONS, "Go search tab", "");

		LinkedList<String> stack = tabStacks.get(MainTab.SEARCH.ordinal());
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// destroy search fragments
		if (stack.size() > 0) {
			while (stack.size() > 0) {
				String tagToRemove = stack.pop();
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(
						tagToRemove);
				ft.remove(fragment);
			}
		}

		// With search already shown, a new root is pushed in the same transaction as the removals.
		if (currentTab == MainTab.SEARCH) {
			Fragment newFragment = currentTab
					.createFragment(this);
			Bundle b;
			if (newFragment.getArguments() != null) {
				b = newFragment.getArguments();
			} else {
				b = new Bundle();
			}
			Navigator.setAlignArgument(currentTab.showActionBar, b);
			pushFragment(newFragment, stack, ft, null);
		} else {
			// Otherwise the removals are committed first, then a click on the search tab is posted
			// so selectTab later finds an empty stack and creates a fresh root.
			ft.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			actionBarLayout.postDelayed(() -> clickSearchTab(), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 100 with RESULT_OK records the returned "EXPLORABLE" through
		// showExplorable.
		if (requestCode == 100 && resultCode == RESULT_OK
				&& data != null) {
			Explorable ex = data.getParcelableExtra("EXPLORABLE");
			showExplorable(ex, false);
		}
	}


	@Override
	public void onBackPressed() {
		// An open nav menu is closed first and consumes the back press.
		if (navView.getVisibility() == View.VISIBLE) {
			// nav menu is shown
			closeNavMenu(true);
			return;
		}

		LinkedList<String> stack = tabStacks.get(currentTab.ordinal());

		if (stack.isEmpty()) {
			super.onBackPressed();
			return;
		}

		// The top tag is popped before the check below, so when it was the root, the stack is left
		// empty before the default back handling runs.
		String tagToRemove = stack.pop();

		if (stack.isEmpty()) {
			super.onBackPressed();
		} else {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			// destroy current fragment
			Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(
					tagToRemove);
			// The first value is passed as the enter animation, applied to the fragment
			// re-attached by popFragment, and the second as the exit animation for the removed
			// fragment.
			Bundle args = fragmentToRemove.getArguments();
			if (args != null) {
				// animation
				if (args.containsKey("ANIM_OUT")) {

					ft.setCustomAnimations(args.getInt("ANIM_OUT"), args.getInt("ANIM_OUT_IN"));
				}
			}

			ft.remove(fragmentToRemove);

			// Close events are tracked by screen type only for fragments implementing both
			// TrackerProvider and AnimationTiming.
			if (fragmentToRemove instanceof TrackerProvider && fragmentToRemove instanceof AnimationTiming) {
				ScreenName screen = ((TrackerProvider) fragmentToRemove).getTracker();
				switch (screen) {
					case TRICK_QUESTION:
						Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question compose : Close",
								Analytics.describeTrick(((AnimationTiming) fragmentToRemove).getDelay()));
						break;
					case TRICK_ANSWER:
						Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer compose : Close", Long.toString(((AnimationTiming) fragmentToRemove).getDuration()));
						break;
					case PROFILE_BIO_EDIT:
						if (fragmentToRemove instanceof ProfileBioEditFragment) {
							ProfileBioEditFragment bFragment = (ProfileBioEditFragment) fragmentToRemove;
							if (bFragment.isIdle()) {
								Analytics.trackEvent(AnalyticsCategory.BIO, "Edit : Cancel",
										bFragment.getUserIdString());
							}
						}
						break;
					// This cast assumes that a FIND_RIDERS_COACH screen comes from a
					// CoachDetailFragment; any other class would throw ClassCastException.
					case FIND_RIDERS_COACH:
						Analytics.trackEvent(AnalyticsCategory.SEARCH, "Coach : Close",
								Long.toString(((CoachDetailFragment) fragmentToRemove).getCoachId()));
						break;
					default:
						break;
				}
			} else if (fragmentToRemove instanceof NewTrickFragment) {
				((NewTrickFragment) fragmentToRemove).trackComposeClose();
			} else if (fragmentToRemove instanceof TipAddFragment) {
				((TipAddFragment) fragmentToRemove).logTipStatus();
			}
			// The removal and the attach of the new top are committed in one transaction.
			popFragment(stack, ft, fragmentToRemove);
		}
	}

	@SuppressWarnings("unchecked")
	private void restoreState2(Bundle outState) {
		// Fresh lists are made every time, so this also serves onNewIntent when onCreate skipped
		// initialization.
		changedTricks = new ArrayList<Long>();
		deletedItems = new ArrayList<ChangedExplorable>();
		tabStacks = new ArrayList<LinkedList<String>>(MainTab.values().length);
		if (outState != null) {
			// Tabs are restored from the ordinals written by onSaveInstanceState.
			currentTab = MainTab.values()[outState.getInt("CURRENT_TAB_TAG")];
			previousTab = MainTab.values()[outState
					.getInt("PREVIOUS_TAB_INDEX")];
			// restore those stacks
			for (int tabIndex = 0; tabIndex < MainTab.values().length; tabIndex++) {
				// Each tab's tags are read under the tab's name in ordinal order, so list index i
				// matches MainTab.values()[i].
				tabStacks.add(new LinkedList<String>(outState
						.getStringArrayList(MainTab.values()[tabIndex].name())));
			}

			ArrayList<ChangedExplorable> deleted = outState
					.getParcelableArrayList("DELETED");

			if (deleted != null && deleted.size() > 0) {
				for (ChangedExplorable celement : deleted) {
					deletedItems.add(celement);
				}
			}

			long[] deleted2 = outState.getLongArray("TRICKS_CHANGED");

			if (deleted2 != null) {
				for (long e : deleted2) {
					changedTricks.add(e);
				}
			}
		} else {
			// SPORTS matches the tab onResume selects first, so a first click on the Sports tab
			// counts as a repeat tap.
			previousTab = MainTab.SPORTS;
			for (int tabIndex = 0; tabIndex < MainTab.values().length; tabIndex++) {
				tabStacks.add(new LinkedList<String>());
			}
		}
	}

	@Override
	protected void onCreate(Bundle outState) {
		// Deep link data or a push "screen" extra marks the launch as link-driven.
		boolean isURL = getIntent().getData() != null
				|| getIntent().getStringExtra("screen") != null;
		// When sign-in is required, the splash screen opens and this activity finishes without
		// building the stacks, leaving tabStacks null.
		if (isURL && AddMediaActivity.requireSignIn(this)) {
			super.onCreate(outState);
			startActivity(new Intent(this, WSCSplashScreen.class));
			finish();
		} else {

			// The stacks and lists are built before initialize and before onResume reads
			// tabStacks.
			restoreState2(outState);
			super.onCreate(outState);

			initialize();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A null tabStacks means onCreate took the sign-in branch, so empty state and the UI are
		// set up now.
		if (tabStacks == null) {
			restoreState2(null);
			initialize();
		}

		int type = intent.getIntExtra("SPORT_LIST_ACTION",0);
		// An extra equal to the logout string resource id restarts at the splash screen and
		// finishes this activity.
		if (type == R.string.logout) {
			// launch splashscreen and close app
			startActivity(new Intent(this, WSCSplashScreen.class));

			finish();
			return;
		}
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				notificationReceiver);

		super.onPause();
		ExplorableQueue.getInstance().flushIds(this);
	}

	@Override
	protected void onResume() {
		// On later resumes the action bar is restyled from the top fragment's arguments; the first
		// resume selects Sports and handles the launch intent.
		if (currentTab != null) {
			LinkedList<String> stack = tabStacks.get(currentTab.ordinal());

			if (!stack.isEmpty()) {
				String tagToRemove = stack.peek();

				Fragment fragmentToRemove = getSupportFragmentManager().findFragmentByTag(
						tagToRemove);

				applyActionBar(fragmentToRemove.getArguments());
			}

		} else {

			selectTab(MainTab.SPORTS.tabId);

			handleIntent(getIntent());
		}
		super.onResume();

		// The receiver, the badge refresh and ViewCountService all depend on network availability.
		if (ApiUrls
				.isNetworkAvailable()) {
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					notificationReceiver,
					new IntentFilter(
							"com.obretia.ride_allinone.notification-count"));
			setNotificationCount(AppPrefs
					.getNotificationCount(this));

			startService(new Intent(this, ViewCountService.class));
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Tabs are saved by ordinal; currentTab and previousTab must be non-null here.
		outState.putInt("CURRENT_TAB_TAG", currentTab.ordinal());
		outState.putInt("PREVIOUS_TAB_INDEX", previousTab.ordinal());
		int count = 0;
		// tabStacks is in ordinal order, so count gives each list its tab's name as key.
		for (LinkedList<String> s : tabStacks) {
			ArrayList<String> tags = new ArrayList<String>(s);
			outState.putStringArrayList(MainTab.values()[count].name(), tags);
			count++;
		}
		outState.putParcelableArrayList("DELETED", deletedItems);

		// The boxed ids are unboxed into a primitive array for putLongArray.
		long deleted2[] = new long[changedTricks.size()];
		int index = 0;
		for (long e : changedTricks) {
			deleted2[index] = e;
			index++;
		}

		outState.putLongArray("TRICKS_CHANGED", deleted2);

	}


	@Override
	public View getFooterView() {
		return findViewById(R.id.exploreFooterView);
	}

	/**
	 * Passes the bundle to the currently active fragment
	 */
	@Override
	protected void passBundleToFragment(Bundle bundle) {
		// Only a current fragment implementing BundleReceiver receives the bundle; otherwise it is
		// dropped.
		Fragment topLevel = getCurrentFragment();
		if(topLevel != null && topLevel instanceof BundleReceiver){
			((BundleReceiver) topLevel).onDataChanged(bundle);
		}
	}
}
