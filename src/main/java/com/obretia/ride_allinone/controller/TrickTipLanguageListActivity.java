/*
 * Single-choice list of all Language values. Rows are filled by ordinal, so a row's position is
 * the ordinal of its language. The position that is tapped is returned, which makes one tap both
 * the choice and the close.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.tips.Language;

import com.obretia.ride_allinone.R;

/**
 * Picks a tip's language; returns its Language ordinal under LANGUAGE (extra LANGUAGE: the current
 * one, checked).
 */
public class TrickTipLanguageListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lang_choice);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.chooseLanguage);
        String[] names = new String[Language.values().length];
        for (Language language : Language.values()) {
            // Indexing by ordinal, not by loop order, ties each row position to its constant's
            // ordinal.
            names[language.ordinal()] = getString(language.nameRes);
        }
        ListView list = (ListView) findViewById(R.id.list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // -1 is the default when LANGUAGE is not passed, and in that case no row is checked.
        int current = getIntent().getIntExtra("LANGUAGE", -1);
        if (current >= 0) {
            list.setItemChecked(current, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Going back instead of tapping leaves the result at its default, so the caller
            // receives no LANGUAGE.
            setResult(RESULT_OK, new Intent().putExtra("LANGUAGE", position));
            finish();
        });
    }
}
