/*
 * Generic single-text editor, configured entirely by intent extras. From the start the result is
 * RESULT_CANCELED carrying ITEM, and the done button replaces it with RESULT_OK, TEXT and ITEM
 * once the length and emptiness rules pass. Until they pass, the screen stays open and shows a
 * toast.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;

/**
 * Edits one text (extras TEXT, TITLE, HINT, MAX_LEN, CAN_BE_EMPTY, ITEM, SCREEN_NAME, INPUT_TYPE)
 * and returns TEXT with the ITEM it was opened for.
 */
public class TextEditorActivity extends BaseActivity {
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        textField = (EditText) findViewById(R.id.textEditorField);
        // Without INPUT_TYPE the field takes plain text.
        textField.setInputType(getIntent().getIntExtra("INPUT_TYPE", InputType.TYPE_CLASS_TEXT));
        textField.setHint(getIntent().getStringExtra("HINT"));
        // A cancelled edit also names its ITEM: the callers read it whatever the result.
        setResult(RESULT_CANCELED, new Intent().putExtra("ITEM", getIntent().getStringExtra("ITEM")));
        // On re-creation the EditText keeps what the user typed, so the extra is applied only on
        // first creation.
        if (savedInstanceState == null) {
            textField.setText(getIntent().getStringExtra("TEXT"));
        }
    }

    @Override
    protected void populateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.wscMenuDone) {
            return super.onOptionsItemSelected(item);
        }
        String text = textField.getText().toString().trim();
        // MAX_LEN at 0 or below, or left out, means no limit; the check below skips such values.
        int maxLength = getIntent().getIntExtra("MAX_LEN", Integer.MAX_VALUE);
        // Emptiness and length are judged on the trimmed text. With MAX_LEN 10, "  abcdefghijk "
        // trims to 11 characters and is refused, while CAN_BE_EMPTY defaults to true.
        if (text.isEmpty() && !getIntent().getBooleanExtra("CAN_BE_EMPTY", true)) {
            Toast.makeText(this, R.string.emptyValueIsNotAllowed, Toast.LENGTH_SHORT).show();
        } else if (maxLength > 0 && text.length() > maxLength) {
            Toast.makeText(this, getString(R.string.tooLongText, maxLength), Toast.LENGTH_SHORT).show();
        } else {
            setResult(RESULT_OK, new Intent().putExtra("TEXT", text).putExtra("ITEM", getIntent().getStringExtra("ITEM")));
            finish();
        }
        // Returns true even when the input is refused; in that case the activity stays open for
        // correction.
        return true;
    }

    @Override
    protected ScreenName getScreenName() {
        String screen = getIntent().getStringExtra("SCREEN_NAME");
        // A non-null SCREEN_NAME must be the exact name of a ScreenName constant, because valueOf
        // throws on any other text. Without the extra, null is returned.
        return screen == null ? null : ScreenName.valueOf(screen);
    }
}
