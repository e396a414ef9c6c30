/*
 * Hosts one SportListFragment under the tag DISCIPLINES_FRAGMENT and passes it the launching
 * intent's extras. The action bar title is also chosen from those extras.
 */
package com.obretia.ride_allinone.controller.sport;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obretia.ride_allinone.controller.BaseActivity;

import com.obretia.ride_allinone.R;

import app.trick.SportListFragment;

public class WSCSportListActivity extends BaseActivity {

    /**
     * Returns null when no fragment has the tag, or when the tagged fragment is of another type.
     */
    private SportListFragment getDisciplinesFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("DISCIPLINES_FRAGMENT");
        if (!(fragment instanceof SportListFragment)) {
            return null;
        }
        return (SportListFragment)fragment;
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(
                R.id.frameLayout,
                fragment,
                "DISCIPLINES_FRAGMENT");
        // Executing the pending transaction right away makes the fragment findable by its tag as
        // soon as this returns.
        transaction.commitAllowingStateLoss();
        fm.executePendingTransactions();
    }

    private void addDisciplinesFragment() {
        SportListFragment fragment = new SportListFragment();

        Bundle args = new Bundle();
        if ((getIntent().getExtras() != null)) {
            args.putAll(getIntent().getExtras());
        }

        // A LIST_STYLE supplied by the caller wins. Otherwise the default is stored as an ordinal,
        // so the reader must map it back using the same enum order.
        if (!args.containsKey("LIST_STYLE")) {
            args.putInt("LIST_STYLE", SportListFragment.ListStyle.BLACK_NEW_POST.ordinal());
        }
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The result defaults to cancelled, carrying the incoming intent, until other code sets
        // another result.
        setResult(Activity.RESULT_CANCELED, getIntent());

        setContentView(R.layout.disciplines_activity);
        ActionBar actionBar = getSupportActionBar();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title = getIntent().getStringExtra("TITLE");
            if (null != title) {
                actionBar.setTitle(title);
            }
            else {
                // Without a TITLE extra, a true SPORT_LIST_ACTION selects the discipline-picking
                // title, and any other case selects the tricks title.
                actionBar.setTitle(getIntent().getBooleanExtra("SPORT_LIST_ACTION", false) ? R.string.selectDiscipline : R.string.tricks);
            }
        }

        // After recreation the fragment manager restores the tagged fragment, so a new one is
        // added only when none is found.
        if (getDisciplinesFragment() == null) {
            addDisciplinesFragment();
        }
    }
}
