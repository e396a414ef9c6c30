/*
 * Shows the app's languages in a list. A tap stores the chosen language, applies it, schedules the
 * trigram index service and closes the screen. The JUST_FINISH extra decides whether the auth
 * choice screen opens next and which screen name is reported.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import app.prefs.AppPrefs;


import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.WSCAuthChoiceActivity;
import com.obretia.ride_allinone.controller.service.TrigramIndexService;

import java.util.ArrayList;
import java.util.Arrays;

public class LanguageActivity extends BaseActivity {
	@Override
	protected void populateOptionsMenu(Menu menu) {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_choice);        

        ActionBar appBar = getSupportActionBar();
        appBar.setElevation(0);
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setTitle(R.string.selectLanguage);

        ArrayList<String> langList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.langArray)));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.lang_list_item, langList);
        
        ListView langListView = (ListView) findViewById(R.id.list);
        langListView.setAdapter(arrayAdapter);
        langListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				setResult(RESULT_OK);
                // The list position indexes AppPrefs.LANGUAGES, so the order of langArray must
                // match that array.
                AppPrefs.setAppLanguage(LanguageActivity.this, AppPrefs.LANGUAGES[position]);
                refreshLanguage();

                TrigramIndexService.schedule(LanguageActivity.this);
				
				// Without JUST_FINISH the flow goes on to the auth choice screen. With it the
				// screen just closes, and the caller gets the OK result set above.
				if (!getIntent().getBooleanExtra("JUST_FINISH", false)) {
					startActivity(new Intent(LanguageActivity.this, WSCAuthChoiceActivity.class));
				}
				
				finish();
			}
		});
        
    }

    @Override
    protected ScreenName getScreenName() {
        // Reads the same extra, so a language change from settings and a first-start choice are
        // reported as different screens.
        return getIntent().getBooleanExtra("JUST_FINISH", false) ? ScreenName.CHANGE_LANGUAGE : ScreenName.START_LANGUAGE;
    }
}
