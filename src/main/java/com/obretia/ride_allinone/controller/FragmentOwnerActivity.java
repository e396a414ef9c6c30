/*
 * Generic host: instantiates the fragment class named by the "FRAGMENT_OWNER_CLASS" extra, with
 * all intent extras as arguments, and adds a search action that forwards queries to whichever
 * fragment sits in R.id.content. New fragments go through swapFragments. The current one is
 * detached, the new one is added under a random tag on the back stack and committed at once, and
 * the action bar title comes from its "ACTIVITY_TITLE" argument. Back finishes the activity when
 * one back-stack entry is left, so the container is never popped empty.
 */
package com.obretia.ride_allinone.controller;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.prefs.DebouncedClickListener;
import app.progress.ExplorerView;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.ChangedExplorable;
import com.obretia.ride_allinone.model.Explorable;

import java.util.Collection;
import java.util.UUID;

public class FragmentOwnerActivity extends BaseActivity implements ExplorerView {

	@Override
	protected void populateOptionsMenu(Menu menu) {
		// Opening the search view clears the title and closing it restyles the title. Expanding
		// and collapsing the action item also track analytics and set the title.
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.search, menu);

		MenuItem actionItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(actionItem);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				styleActionBarTitle();
				return false;
			}
		});
		searchView.setOnSearchClickListener((new DebouncedClickListener() {
			@Override
			public void onClicked(View view) {
				getSupportActionBar().setTitle("");
				styleActionBarTitle();
			}
		}));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {

				Fragment currentFragment = getCurrentFragment();

				// the hosted fragments implement the framework search listener
				if (currentFragment instanceof android.widget.SearchView.OnQueryTextListener) {
					((android.widget.SearchView.OnQueryTextListener) currentFragment).onQueryTextChange(newText);
				}

				// Returns true whether or not the current fragment listens, so the SearchView
				// never takes its own action on the text.
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				Fragment currentFragment = getCurrentFragment();

				if (currentFragment instanceof android.widget.SearchView.OnQueryTextListener) {
					((android.widget.SearchView.OnQueryTextListener) currentFragment).onQueryTextSubmit(query);
				}

				return true;
			}
		});

		MenuItemCompat.setOnActionExpandListener(actionItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				Analytics.trackEvent(AnalyticsCategory.POSTING, "Compose : Tricks list : Start search", "");
				getSupportActionBar().setTitle("");
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing restores the "sportName" extra as the title, not the fragment's
				// "ACTIVITY_TITLE".
				getSupportActionBar().setTitle(getIntent().getStringExtra("sportName"));
				return true;
			}
		});
	}

	@Override
	public Collection<Long> getIds() {
		return null;
	}

	@Override
	public void removeById(long id) {

	}

	@Override
	public Collection<ChangedExplorable> getChangedItems() {
		return null;
	}

	@Override
	public void showExplorable(Explorable explorable, boolean recreate) {

	}

	@Override
	public void setMode(int transitionMode) {

	}

	@Override
	public void restoreState(Bundle instance) {

	}

	@Override
	public void swapFragments(Fragment newFragment, Fragment currentFragment) {

		// State is only saved when there is a current fragment. The first call, from onCreate,
		// passes null.
		boolean animateFragment = (currentFragment != null);

		if (animateFragment) {
			getSupportFragmentManager().saveFragmentInstanceState(currentFragment);
		}

		replaceFragment(newFragment);
	}

	private void replaceFragment(Fragment fragment) {

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		Fragment currentFragment = getCurrentFragment();
		if (currentFragment != null) {
			// Detaching keeps the old fragment in the manager, so popping the back stack
			// reattaches it.
			transaction.detach(currentFragment);
		}

		pushFragment(fragment, transaction);
	}

	private void pushFragment(Fragment fragment, FragmentTransaction transaction) {

		// Each pushed fragment gets a unique random tag, and lookups go by container id instead.
		transaction.add(R.id.content, fragment, UUID.randomUUID().toString());
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();

		// Executing the transaction now makes the new fragment current before its title is
		// applied.
		getSupportFragmentManager().executePendingTransactions();

		applyFragmentTitle(fragment.getArguments());
	}

	private void applyFragmentTitle(Bundle fragmentArgs) {

		String title = null;

		if (fragmentArgs != null) {
			title = fragmentArgs.getString("ACTIVITY_TITLE");
		}

		// Without an "ACTIVITY_TITLE" argument the previous title stays.
		if (title != null) {
			getSupportActionBar().setTitle(title);
		}

		styleActionBarTitle();
	}

	@Override
	public View getHeaderView() {
		return findViewById(R.id.lineHeaderView);
	}

	@Override
	public View getContentView() {
		return findViewById(R.id.exploreHeaderView);
	}

	@Override
	public void onBackPressed() {
		// Every fragment, the first included, is pushed onto the back stack, so a count of 1 means
		// only the initial fragment is left. Popping it would leave an empty container, so the
		// activity finishes instead.
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {

			finish();

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_owner);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setElevation(0);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		// Only adds a fragment when the container is empty, since after recreation it is restored,
		// and when a class name was passed. Without the extra the content area stays empty.
		if (getSupportFragmentManager().findFragmentById(R.id.content) == null && getIntent().getStringExtra("FRAGMENT_OWNER_CLASS") != null) {
			swapFragments(Fragment.instantiate(this, getIntent().getStringExtra("FRAGMENT_OWNER_CLASS"), getIntent().getExtras()), null);
		}
	}

	@Override
	public View getFooterView() {
		return findViewById(R.id.exploreFooterView);
	}

	private Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentById(R.id.content);
	}
}
