/*
 * Runs the compose screen for a question on a trick, or, when QUESTION_TEXT is passed, for an
 * answer to that question. The text is sent only when the host calls dismiss(). Its reply comes
 * back through showResult under the tag POST_QUESTION. While resumed, the window uses
 * ADJUST_RESIZE and a global-layout listener on the activity's exploreRoot hides the tab bar
 * whenever the keyboard shrinks it. onPause undoes both. On success, the trick is removed from the
 * ExplorerView activity, the screen closes, and a question or an answer is recorded in AppPrefs.
 */
package app.trick;

import addmedia.BaseFragment;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.progress.Dismissible;
import app.progress.ExplorerView;
import requests.ApiUrls;
import requests.ResponseType;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;

import org.json.JSONException;
import org.json.JSONObject;

public class TrickCommentFragment extends BaseFragment implements Dismissible, AnimationTiming {
	private long trickId;
	/**
	 * -1 means a new question on the trick; any other value is the comment being answered, and it
	 * switches the post path to a reply.
	 */
	private long parentCommentId;
	private String questionText;
	/**
	 * The activity's exploreRoot, not this fragment's layout; it is assigned at the end of
	 * onCreateView and read by the layout listener, onResume, onPause and the text watcher.
	 */
	private ViewGroup rootView;

	// Hides the tabs while the soft keyboard takes up part of the screen
	private OnGlobalLayoutListener layoutListener = new OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
	        Rect r = new Rect();
	        Activity activity = getActivity();
	        View decorView = activity.getWindow().getDecorView();
	        decorView.getWindowVisibleDisplayFrame(r);
 
	        // Compares the whole window's height with exploreRoot's. For example, a root of 1920
	        // with exploreRoot at 1200 and a 72 status bar gives 720 > 72, so the tabs hide; with
	        // no keyboard, 1920 - 1848 = 72 is not greater, so they show.
	        int screenHeight = rootView.getRootView().getHeight();
	        int heightDiff = screenHeight - rootView.getHeight();
	        int statusBarHeight = r.top;

	        setTabsVisible(getActivity(), heightDiff > statusBarHeight);

		}
	};

	private EditText findAnswerField() {
		EditText answerField = null;
		final View currentView = getView();
		if (currentView != null)
			answerField =  (EditText) currentView.findViewById(R.id.questionAnswerEt);
		return answerField;
	}
	
	private void hideKeyboard() {
		final EditText answerField = findAnswerField();
		if (answerField != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(answerField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * A true argument hides both the tab bar and the notification counter, and false shows them;
	 * each view is changed only when its visibility differs.
	 */
	public static void setTabsVisible(Activity act, boolean hide) {
		final View tabsHolder = act.findViewById(R.id.tabRadioGroup);
		if (hide) {
			if (tabsHolder.getVisibility() != View.GONE)
				tabsHolder.setVisibility(View.GONE);
		} else {
			if (tabsHolder.getVisibility() != View.VISIBLE)
				tabsHolder.setVisibility(View.VISIBLE);			
		}
		final View notificationCounter = act.findViewById(R.id.noti_count_layout);
		if (hide) {
			if (notificationCounter.getVisibility() != View.GONE)
				notificationCounter.setVisibility(View.GONE);
		} else {
			if (notificationCounter.getVisibility() != View.VISIBLE)
				notificationCounter.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected ScreenName createTracker() {
		// No question text means the user is asking a question; with it, they are answering one.
		if (questionText == null)
			return ScreenName.TRICK_QUESTION;
		else
			return ScreenName.TRICK_ANSWER;
	}
	
	@Override
	public long getDuration() {
		// Returns the parent comment id through this AnimationTiming method.
		return parentCommentId;
	}

	@Override
	public long getDelay() {
		// Returns the trick id through this AnimationTiming method.
		return trickId;
	}

	@Override
	public boolean isLoadingEnabled(String tag) {
		return false;
	}

	private void sendComment(String editText) {
		editText = editText.trim();
		// Trimmed text is checked, so whitespace-only input sends nothing and counts nothing.
		if (editText.length() > 0) {
			AppPrefs.incrementRatingComments(getActivity());
			Uri.Builder apiUrlBuilder = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trickId));
			String analyticsSourceTag = Analytics.describeTrick(trickId);
			// A reply posts to tricks/{trickId}/comments/{parentCommentId}/reply, while a question
			// posts to tricks/{trickId}/comment.
			if (parentCommentId != -1L) {
				apiUrlBuilder.appendPath("comments");
				apiUrlBuilder.appendPath(Long.toString(parentCommentId)).appendPath("reply");			
				// Assumes questionText is set whenever a parent id is, since it seeds the
				// StringBuilder; the event logs the question, parent id, answer length and trick
				// tag.
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer compose : Send", new StringBuilder(questionText).append(", ").append(parentCommentId).append(", length: ").append(editText.length()).append(", ").append(analyticsSourceTag).toString());
			} else {
				apiUrlBuilder.appendPath("comment");
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question compose : Send", new StringBuilder(editText).append(", ").append(analyticsSourceTag).toString());
			}
			JSONObject requestObject = new JsonObjectWrapper();
			try {
				requestObject.put("comment", editText);
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the request body in NewTrickFragment, a JSON failure here cancels the
				// post.
				return;
			}
			getDialogManager().requestPost("POST_QUESTION", apiUrlBuilder.toString(), requestObject.toString());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trickId = getArguments().getLong("trickID");
		questionText = getArguments().getString("QUESTION_TEXT");
		// The parent id arrives under the key POST_QUESTION and defaults to -1, which means a new
		// question.
		parentCommentId = getArguments().getLong("POST_QUESTION", -1L);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.trick_add_comment, container, false);
		final EditText et = (EditText) layout.findViewById(R.id.questionAnswerEt);
		final TextView questionReminder = (TextView) layout.findViewById(R.id.questionReminder);
		// The reminder uses the active colour while the field is empty and the inactive colour
		// once text is typed.
		updateReminderColor(et.getText().toString(), layout);
		
		questionReminder.setVisibility(View.GONE);

		// Questions are capped at 140 characters and answers at 500.
		int maxChars = 140;
		if (questionText != null) {
			maxChars = 500;
			questionReminder.setVisibility(View.VISIBLE);
			questionReminder.setText(questionText);
			et.setHint(R.string.beSureToAnswer);
		} 

		final TextView counter = (TextView) layout.findViewById(R.id.textCounter);
		final int maxLength = maxChars;
		counter.setText(String.valueOf(maxLength));

		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// The toast fires when an edit starts while the text is already at the limit.
				if (s.length() == maxLength) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.tooLongText, maxLength), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (questionText != null)
					updateReminderColor(s.toString(), layout);
				// Shows the characters left: with a 500 limit and 37 typed, the counter reads 463.
				counter.setText(String.valueOf(maxLength - s.length()));
				// The done button lives in the activity's root and is enabled for 1 to maxLength
				// characters; rootView is set below, before any typing can happen.
				rootView.findViewById(R.id.abDoneButton).setEnabled(s.length() > 0 && s.length() <= maxLength);
			}
		});
		
		AppUtils.simulateTap(et);
		// exploreRoot must be in the activity's layout, because the layout listener and onResume
		// use it without a null check.
		rootView = (ViewGroup)getActivity().findViewById(R.id.exploreRoot);
		return layout;
	}

	private void updateReminderColor(String s, final View layout) {
		((TextView)layout.findViewById(R.id.questionReminder)).setTextColor(getResources().getColor("".equals(s) ? R.color.newCommentActiveTextColor : R.color.newCommentInactiveTextColor));
	}
	
	@Override
	public void dismiss() {
		// With no view there is no field, so nothing is sent.
		final EditText answerField = findAnswerField();
		if (answerField != null) {
			String editText = answerField.getText().toString();
			sendComment(editText);
		}
	}

	@Override
	public void onPause() {
		// Undoes onResume: pan mode, tabs shown, and the layout listener removed, so the tabs do
		// not stay hidden on other screens.
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setTabsVisible(getActivity(), false);
		AppUtils.removeLayoutListener(rootView, layoutListener);
		super.onPause();
	}

	@Override
	public void onResume() {
		getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The listener is added on each resume and removed on each pause, so only one is ever
		// registered at a time.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		super.onResume();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void showResult(ResponseType respType, String tag, String resultStr) {
		if (respType == ResponseType.ERROR) {
			// The error text is toasted, then parsing continues; resultStr that is not JSON
			// returns quietly.
			Toast.makeText(getActivity(), resultStr, Toast.LENGTH_SHORT).show();
		} else if (respType != ResponseType.STRING) {
			return;
		}
		if (resultStr == null)
			return;
		
		JsonObjectWrapper wrapper;
		try {
			wrapper = new JsonObjectWrapper(resultStr);
		} catch (JSONException e1) {
			return;
		}
		try {
			int statusCode = wrapper.getInt("RESPONSE_STATUS");
			if ("POST_QUESTION".equals(tag)) {
				// Both 200 and 201 count as success, and the reply text is parsed as the saved
				// comment.
				if (statusCode == 200 || statusCode == 201) {
					final Comment question = Question.fromJsonString2(wrapper.getText("RESPONSE_TEXT"));
					Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
					ExplorerView explorerView = ((ExplorerView)getActivity());
					// The host activity must implement ExplorerView; the trick is removed from it
					// by id.
					explorerView.removeById(trickId);
					// Done before onBackPressed, while the answer field still exists for
					// findAnswerField to find.
					hideKeyboard();
					getActivity().onBackPressed();
					updateTitle(question == null ? 0 : question.comment.length());
				} else {
					// A failing status is shown with its code appended, for example "networkError
					// 500".
					Toast.makeText(getActivity(), new StringBuilder(getString(R.string.networkError)).append(' ').append(statusCode).toString(), Toast.LENGTH_LONG ).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Records an answer when a parent comment was set, otherwise a question.
	 */
	private void updateTitle(int length) {
		if (parentCommentId != -1L) {
			AppPrefs.recordAnswer(getActivity());
		} else {
			AppPrefs.recordQuestion(getActivity());
		}
	}
}
