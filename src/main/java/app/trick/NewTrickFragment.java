/*
 * Runs the form for proposing a new trick: a name, sport, category and difficulty, each shown as a
 * row that is grey hint text until set and white text once set. The name, sport and category rows
 * open picker screens through Navigator, and the chosen values come back through restoreState. The
 * fields survive recreation through onSaveInstanceState and onCreate. Submit is enabled only when
 * every field is filled, and it posts JSON under the tag SEND_TRICK. showResult treats a 201
 * status as success. categoryId is 0 when nothing is chosen, -1 for a user-suggested category held
 * in categoryName, and otherwise a stored category id.
 */
package app.trick;

import addmedia.BaseFragment;
import addmedia.StateRestorer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppComponent;
import app.prefs.AppPrefs;
import app.prefs.DebouncedClickListener;
import app.prefs.TextFormatter;
import app.prefs.TrickRepository;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.model.JsonObjectWrapper;

import requests.ApiUrls;
import requests.ResponseType;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTrickFragment extends BaseFragment implements StateRestorer {

	/**
	 * Set only after a 201 reply to SEND_TRICK; it stops trackComposeClose from logging a close
	 * and is saved under IS_SENT.
	 */
	private boolean trickSent;
	private long sportId;
	/**
	 * 0 means no category and -1 means a suggested name in categoryName; any other value is loaded
	 * from the category DAO in bindCategoryOption.
	 */
	private long categoryId;
	private String categoryName;
	private String trickName;
	private DifficultyLevel difficulty;

	/**
	 * A suggested category (-1) counts as chosen, but sportId must still be nonzero, so a
	 * suggestion only completes the form once a sport has been picked.
	 */
	private void updateSubmitButton() {
		getView().findViewById(R.id.submitButton).setEnabled(difficulty != null && trickName != null && !trickName.equals("") && sportId != 0 && categoryId != 0);
	}
	
	private void sendTrick() {
		Analytics.trackEvent(AnalyticsCategory.TRICKS, "Trick compose : Send", AppPrefs.getUidString(getActivity()));
		Uri.Builder apiUrlBuilder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath("user_trick");
		JSONObject requestObject = new JsonObjectWrapper();
		try {
			requestObject.put("difficulty", difficulty.key);
			requestObject.put("title", trickName);
			// A suggested category has no id, so the request sends the sport as discipline plus
			// the typed name as category_suggest instead of a category id.
			if (categoryId != -1)
				requestObject.put("category", categoryId);
			else {
				requestObject.put("discipline", sportId);
				requestObject.put("category_suggest", categoryName);
			}
		} catch (JSONException e) {
			// A JSONException here does not stop the post: the body goes out with whatever fields
			// were put before the failure.
			e.printStackTrace();
		}
		// The tag SEND_TRICK is what showResult matches to recognise this reply.
		this.getDialogManager().requestPost("SEND_TRICK", apiUrlBuilder.toString(), requestObject.toString());
	}

	/**
	 * Has three states: a chosen or suggested category shows white large text; a sport with no
	 * category shows the grey category hint; and no sport hides the row and its divider, since
	 * categories are picked per sport.
	 */
	private void bindCategoryOption(View categoryOption) {
		if (categoryId != 0) {
			((TextView)categoryOption.findViewById(R.id.option_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newTrickLargeTextSize));
			if (categoryId == -1) {
				categoryOption.setVisibility(View.VISIBLE);
				((TextView)categoryOption.findViewById(R.id.option_value)).setTextColor(getResources().getColor(android.R.color.white));
				((TextView)categoryOption.findViewById(R.id.option_value)).setText(categoryName);
			} else {
				// Derives sportId from the stored category so the sport row and the submit check
				// agree with it; this is why onViewCreated binds the category before the sport.
				sportId = AppComponent.getComponent().getDaoSession().getCategoryDao().load(categoryId).getSportId();
				categoryOption.setVisibility(View.VISIBLE);
				((TextView)categoryOption.findViewById(R.id.option_value)).setTextColor(getResources().getColor(android.R.color.white));
				try {
					((TextView)categoryOption.findViewById(R.id.option_value)).setText(TrickRepository.getCategoryName(categoryId, getActivity()));
				} catch (RidersException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (sportId != 0) {
				categoryOption.setVisibility(View.VISIBLE);
				((TextView)categoryOption.findViewById(R.id.option_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newTrickSmallTextSize));
				((TextView)categoryOption.findViewById(R.id.option_value)).setTextColor(getResources().getColor(R.color.greyTextNewTrick));
				((TextView)categoryOption.findViewById(R.id.option_value)).setText(getString(R.string.categoryHint));
			} else {
				categoryOption.setVisibility(View.GONE);
				getView().findViewById(R.id.category_divider).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * With a sport chosen, its name comes from TrickRepository in large white text; otherwise the
	 * grey sportHint is shown in small text.
	 */
	private void bindSportOption(View sportOption) {
		if (sportId != 0) {
			getResources().getDimension(R.dimen.newTrickLargeTextSize);
			
			((TextView)sportOption.findViewById(R.id.option_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newTrickLargeTextSize));
			try {
				((TextView)sportOption.findViewById(R.id.option_value)).setText(TrickRepository.getSportName(sportId, getActivity()));
			} catch (RidersException e) {
				// If the name lookup fails, the row keeps its inflated text but still turns large
				// and white.
				e.printStackTrace();
			}
			((TextView)sportOption.findViewById(R.id.option_value)).setTextColor(getResources().getColor(android.R.color.white));
		} else {
			((TextView)sportOption.findViewById(R.id.option_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.newTrickSmallTextSize));			
			((TextView)sportOption.findViewById(R.id.option_value)).setText(R.string.sportHint);
			((TextView)sportOption.findViewById(R.id.option_value)).setTextColor(getResources().getColor(R.color.greyTextNewTrick));
		}
	}

	/**
	 * With no difficulty, the row label is large and the hint small and grey; once a level is set,
	 * the label shrinks and the level's label shows large and white. addListener is true only from
	 * onViewCreated, so the radio listener is attached once.
	 */
	private void bindDifficultyOption(boolean addListener) {
		final TextView optionValue = (TextView)getView().findViewById(R.id.difficulty_value);
		final TextView optionName = (TextView)getView().findViewById(R.id.difficulty_option);
		optionName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(difficulty == null ? R.dimen.newTrickLargeTextSize : R.dimen.newTrickSmallTextSize));
		optionValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(difficulty == null ? R.dimen.newTrickSmallTextSize : R.dimen.newTrickLargeTextSize));
		optionName.setText(difficulty == null ? R.string.setDifficulty : R.string.difficulty);
		if (difficulty == null) {
			optionValue.setText(R.string.difficultyHint);
		} else {
			optionValue.setText(difficulty.labelRes);
		}
		optionValue.setTextColor(getResources().getColor(difficulty == null ? R.color.greyTextNewTrick : android.R.color.white));
		if (addListener) {
			((RadioGroup)getView().findViewById(R.id.difficulty_radiogroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Maps the checked radio button id to a level, then rebinds with false so the
					// listener is not attached again.
					difficulty = DifficultyLevel.fromId(checkedId);
					updateSubmitButton();
					bindDifficultyOption(false);
				}
				
			});
		}
	}
	
	@Override
	protected ScreenName createTracker() {
		return ScreenName.TRICK_ADD;
	}

	@Override
	public boolean isLoadingEnabled(String tag) {
		return false;
	}

	@Override
	public void restoreState(Bundle extras) {
		if (extras == null)
			return;
		if (extras.containsKey("categoryID")) {
			categoryId = extras.getLong("categoryID");
			// The name is kept only for a suggested category (-1); a stored category's name is
			// looked up from its id instead.
			categoryName = categoryId == -1 ? extras.getString("categoryName") : null;
		} else if (extras.containsKey("sportID")) {
			long newSportId = extras.getLong("sportID");
			// Picking a different sport clears the category, since the old one may belong to
			// another sport: sport 3 with category 12, then sport 5 picked, gives categoryId 0.
			// Re-picking the same sport keeps the category.
			if (sportId != newSportId) {
				sportId = newSportId;
				categoryId = 0;
			}
		}
		if (extras.containsKey("TRICK_NAME")) {
			trickName = extras.getString("TRICK_NAME");
		}
	}

	/**
	 * Logs which fields were filled as a space-separated list, for example a sport and a name
	 * gives "sport trick". An empty but non-null name still counts as "trick".
	 */
	public void trackComposeClose() {
		if (trickSent)
			return;
		StringBuilder sb = new StringBuilder();
		if (sportId != 0)
			sb.append("sport");
		if (categoryId != 0) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append("category");
		}
		if (trickName != null) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append("trick");
		}
		if (difficulty != null) {
			if (sb.length() > 0)
				sb.append(" ");
			sb.append("mName");
		}
		
		Analytics.trackEvent(AnalyticsCategory.TRICKS, "Trick compose : Close", sb.toString());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh start reads the optional TRICK_BUNDLE from the arguments, so getArguments() must
		// be non-null; missing ids default to 0 (unset).
		if (savedInstanceState == null) {
			Bundle argumentsBundle = getArguments().getBundle("TRICK_BUNDLE"); 
			if (argumentsBundle != null) {
				// The preset name is capitalised by TextFormatter; an absent name becomes "" and
				// still counts as unset.
				trickName = TextFormatter.capitalize(argumentsBundle.getString("TRICK_NAME", ""));
				sportId = argumentsBundle.getLong("sportID", 0);
				categoryId = argumentsBundle.getLong("categoryID", 0);
			}
		} else {
			trickSent = savedInstanceState.getBoolean("IS_SENT");
			trickName = savedInstanceState.getString("TRICK_NAME", "");
			sportId = savedInstanceState.getLong("sportID", 0);
			categoryId = savedInstanceState.getLong("categoryID", 0);
			categoryName = savedInstanceState.getString("CATEGORY_NAME");
			// 0 is the marker onSaveInstanceState writes for no difficulty, so difficulty stays
			// null in that case.
			if (savedInstanceState.getInt("DIFFICULTY") != 0)
				difficulty = DifficultyLevel.fromId(savedInstanceState.getInt("DIFFICULTY"));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View answer = inflater.inflate(R.layout.new_trick, container, false);
		return answer;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("sportID", sportId);
		outState.putLong("categoryID", categoryId);
		outState.putString("TRICK_NAME", trickName);
		outState.putString("CATEGORY_NAME", categoryName);
		// Stores the level's id, which onCreate turns back into a level through
		// DifficultyLevel.fromId.
		outState.putInt("DIFFICULTY", difficulty != null ? difficulty.id : 0);
		outState.putBoolean("IS_SENT", trickSent);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// trick name
		
		final View trickNameOption = getView().findViewById(R.id.trick_name);
		((TextView)trickNameOption.findViewById(R.id.option_name)).setText(trickName == null || trickName.equals("") ? R.string.enterTrickName : R.string.trick);
		((TextView)trickNameOption.findViewById(R.id.option_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension((trickName == null || trickName.equals("")) ? R.dimen.newTrickLargeTextSize : R.dimen.newTrickSmallTextSize));
		((TextView)trickNameOption.findViewById(R.id.option_value)).setText((trickName == null || trickName.equals("")) ? getString(R.string.trickNameHint) : trickName);
		((TextView)trickNameOption.findViewById(R.id.option_value)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension((trickName == null || trickName.equals("")) ? R.dimen.newTrickSmallTextSize : R.dimen.newTrickLargeTextSize));
		((TextView)trickNameOption.findViewById(R.id.option_value)).setTextColor((getResources().getColor((trickName == null || trickName.equals("")) ? R.color.greyTextNewTrick : android.R.color.white)));
		// The row's click opens the text screen seeded with the current name and the
		// INPUT_NAME_REQUEST code.
		trickNameOption.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				Navigator.openTextScreen(getActivity(), NewTrickFragment.this, trickName, Navigator.RequestCode.INPUT_NAME_REQUEST);
			}
		});
		// sport
		
		final View disciplineOption = getView().findViewById(R.id.trick_sport);
		final View categoryOption = getView().findViewById(R.id.trick_category);
		
		// Must run before bindSportOption: for a stored category it sets sportId, which the sport
		// row and the option-name text below read.
		bindCategoryOption(categoryOption);
		bindSportOption(disciplineOption);

		((TextView)disciplineOption.findViewById(R.id.option_name)).setText(sportId != 0 ? R.string.sport : R.string.selectSport);
		((TextView)disciplineOption.findViewById(R.id.option_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				sportId != 0 ? getResources().getDimension(R.dimen.newTrickSmallTextSize) :  getResources().getDimension(R.dimen.newTrickLargeTextSize));

		
		// category
		
		((TextView)categoryOption.findViewById(R.id.option_name)).setText(categoryId != 0 ? R.string.category : R.string.selectCategory);
		((TextView)categoryOption.findViewById(R.id.option_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				categoryId == 0 ? getResources().getDimension(R.dimen.newTrickLargeTextSize) :  getResources().getDimension(R.dimen.newTrickSmallTextSize));

		// Passing true attaches the radio listener; later rebinds from that listener pass false.
		bindDifficultyOption(true);

		categoryOption.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onClicked(View v) {
				// If the sport has no stored categories and no name has been suggested yet, a
				// free-text screen opens to suggest one; otherwise the category list opens with
				// the current id and suggested name preselected.
				boolean openSpecificListener = TrickRepository.getSportCategories(sportId).isEmpty() && categoryName == null;
				if (openSpecificListener)
					Navigator.openTextScreen(getActivity(), NewTrickFragment.this, "", Navigator.RequestCode.CATEGORY_REQUEST);
				else
					Navigator.openCategoryList(getActivity(), "Subcategory", sportId, NewTrickFragment.this, Navigator.RequestCode.CATEGORY_REQUEST, SportListFragment.ListStyle.BLACK_NEW_TRICK, categoryId, categoryName);
			}
		});

		disciplineOption.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onClicked(View v) {
				// The sport list opens with the current sportId; its result goes through
				// restoreState, which clears the category when the sport changes.
				Navigator.openSportList(getActivity(), "Category", NewTrickFragment.this, Navigator.RequestCode.DISCIPLINE_REQUEST, SportListFragment.ListStyle.BLACK_NEW_TRICK, sportId);
			}
		});
		
   		final View submitButton = getView().findViewById(R.id.submitButton);
   		submitButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onClicked(View v) {
				sendTrick();
			}
		});
   		// Runs last, after every row is bound, so a form restored with all fields set starts with
   		// submit enabled.
   		updateSubmitButton();
	}

	@Override
	public void showResult(ResponseType respType, String tag, String resultStr) {
		// An ERROR goes to the base handler but then falls through and is parsed like a STRING
		// reply; any other type is ignored.
		if (respType == ResponseType.ERROR) {
			super.showResult(respType, tag, resultStr);
		} else if (respType != ResponseType.STRING) {
			return;
		}
		if (resultStr == null)
			return;
		JsonObjectWrapper wrapper;
		try {
			wrapper = new JsonObjectWrapper(resultStr);
			int statusCode = wrapper.getInt("RESPONSE_STATUS");
			// Only a 201 on SEND_TRICK counts as success; any other parsed status shows the
			// generic error toast.
			if ("SEND_TRICK".equals(tag) && statusCode == 201) {
				// Set before leaving the screen, so a later trackComposeClose logs nothing.
				trickSent = true;
				AppPrefs.recordTrick(getActivity(), sportId);
				// Pops this form first, then opens the plain screen from the same activity.
				getActivity().onBackPressed();
				Navigator.openPlainScreen(getActivity(), this);
			} else {
				Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
