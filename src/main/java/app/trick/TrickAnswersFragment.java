/*
 * Shows one trick question with its paginated list of answers, and lets the user answer, upvote,
 * copy, delete or open profiles. Paging runs through a ListDataController: loadPage asks the
 * presenter for GET_ANSWERS, showResult unwraps the status envelope, and handleResponse turns the
 * JSON page into Question records that AnswerAdapter draws. Counts and upvoters arrive as local
 * broadcasts from the two services that startTrickServices launches. The receiver and the
 * controller's view links are attached in onResume and released in onPause. The header and footer
 * are inflated once per view and cleared in onDestroyView.
 */
package app.trick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.controller.exception.RidersException;
import com.obretia.ride_allinone.controller.service.CommentLikeService;
import com.obretia.ride_allinone.controller.service.TrickQuestionInfoService;
import com.obretia.ride_allinone.controller.service.TrickQuestionLikesService;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Question;
import com.obretia.ride_allinone.model.User;

import actions.ItemClickListener;
import addmedia.BaseFragment2;
import addmedia.UserListFragment;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import app.databinding.font.Trick;
import app.databinding.font.TrickTranslation;
import app.prefs.AppPrefs;
import app.prefs.AppUtils;
import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ListDataController;
import app.prefs.PictureUtils;
import app.progress.ExplorerView;
import app.fonts.TrickBinder;
import dialogs.AlertDialogFragment;
import dialogs.AlertListener;
import dialogs.ListDialogFragment;
import app.prefs.TrickRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

/**
 * Acts as the list controller's data source; the field question holds the shown question, and its
 * trickId and id build every request URL.
 */
public class TrickAnswersFragment extends BaseFragment2 implements ListDataController.DataSource <Question> {

	/**
	 * Entries of the long-press menu; showAnswerMenu picks which ones a given post gets and keeps
	 * them in a list parallel to their labels.
	 */
	public enum AnswerAction {
		DELETE(R.string.delete),
		COPY(R.string.copy),
		VIEW_PROFILE(R.string.profile),
		COMPLAIN(R.string.complain);

		/**
		 * String resource shown as the menu label for this action.
		 */
		public final int labelRes;

		AnswerAction(int r){
			labelRes=r;
		}

		/**
		 * Runs the chosen action for one post; isQuestion picks the wording and analytics event
		 * for DELETE, and questionId is only used to build the Question described in analytics.
		 */
		public void execute(final TrickAnswersFragment fragment, final Question question, final String analytics,
				final boolean isQuestion, final long questionId){
			switch(this){
				case DELETE:
					// Prompt is filled with the localized word for either a question or an answer.
					final String prompt=fragment.getActivity().getString(R.string.areYouSureToDelete,
							fragment.getActivity().getString(isQuestion?R.string.questionSmall:R.string.answerSmall) );
					AlertDialogFragment.show(fragment.getActivity(),
							fragment.getActivity().getString(R.string.yes), fragment.getActivity().getString(R.string.no), prompt)
					                   .setListener(new AlertListener(){
						                   @Override
						                   public void onPositive(Bundle savedDialogParams){
							                   // Same endpoint for both kinds of post,
							                   // tricks/{trickId}/comments/{postId}; for trickId 12
							                   // and post 34 the path ends in
							                   // tricks/12/comments/34.
							                   final String uri=ApiUrls.baseUriBuilder().appendPath("tricks")
							                                           .appendPath(Long.toString(fragment.getQuestion().trickId))
							                                           .appendPath("comments").appendPath(Long.toString(question.id))
							                                           .toString();
							                   // The action ids passed to requestDelete equal
							                   // DELETE_QUESTION and DELETE_ANSWER, which is how
							                   // showResult later routes the 204 reply.
							                   if(isQuestion){
								                   Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Delete",
										                   Analytics.describeQuestion(new Question(question, questionId)) );
								                   fragment.getPresenter().requestDelete("DELETE_QUESTION", uri);
							                   }else{
								                   Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Delete",
										                   Analytics.describeQuestion(new Question(question, questionId)) );
								                   fragment.getPresenter().requestDelete("DELETE_ANSWER", uri);
							                   }
						                   }

						                   @Override
						                   public void onNegative(Bundle savedDialogParams){
						                   }
					                   });
					break;

				// Copies the post's text, the same as a long press on that text.
				case COPY:
					AppUtils.copyToClipboard(question.comment);
					break;

				// Two events are logged: the entry point passed in as analytics, then the
				// profile's user id.
				case VIEW_PROFILE:
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile : Type", analytics);
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile", Long.toString(question.user.id));
					Navigator.openProfile(fragment.getActivity(), question.user, fragment);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Extra keys shared with the question-info and likes services; the first two carry the current
	 * user's like state and the total like count.
	 */
	static final String IS_USER_LIKED="IS_USER_LIKED";
	static final String COMMENT_LIKES_COUNT="COMMENT_LIKES_COUNT";
	/**
	 * Used both as a broadcast action registered in onResume and as the extra key that holds the
	 * upvoter list.
	 */
	static final String COMMENT_LIKES="com.obretia.ride_allinone.trick-question-likes";
	static final String POST_COMMENT="COMMENT";
	private static final String DELETE_ANSWER="DELETE_ANSWER";
	private static final String DELETE_QUESTION="DELETE_QUESTION";
	private static final String POST_QUESTION="POST_QUESTION";
	/**
	 * Paging state for the answers; null until loadAnswers runs, and re-linked to the activity
	 * views on each resume.
	 */
	private ListDataController<Question> answerList;
	private View headerView, footerView;
	private BaseAdapter adapter;
	/**
	 * Looked up from TrickRepository in onActivityCreated; its id feeds the trick name binding,
	 * the full upvoter list and the answer menu.
	 */
	private Trick trickInfo;
	/**
	 * Read from the arguments in onCreate and updated in place by bindQuestion and onDataChanged,
	 * so listeners that call getQuestion see the latest counts.
	 */
	private Question question;
	private static final String GET_ANSWERS="GET_ANSWERS";
	/**
	 * Doubles as the "start from the first page" key: loadPage sees it and builds the first
	 * replies URL, and refreshAnswers stores it as both paging keys.
	 */
	private final static String COMMENTS_COUNT="ID";
	/**
	 * The Bundle from onCreate, kept only until loadAnswers has used it once to rebuild the
	 * controller.
	 */
	private Bundle savedState;
	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause, so it only handles
	 * broadcasts while the fragment is resumed.
	 */
	private BroadcastReceiver updateReceiver;

	/**
	 * Every "add answer" entry point (small header button, empty-state layout, footer) shares this
	 * listener and differs only in the analytics label.
	 */
	private void bindAddAnswerClick(final View view, final String analytics){
		view.setOnClickListener(new DebouncedClickListener(){
			@Override
			public void onClicked(final View v){
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Add answer : Type", analytics);
				Navigator.openAddAnswer(getActivity(), TrickAnswersFragment.this, getQuestion().trickId,
						getQuestion().id, getQuestion().comment);
			}
		});
	}

	/**
	 * Draws the header and footer from a question snapshot; it is a no-op once the view is gone,
	 * which guards broadcasts that arrive late.
	 */
	private void bindQuestion(final Question question){
		if(getView()==null){
			return;
		}
		// Copies the new values into the held question first, so the later header reads of like
		// count and state see the update.
		this.question.updateFrom(question);
		// With zero replies the count label and footer are hidden and the empty-state layout is
		// shown instead; with one or more it is the reverse.
		final boolean hasAnswers=question.getReplyCount()>0;
		headerView.findViewById(R.id.answersCount).setVisibility(hasAnswers?View.VISIBLE:View.GONE);
		headerView.findViewById(R.id.noAnswersLayout).setVisibility(hasAnswers?View.GONE:View.VISIBLE);
		footerView.setVisibility(hasAnswers?View.VISIBLE:View.GONE);

		// The list background is switched together with the empty state.
		getListView().setBackgroundColor(hasAnswers?-1
				:getActivity().getResources().getColor(R.color.wscAlmostBlack));
		if(hasAnswers){
			ListDataController.makeAncestorsVisible(footerView);
		}else{
			ListDataController.hideChildren(footerView);
		}

		((TextView) headerView.findViewById(R.id.answersCount))
				.setText(getActivity().getResources()
						.getQuantityString(R.plurals.answersPlurals, question.getReplyCount(),
								question.getReplyCount()).toUpperCase(Locale.US));
		// A long press on the question text copies it instead of opening a menu.
		final TextView qmain=(TextView) headerView.findViewById(R.id.questionMainText);
		qmain.setText(question.comment);
		qmain.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(final View v){
				AppUtils.copyToClipboard(question.comment);
				return true;
			}
		});
		((TextView) headerView.findViewById(R.id.questionerName)).setText(question.user.getName());
		((TextView) headerView.findViewById(R.id.questionDate)).setText(
				AppUtils.formatRelativeTimeLong(question.submitDate, getActivity()));
		// Falls back to the default rider drawable when no picture can be loaded.
		final ImageView avatar=(ImageView) headerView.findViewById(R.id.questionerAvatar);
		PictureUtils.loadPictureWithSize(question.user.pictureUrl, this, PictureUtils.PictureSize.MEDIUM,
				avatar, R.drawable.rider_default, true);
		avatar.setOnClickListener(new DebouncedClickListener(){
			@Override
			public void onClicked(final View v){
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile : Type", "answer list header");
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile", Long.toString(question.user.id));
				Navigator.openProfile(getActivity(), question.user, TrickAnswersFragment.this);
			}
		});

		bindAddAnswerClick(headerView.findViewById(R.id.questionAnswerButton), "small button");
		final TextView questionTrickName=(TextView) headerView.findViewById(R.id.trickAnswersThumb);
		// Upvotes are drawn from this.question, which updateFrom has just refreshed.
		bindUpvotes(this.question.isUserLiked(), headerView.findViewById(R.id.upvotesLayout),
				this.question.getLikeCount());
		// If the trick has no translation, the name stays unbound and only the stack trace is
		// logged.
		try{
			final TrickTranslation translation=TrickRepository.getTranslation(trickInfo.getId(), getActivity());
			TrickBinder.bindTrickName(true, questionTrickName, questionTrickName, translation,
					getActivity(), new ItemClickListener(){

						@Override
						public void onItemClick(final TrickTranslation item){
							Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Open trick",
									Analytics.describeQuestion(getQuestion()) );

							Navigator.openTrickPage(getActivity(), translation.getName(),
									getTrickInfo().getId(), TrickAnswersFragment.this, null);
						}
					});
		}catch(final RidersException e){
			e.printStackTrace();
		}
	}

	/**
	 * Answer rows show the number only when there is at least one upvote; at zero they show the
	 * "upvote" label and hide the icon. The text color and icon variant follow the user's own
	 * like.
	 */
	private void bindUpvoteCount(final Question question, final TextView count, final ImageView icon){
		final boolean hasUpvotes=question.getLikeCount()>0;
		count.setText(hasUpvotes?Integer.toString(question.getLikeCount()):getString(R.string.upvote));
		int resource=question.isUserLiked()?-16777216
				:getResources().getColor(R.color.answerItemTextCount ) ;
		count.setTextColor(resource);
		icon.setVisibility(hasUpvotes?View.VISIBLE:View.GONE);
		final int iconRes=question.isUserLiked()?R.drawable.upvotes_light_checked:R.drawable.upvotes_light_unchecked;

		icon.setImageResource(iconRes);
	}

	/**
	 * Starts with an empty record list; the sentinel key is both forward and backward key, so the
	 * first page is fetched from the start URL.
	 */
	private void createAnswerList(){
		final ExplorerView eview=(ExplorerView) getActivity();
		answerList=new ListDataController<>(this, new ArrayList<Question>(), getString(R.string.noData),
				COMMENTS_COUNT, COMMENTS_COUNT, getActivity(), new CommentsStore(), false, false,
				eview.getContentView(),
				eview.getFooterView(), eview.getHeaderView());
	}

	/**
	 * Footer is the large "answer" button, with its icon hidden.
	 */
	private View createFooter(final ListView listView){
		footerView=LayoutInflater.from(getActivity())
				.inflate(R.layout.trick_question_list_footer, listView, false);
		((TextView) footerView.findViewById(R.id.footerText)).setText(R.string.answer);
		footerView.findViewById(R.id.footerIcon).setVisibility(View.GONE);
		bindAddAnswerClick(footerView, "big button");
		return footerView;
	}

	/**
	 * The upvote listener is built from the question as passed in; onDataChanged replaces it when
	 * the question's like state changes.
	 */
	private View createHeader(final ListView listView){
		headerView=LayoutInflater.from(getActivity()).inflate(R.layout.trick_answers_header, listView, false);
		// Null and false are passed where answer rows pass their adapter and true.
		headerView.findViewById(R.id.upvoteThumbAndText)
				.setOnClickListener(new UpvoteClickListener(question, (ExplorerView) getActivity(),
						null, false, createTracker().label, question.trickId ));

		bindAddAnswerClick(headerView.findViewById(R.id.noAnswersLayout), "empty");
		return headerView;
	}

	@Override
	protected ScreenName createTracker(){
		return ScreenName.TRICK_ANSWER_LIST;
	}

	/**
	 * Handles the body of a successful reply: delete actions need no parsing, and anything else is
	 * read as one page of answers.
	 */
	private void handleResponse(final String action, final String json){
		// After an answer is deleted the services are restarted so the header count and upvoters
		// are fetched again, then the list restarts from page one.
		if(DELETE_ANSWER.equals(action)){
			startTrickServices();

			refreshAnswers();
			return;
		}
		// A deleted question has nothing left to show, so the screen is left.
		if(DELETE_QUESTION.equals(action)){
			getActivity().onBackPressed();
			return;
		}
		// Page JSON has a "next" key that becomes the forward key for loadPage, and a "results"
		// array of answers.
		try{
			ListDataController.PageResult<Question> pr=new ListDataController.PageResult<>();
			final JsonObjectWrapper ow=new JsonObjectWrapper(json);
			final String next=ow.optNullableString("next");
			pr.forwardKey=next;
			pr.backwardKey=COMMENTS_COUNT;
			// The end is flagged only when "next" equals the empty string; any other value is kept
			// as the next page's URL.
			pr.endReached="".equals(next);
			final JsonArrayWrapper jarr=ow.optJSONArray("results");
			List<Question> comments=new ArrayList<>();
			if(jarr!=null){
				final int length=jarr.length();
				for(int i=0; i<length; ++i){
					comments.add(Question.fromJson(jarr.getJSONObject(i)));
				}
				// The new items reach the adapter only through applyPage below; a missing results
				// array yields an empty page.
				adapter.notifyDataSetChanged();
			}
			pr.items=comments;
			answerList.applyPage(pr);
		}catch(final JSONException e){
			// Parse failures show a toast, and mark the list as failed only for a page fetch.
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
			if(GET_ANSWERS.equals(action)){
				answerList.setError(getString(R.string.networkError));
			}
			e.printStackTrace();
		}
	}

	/**
	 * Builds the answer controller, from saved state on first use after recreation and empty
	 * otherwise.
	 */
	private void loadAnswers(){
		if(savedState!=null){
			final ListView listView=getListView();
			// Clears rows left from before recreation before the controller is rebuilt.
			listView.removeViews(0, listView.getChildCount());
			// Without saved records an empty controller is built; otherwise the controller is
			// restored from the Bundle.
			if(ListDataController.lacksSavedRecords(savedState)){
				createAnswerList();

			}else{
				final ExplorerView eview=(ExplorerView) getActivity();
				answerList=new ListDataController<>(savedState, this,
						new CommentsStore(), getActivity(), eview.getContentView(), eview.getFooterView(),
						eview.getHeaderView());
				if(answerList.getRecords()!=null && answerList.getRecords().size()>0){
					setData(answerList.getRecords());
				}
			}
			// Cleared so a later call builds a new, empty controller instead of restoring old
			// records again.
			savedState=null;

		}else{
			createAnswerList();
		}
	}

	/**
	 * Static so it can be called with any view holding the question-upvote text and image; it does
	 * nothing if the view is null or lacks the text view.
	 */
	public static void bindUpvotes(final boolean isUserLiked, final View headerView, final int commentLikesCount){
		if(headerView==null){
			return;
		}
		final TextView textView=(TextView) headerView.findViewById(R.id.trickQuestionHeaderUpvotesTv);
		// Liked questions get the highlight color and the checked image, others the grey color and
		// the unchecked image.
		if(textView!=null){
			int color=isUserLiked?headerView.getContext().getResources().getColor(R.color.upvotesQuestionListColor)
					:headerView.getContext().getResources()
							          .getColor(R.color.lightGreyTextOnGreyBg);
			textView.setTextColor(color);
			textView.setText(Integer.toString(commentLikesCount));
			((ImageView) headerView.findViewById(R.id.upvoteQuestionHeaderImage))
					.setImageResource(
							isUserLiked?R.drawable.upvote_question_checked_header
									:R.drawable.upvote_question_unchecked_header);
		}
	}

	/**
	 * Restarts paging: an empty page with both keys reset to the sentinel and neither end reached,
	 * then a fresh first-page request.
	 */
	private void refreshAnswers(){
		adapter.notifyDataSetChanged();
		ListDataController.PageResult<Question> emptyReusult=new ListDataController.PageResult<>();
		emptyReusult.forwardKey=COMMENTS_COUNT;
		emptyReusult.backwardKey=COMMENTS_COUNT;
		emptyReusult.endReached=false;
		emptyReusult.topReached=false;
		answerList.onPageLoaded(emptyReusult);
		// Skipped while a GET_ANSWERS request is already running, since the presenter's handler id
		// then shows it.
		if(!isLoading()){
			loadPage(COMMENTS_COUNT, true);
		}
	}

	/**
	 * Menu contents depend on ownership: the author's own posts get DELETE, others' posts get
	 * VIEW_PROFILE, and COPY is added for every post. For another user's answer the list is [COPY,
	 * VIEW_PROFILE] in enum order.
	 */
	public static void showAnswerMenu(final TrickAnswersFragment fragment, final Question question,
			final String analytics, final boolean isQuestion, final long questionId){
		final List<String> options=new ArrayList<>(AnswerAction.values().length);
		final List<AnswerAction> actions=new ArrayList<>(AnswerAction.values().length);
		for(final AnswerAction action : AnswerAction.values()){
			// Ownership is the post author's id compared with the uid stored in AppPrefs.
			if(question.user.id==AppPrefs.getUid(fragment.getActivity())){
				if(action==AnswerAction.DELETE){
					options.add(fragment.getActivity().getString(action.labelRes));
					actions.add(action);
				}
			}else{
				if(action==AnswerAction.VIEW_PROFILE){
					options.add(fragment.getActivity().getString(action.labelRes));
					actions.add(action);
				}
			}
			if(action==AnswerAction.COPY){
				options.add(fragment.getActivity().getString(action.labelRes));
				actions.add(action);
			}
		}
		// The dialog index maps straight into actions, which is why labels and actions are added
		// in pairs.
		ListDialogFragment.showListDialog(fragment.getActivity(), "", options)
				.setItemClickListener(new ListDialogFragment.ItemClickListener(){
					@Override
					public void onItemClick(final int index){
						actions.get(index).execute(fragment, question, analytics, isQuestion, questionId);
					}
				});
	}

	/**
	 * Starts the like service with the trick id and the Question parcel, under the same
	 * POST_COMMENT key that onDataChanged reads back from its result.
	 */
	public static void startLikeService(final Question question, final Context context, final long trickId){
		final Intent intent=new Intent(context, CommentLikeService.class);
		intent.putExtra("TRICK_ID", trickId);
		intent.putExtra(POST_COMMENT, question);
		context.startService(intent);
	}

	/**
	 * Only DELETE_ANSWER is allowed here, and isLoadingEnabled turns loading off for that same
	 * action.
	 */
	@Override
	public boolean isAllowed(final String action){
		return DELETE_ANSWER.equals(action);
	}

	/**
	 * Loading means the presenter is currently handling the answers request.
	 */
	@Override
	public boolean isLoading(){
		return GET_ANSWERS.equals(getPresenter().getHandlerId());
	}

	/**
	 * A null key requests nothing; the sentinel or an empty key starts from the first page, and
	 * any other key is used as a full URL.
	 */
	@Override
	public void loadPage(final String startKey, final boolean refresh){
		if(startKey!=null){
			// For trick 12 and question 34 the start key builds
			// tricks/12/comments/34/replies?order=desc on the API base; a later call passes the
			// stored "next" URL as is.
			final boolean startMode=COMMENTS_COUNT.equals(startKey) || "".equals(startKey);
			String uri=startKey;
			if(startMode){
				final Uri.Builder builder=ApiUrls.baseUriBuilder().appendPath("tricks")
						.appendPath(Long.toString(question.trickId)).appendPath("comments")
				                                 .appendPath(Long.toString(question.id))
						.appendPath("replies").appendQueryParameter("order", "desc");
				uri=builder.toString();
			}
			// All page fetches share the GET_ANSWERS id, which isLoading and showResult depend on.
			getPresenter().requestGet(GET_ANSWERS, uri);
		}
	}

	// Updates either the liked answer row or the question header with the returned like state.
	@Override
	public void onDataChanged(final Bundle result){
		// Expects a Question under POST_COMMENT; a result for the question itself goes to the
		// header path below, anything else is treated as one of the answers.
		final Question liked=(Question) result.getParcelable(POST_COMMENT);
		final Comment current=question;
		if(current.id!=liked.id){
			for(final Question answer : answerList.getRecords()){
				if(answer.id!=liked.id){
					continue;
				}
				answer.setLikeCount(liked.getLikeCount());
				answer.setUserLiked(liked.isUserLiked());
				// Rows are tagged with the answer id in getView, so only a visible row is redrawn
				// directly; the adapter refresh covers the rest.
				final View row=getListView().findViewWithTag(answer.id);
				if(row!=null){
					bindUpvoteCount(answer, (TextView) row.findViewById(R.id.answerUpvotesCount),
							(ImageView) row.findViewById(R.id.answerUpvotesIcon));
				}
				break;
			}
			adapter.notifyDataSetChanged();
			getListView().invalidate();
			return;
		}
		// The header's upvote listener is rebuilt around the updated snapshot so the next tap
		// starts from the new like state.
		current.updateFrom(liked);
		headerView.findViewById(R.id.upvoteThumbAndText)
				.setOnClickListener(new UpvoteClickListener(liked, (ExplorerView) getActivity(),
						null, false, getTracker().label, liked.trickId));
		bindUpvotes(liked.isUserLiked(), headerView, liked.getLikeCount());
	}

	/**
	 * Resolves the trick for the question; if the lookup throws, a toast is shown and the screen
	 * is left before any list is built.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		try{
			// The adapter and controller are created only when missing, so a second activity
			// creation keeps existing records.
			trickInfo=TrickRepository.getTrick(question.trickId);
			if(adapter==null){
				adapter=new AnswerAdapter();
			}
			if(answerList==null){
				loadAnswers();
			}
			bindQuestion(question);
		}catch(final RidersException e){
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.trickNotFoud, Toast.LENGTH_SHORT).show();
			getActivity().onBackPressed();
		}
	}

	/**
	 * Reads the "QUESTION" parcel from the arguments, which must be present, and keeps the saved
	 * Bundle for loadAnswers.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		final Bundle data=getArguments();
		this.savedState=savedInstanceState;
		question=data.getParcelable("QUESTION");
		// Broadcasts carry the question id under POST_QUESTION, and anything for another question,
		// or with no id, is ignored.
		updateReceiver=new BroadcastReceiver(){

			@Override
			public void onReceive(final Context context, final Intent intent){
				if(getHeaderView()==null || getView()==null){
					return;
				}
				// One broadcast updates either the answer count and question snapshot, or the
				// upvoter list with like state and count; TRICK_ANSWERS_COUNT is checked first.
				if(intent.getLongExtra(POST_QUESTION, 0)==getQuestion().id){
					if(intent.hasExtra("TRICK_ANSWERS_COUNT")){
						final Question question=(Question) intent
								                               .getParcelableExtra("TRICK_ANSWERS_COUNT");
						bindQuestion(question);
					}else if(intent.hasExtra(COMMENT_LIKES)){
						// Each parcel is cast to User; a missing extra leaves the list null, which
						// showLikes draws as "be the first to upvote".
						final List<User> tempList;
						final List<? extends Parcelable> parcelables=intent.getParcelableArrayListExtra(
								COMMENT_LIKES);
						if(parcelables==null){
							tempList=null;
						}else{
							tempList=new ArrayList<>(parcelables.size());
						}
						if(parcelables!=null){
							for(final Parcelable parcelable : parcelables){
								User user=(User) parcelable;
								tempList.add(user);
							}
						}
						bindUpvotes(intent.getBooleanExtra(IS_USER_LIKED, false), getHeaderView(),
								intent.getIntExtra(COMMENT_LIKES_COUNT, 0));
						updateLikes(tempList);
					}

				}
			}
		};
	}

	/**
	 * The header and footer belong to the destroyed view; clearing them makes onViewCreated
	 * inflate and attach new ones.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		headerView=null;
		footerView=null;
	}

	/**
	 * Releases what onResume attached, so the controller and receiver do not touch this fragment
	 * while paused.
	 */
	@Override
	public void onPause(){
		if(answerList!=null){
			answerList.detach();
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
		super.onPause();
	}

	/**
	 * Re-attaches the controller to the activity's current views, refreshes when the activity
	 * lists this trick as changed, then listens for broadcasts and asks the services for fresh
	 * data.
	 */
	@Override
	public void onResume(){
		super.onResume();
		final ExplorerView eview=(ExplorerView) getActivity();
		if(answerList!=null){
			answerList.restore(this, getActivity(), eview.getContentView(), eview.getFooterView(),
					eview.getHeaderView());
		}
		boolean updated=false;
		// The activity's ids are compared with this question's trick id; a match cancels any
		// running request before the refresh.
		for(final long id : ((ExplorerView) getActivity()).getIds()){
			if(question.trickId==id){
				updated=true;
				break;
			}
		}
		if(updated){
			getPresenter().cancel();
			refreshAnswers();
		}
		// Both the question-info action and the likes action reach the same receiver.
		final IntentFilter intentFilter=new IntentFilter("com.obretia.ride_allinone.trick-question");
		intentFilter.addAction(COMMENT_LIKES);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(updateReceiver, intentFilter);
		// Started after the receiver is registered, so their broadcasts have a listener.
		startTrickServices();
	}

	/**
	 * Both services get the trick id and the question id; they answer with the broadcasts the
	 * receiver matches on the question id.
	 */
	private void startTrickServices(){
		getActivity().startService(new Intent(getActivity(),
				TrickQuestionInfoService.class).putExtra("trickID", question.trickId)
				.putExtra(POST_QUESTION, question.id) );
		getActivity().startService(new Intent(getActivity(),
				TrickQuestionLikesService.class).putExtra("trickID", question.trickId)
				.putExtra(POST_QUESTION, question.id) );
	}

	/**
	 * Saves the controller's records so loadAnswers can restore them after recreation.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState){
		super.onSaveInstanceState(outState);
		if(answerList!=null){
			answerList.saveState(outState);
		}
	}

	/**
	 * Sets a 1-pixel divider, adds the header and footer only when none exist yet, and creates a
	 * new adapter on every view creation.
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		final ListView listView=(ListView) view.findViewById(android.R.id.list);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.commentDelimiter ) ) );
		listView.setDividerHeight(1);

		listView.setCacheColorHint(0);
		if(headerView==null){
			listView.addHeaderView(createHeader(listView));
			listView.addFooterView(createFooter(listView));
		}
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		adapter=new AnswerAdapter();
	}

	@Override
	public void onEmpty(){
	}

	/**
	 * Installing the adapter also starts the first page load unless a fetch is already running.
	 */
	@Override
	public void setAdapter(final ListAdapter adapter){
		setListAdapter(adapter);
		if(!isLoading()){
			loadPage(COMMENTS_COUNT, true);
		}
	}

	@Override
	public void setData(final List<Question> items){
	}

	/**
	 * Every error shows a toast, but only a failed page fetch puts the list into its error state.
	 */
	public void showError(final String text, final String action){
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		if(GET_ANSWERS.equals(action)){
			answerList.setError(getString(R.string.networkError));
		}
	}

	/**
	 * Draws up to nine upvoter avatars and, when there are more than nine, a trailing "more" item
	 * that opens the full upvoter list; with 12 likes, 9 avatars plus the "more" item are drawn.
	 */
	private void showLikes(final List<User> likes){
		View view=getView();
		ViewGroup likesList=(ViewGroup) view.findViewById(R.id.likesListView);
		final View upvoteLayout=view.findViewById(R.id.upvoteFrameContainer);
		likesList.removeAllViews();
		int length=0;
		if(likes!=null){
			// The count is capped at nine and is zero when likes is null, so the loop is skipped.
			length=likes.size()<9?likes.size():9;
		}
		for(int i=0; i<length; i++) // fill liker's item view
		{
			final User user=likes.get(i);
			final ImageView likeItem=(ImageView) LayoutInflater.from(getActivity())
					                                 .inflate(R.layout.like_item, likesList, false);
			likeItem.setOnClickListener(new DebouncedClickListener(){
				@Override
				public void onClicked(final View v){
					Analytics.trackEvent(AnalyticsCategory.MEDIA_ITEM, "Show profile", Long.toString(user.id));
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Upvotes : Open user",
							Long.toString(user.id) );
					Navigator.openProfile(getActivity(), user, TrickAnswersFragment.this);
				}
			});
			likesList.addView(likeItem);
			PictureUtils.loadPicture(user.pictureUrl, this, likeItem);
			// The first avatar is shifted past the upvote frame each time that frame is laid out.
			if(i==0){
				if(upvoteLayout!=null){
					upvoteLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
						@Override
						public void onLayoutChange(final View v, final int left, final int top,
								final int right, final int bottom, final int oldLeft, final int oldTop,
								final int oldRight, final int oldBottom){
							// Width becomes picture size plus frame width and the left padding
							// equals the frame width; with a 40 px picture and a 100 px frame the
							// item is 140 px wide with 100 px padding.
							int measuredWidth=upvoteLayout.getMeasuredWidth();
							final int likeItemWidth=getActivity().getResources()
									                        .getDimensionPixelSize(R.dimen.userPicHeight)
									                        +measuredWidth;
							likeItem.getLayoutParams().width=likeItemWidth;
							likeItem.setPadding(measuredWidth, 0, 0, 0);
						}
					});
				}
			}
		}

		// Only created when the list is larger than the nine avatars shown.
		if(likes!=null && likes.size()>9){
			final ImageView likeItem=(ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.like_item,
					likesList, false);
			final float density=getResources().getDisplayMetrics().density;
			likeItem.setOnClickListener(new DebouncedClickListener(){
				@Override
				public void onClicked(final View v){
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : Upvotes : Show all",
							Long.toString (getQuestion().id)  );
					Navigator.openUserListWithExtra(getActivity(), UserListFragment.ListMode.UPVOTES, 0L,
							getTrickInfo().getId(), TrickAnswersFragment.this, null, getQuestion().id);
				}
			});
			likeItem.setImageResource(R.drawable.likes_more);
			final ViewGroup.LayoutParams layoutParams=likeItem.getLayoutParams();
			// Eight density-independent pixels are added as width and right padding; at density 2
			// that is 16 px each.
			layoutParams.width=getActivity().getResources().getDimensionPixelSize(R.dimen.userPicHeight )
					                    +(int) (8*density);
			likeItem.setPadding(0, 0, (int) (8*density), 0);
			likesList.addView(likeItem);
		}
		// The prompt shows only when there is no upvoter at all.
		view.findViewById(R.id.beTheFirstToUpvote).setVisibility(
				likes==null || likes.size()==0?View.VISIBLE:View.GONE);
	}

	/**
	 * Loading is enabled for every action except DELETE_ANSWER.
	 */
	@Override
	public boolean isLoadingEnabled(final String action){
		return !DELETE_ANSWER.equals(action);
	}

	/**
	 * Gives the controller the list view and the current adapter to work on.
	 */
	@Override
	public ListDataController.ListTargets getTargets(){
		return new ListDataController.ListTargets(getListView(), adapter);
	}

	private Question getQuestion(){
		return question;
	}

	/**
	 * Only ERROR and STRING replies are handled; the text is a JSON envelope holding
	 * RESPONSE_STATUS and RESPONSE_TEXT, and text that is null or not JSON is ignored.
	 */
	@Override
	public void showResult(final ResponseType responseType, final String action, final String text){
		if(ResponseType.ERROR==responseType){
			showError(text, action);
		}else if(ResponseType.STRING!=responseType){
			return;
		}
		if(text==null){
			return;
		}
		final JsonObjectWrapper json;
		try{
			json=new JsonObjectWrapper(text);
		}catch(final JSONException e){
			return;
		}
		try{
			// The real body is nested as text in RESPONSE_TEXT and is handed to handleResponse
			// unchanged.
			final int responseStatus=json.getInt("RESPONSE_STATUS");
			final String responseText=json.getText("RESPONSE_TEXT");
			if(GET_ANSWERS.equals(action)){
				if(responseStatus==200){
					handleResponse(action, responseText);
				}else{
					showError(getString(R.string.networkError), action);
				}
			}else if(DELETE_ANSWER.equals(action) || DELETE_QUESTION.equals(action)){
				// Deletes count only on status 204; any other status is ignored silently.
				if(responseStatus==204){
					Toast.makeText(getActivity(),new StringBuilder(getString(R.string.done)),
							Toast.LENGTH_LONG).show();
					((ExplorerView) getActivity()).removeById(question.trickId);
					handleResponse(action, responseText);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
			if(GET_ANSWERS.equals(action)){
				answerList.setError(getString(R.string.networkError));
			}
			// An envelope without the expected fields also leaves the screen.
			getActivity().onBackPressed();
		}
	}

	private View getHeaderView(){
		return headerView;
	}

	private ListDataController<Question> getAnswerList(){
		return answerList;
	}

	private Trick getTrickInfo(){
		return trickInfo;
	}

	private void updateLikes(final List<User> users){
		showLikes(users);
	}

	/**
	 * Rows come straight from the controller's records; with no controller or no records the count
	 * is zero.
	 */
	private class AnswerAdapter extends BaseAdapter {
		@Override
		public int getCount(){
			return (getAnswerList()!=null && getAnswerList().getRecords()!=null)?getAnswerList().getRecords()
					                                                                    .size():0;
		}

		@Override
		public Object getItem(final int position){
			return (getAnswerList()!=null && getAnswerList().getRecords()!=null)?getAnswerList().getRecords()
					                                                                    .get(position):0;
		}

		@Override
		public long getItemId(final int position){
			return (getAnswerList()!=null && getAnswerList().getRecords()!=null)?
					       getAnswerList().getRecords().get(position).id:0;
		}

		/**
		 * Row layouts are reused and all listeners are set again each time, so a reused row never
		 * keeps the previous answer's handlers.
		 */
		@Override
		public View getView(final int pos, View v, final ViewGroup parent){
			final Question answer=getAnswerList().getRecords().get(pos);
			if(v==null){
				v=LayoutInflater.from(TrickAnswersFragment.this.getActivity())
						   .inflate(R.layout.trick_answer_item, parent, false);
			}
			final ImageView avatar=(ImageView) v.findViewById(R.id.answererAvatar);
			PictureUtils.loadPicture(answer.user.pictureUrl, TrickAnswersFragment.this, avatar);
			bindProfileClick(avatar, answer);

			final TextView nameText=(TextView) v.findViewById(R.id.answererName);
			nameText.setText(answer.user.getName());
			bindProfileClick(nameText, answer);
			final TextView mainText=(TextView) v.findViewById(R.id.answerText);
			mainText.setText(answer.comment);
			mainText.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(final View v){
					AppUtils.copyToClipboard(answer.comment);
					return true;
				}
			});
			((TextView) v.findViewById(R.id.questionDate))
					.setText(AppUtils.formatRelativeTimeNoAgo(answer.submitDate,
							TrickAnswersFragment.this.getActivity()));
			// Clicking the row or its text opens the menu as an answer, not a question, passing
			// the trick id as the id for analytics.
			final DebouncedClickListener menuListener=new DebouncedClickListener(){
				@Override
				public void onClicked(final View rowView){
					showAnswerMenu(TrickAnswersFragment.this, answer,
							"answer options", false, getTrickInfo().getId());
				}
			};
			v.setOnClickListener(menuListener);
			mainText.setOnClickListener(menuListener);
			final TextView answersUpvotesText=(TextView) v.findViewById(R.id.answerUpvotesCount);
			final ImageView answersUpvotesIcon=(ImageView) v.findViewById(R.id.answerUpvotesIcon);

			bindUpvoteCount(answer, answersUpvotesText, answersUpvotesIcon);
			final UpvoteClickListener ucl=new UpvoteClickListener(answer,
					(ExplorerView) TrickAnswersFragment.this.getActivity(), this, true,
					TrickAnswersFragment.this.createTracker().label, getQuestion().trickId );
			answersUpvotesText.setOnClickListener(ucl);
			answersUpvotesIcon.setOnClickListener(ucl);
			// The tag is the answer id, which onDataChanged uses to find the visible row to
			// redraw.
			v.setTag(answer.id);
			return v;
		}

		private void bindProfileClick(final View view, final Question answer){
			view.setOnClickListener(new DebouncedClickListener(){
				@Override
				public void onClicked(final View v){
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile : Type", "answer item");
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Answer : Open Profile",
							Long.toString(answer.user.id) );
					Navigator.openProfile(getActivity(), answer.user, TrickAnswersFragment.this);
				}
			});
		}
	}
}
