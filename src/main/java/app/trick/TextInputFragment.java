/*
 * Collects one name, either for a new trick or for a new category, chosen by the target request
 * code. Input is upper-cased and capped at 25 characters as it is typed, a counter shows how many
 * characters are left, and submit stays disabled while the field is empty. On submit the text is
 * recased to a leading capital and packed into a Bundle whose keys depend on the request code.
 * That Bundle goes to the target fragment's restoreState when the target is a StateRestorer, and
 * the screen is then popped. The fragment needs arguments and a target fragment with a request
 * code set before it is shown.
 */
package app.trick;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.ScreenName;
import app.databinding.font.CategoryTranslation;
import app.prefs.AppComponent;
import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.CategoryTranslationDao;

import addmedia.BaseFragment;
import addmedia.StateRestorer;

import java.util.List;

public class TextInputFragment extends BaseFragment {
    @Override
    protected ScreenName createTracker() {
        // The request code picks the analytics screen: category requests get the category screen
        // name, and every other code gets the trick name screen.
        return getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal() ? ScreenName.TRICK_NEW_CATEGORY_NAME : ScreenName.TRICK_NEW_NAME;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.input_text_fragment, container, false);
        ((TextView) view.findViewById(R.id.hint)).setText(getString(getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal() ?
                R.string.newCategoryName : R.string.newTrickName));
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        // AllCaps runs before LengthFilter, so text is upper-cased and then cut to 25 characters;
        // the counter arithmetic below assumes the same limit of 25.
        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(25) {
        }});
        // Prefilled text passes through the filters set just above, so a longer "TEXT" argument
        // arrives truncated to 25 capitals.
        editText.setText(getArguments().getString("TEXT", ""));
        ((TextView) view.findViewById(R.id.counter)).setText(getResources().getQuantityString(R.plurals.charactersPlurals, 25 - editText.length(), 25 - editText.length()));

        // Focus and a forced soft input open the keyboard as soon as the screen appears; onPause
        // hides it again.
        editText.requestFocus();

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabling submit only for non-empty text keeps the substring(0, 1) in the click
                // handler from throwing on an empty field.
                view.findViewById(R.id.submit).setEnabled(s.length() > 0);
                ((TextView) view.findViewById(R.id.counter)).setText(getResources().getQuantityString(R.plurals.charactersPlurals, 25 - s.length(), 25 - s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Sets the starting state by hand because setText above ran before the watcher was
        // attached, so the watcher never saw the prefilled text.
        view.findViewById(R.id.submit).setEnabled(editText.length() > 0);
        view.findViewById(R.id.submit).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onClicked(View v) {
                Fragment target = getTargetFragment();

                Bundle bundle = new Bundle();
                StringBuilder sb = new StringBuilder();
                // Example: the field shows "KICK FLIP" while typing, and it is sent as "Kick
                // flip".
                sb.append(editText.getText().toString().substring(0, 1).toUpperCase());
                sb.append(editText.getText().toString().substring(1).toLowerCase());
                // A name request sets only TRICK_NAME; a request code other than the two handled
                // here leaves the bundle empty.
                if (getTargetRequestCode() == Navigator.RequestCode.INPUT_NAME_REQUEST.ordinal()){
                    bundle.putString("TRICK_NAME", sb.toString());
                }else if (getTargetRequestCode() == Navigator.RequestCode.CATEGORY_REQUEST.ordinal()){
                    // Reuse an existing category with the same name, otherwise pass -1 as its id
                    List<CategoryTranslation> categories = AppComponent.getComponent().getDaoSession().getCategoryTranslationDao().queryBuilder().where(CategoryTranslationDao.Properties.Name.eq(sb.toString())).list();
                    // If several rows share the name, the first row returned wins; a name with no
                    // stored category is sent with id -1.
                    if (!categories.isEmpty()) {
                        CategoryTranslation category = categories.get(0);
                        bundle.putString("categoryName", category.getName());
                        bundle.putLong("categoryID", category.getCategoryId());
                    }else{
                        bundle.putLong("categoryID", -1L);
                        bundle.putString("categoryName", sb.toString());
                    }
                }

                // Results reach the caller only through StateRestorer; if the target is not one,
                // nothing is delivered and the screen stays open.
                if (target instanceof StateRestorer) {
                    ((StateRestorer) target).restoreState(bundle);
                    getActivity().onBackPressed();

                }
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened in onCreateView, using the edit field's window token, so it
        // does not stay up after leaving the screen.
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((EditText) getView().findViewById(R.id.editText)).getWindowToken(), 0);
    }
}
