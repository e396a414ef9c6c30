/*
 * Editor for one piece of a trick tip, using the same layout as the text editor. With a STEP extra
 * it edits that step's text and returns the step with it; without STEP it edits the description.
 * The result is always RESULT_OK, with no length or emptiness check.
 */
package com.obretia.ride_allinone.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.obretia.ride_allinone.R;

/**
 * Edits a tip's step (extra STEP, returned with TEXT) or, without STEP, its description (TEXT).
 */
public class TrickTipEditorActivity extends BaseActivity {
    private EditText textField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_editor_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String step = getIntent().getStringExtra("STEP");
        // The title is "step" plus the given value, for example "Step 3", or addDescription when
        // no step is passed.
        getSupportActionBar().setTitle(step == null ? getString(R.string.addDescription) : getString(R.string.step) + " " + step);
        textField = (EditText) findViewById(R.id.textEditorField);
        // The initial text is applied only on first creation, so typing survives re-creation.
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
        // The text is trimmed and may be empty; the caller receives whatever is left.
        Intent result = new Intent().putExtra("TEXT", textField.getText().toString().trim());
        // STEP is echoed back so the caller can tell which step the text belongs to.
        if (getIntent().hasExtra("STEP")) {
            result.putExtra("STEP", getIntent().getStringExtra("STEP"));
        }
        setResult(RESULT_OK, result);
        finish();
        return true;
    }
}
