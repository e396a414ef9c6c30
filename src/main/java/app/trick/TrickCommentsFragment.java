/*
 * Shows the comments of one trick, chosen by the "trickID" argument, as a paged list. A
 * ListDataController drives the list, calling back into this fragment to load pages and reading
 * rows through CommentAdapter. Requests go through the presenter under the handler ids
 * TRICK_GET_COMMENTS, TRICK_POST_COMMENT and DELETE_COMMENT. showResult unwraps each reply's
 * status and text and passes successful ones to handleCommentsResponse, which either applies a
 * parsed page or forces a reload. The controller is built in onActivityCreated, reattached in
 * onResume and detached in onPause, and the comment-count receiver is registered and unregistered
 * in that same onResume/onPause pair.
 */
package app.trick;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.controller.Navigator;
import com.obretia.ride_allinone.model.Comment;
import com.obretia.ride_allinone.model.JsonArrayWrapper;
import com.obretia.ride_allinone.model.JsonObjectWrapper;
import com.obretia.ride_allinone.model.Tip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import addmedia.BaseFragment2;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.analytics.ScreenName;
import requests.ApiUrls;
import requests.ResponseType;
import app.progress.Dismissible;
import app.progress.ExplorerView;
import app.prefs.CommentsStore;
import app.prefs.DebouncedClickListener;
import app.prefs.ListDataController;
import com.obretia.ride_allinone.controller.BaseActivity;
import addmedia.LikeTracker;

public class TrickCommentsFragment extends BaseFragment2 implements ListDataController.DataSource<Comment>,Dismissible,TipsListener
{

	/**
	 * Shared with CommentAdapter, which reads its records. It stays null until onActivityCreated
	 * builds it.
	 */
	private ListDataController<Comment> commentList;
	private long trickId;
	private CommentAdapter adapter;
	/**
	 * Holds the bundle from onCreate until restoreComments uses it once.
	 */
	private Bundle savedState;
	private BroadcastReceiver commentCountReceiver;

	/**
	 * Clears the list's current child views, then builds the controller either from the saved
	 * bundle or as an empty list. savedState is nulled afterwards, so a later call starts empty.
	 */
	private void restoreComments() {
		if (savedState != null)
		{
			ListView lv = getListView();
			lv.removeViews(0,lv.getChildCount());
			// An empty list is shown when the bundle has no saved records. Only a bundle with them
			// is rebuilt from saved state.
			if (ListDataController.lacksSavedRecords(savedState))
			{
				showEmptyList();
			}
			else
			{
				ExplorerView explorer = (ExplorerView)getActivity();
				commentList = new ListDataController<Comment>(savedState, this, new CommentsStore(), getActivity(), explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
				if (commentList.getRecords() != null && commentList.getRecords().size() > 0)
					setData(commentList.getRecords());
				
			}
			savedState = null;
		}
		else
		{
			showEmptyList();
		}
	}

	/**
	 * The footer is inflated against the list to get its layout params but is not attached.
	 * Tapping it opens the add-question screen for trickId through a debounced listener.
	 */
	private View createFooterView(ListView lv) {
		View result = LayoutInflater.from(getActivity()).inflate(R.layout.trick_question_list_footer, lv,false);
		TextView t = (TextView) result.findViewById(R.id.footerText);
		t.setText(R.string.askAQuesiton);
		result.findViewById(R.id.footerIcon).setVisibility(View.GONE);
		result.setOnClickListener(new DebouncedClickListener()
		{
			@Override
			public void onClicked(View v) {
				Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add question : Type", "big button");
				Navigator.openAddQuestion(getActivity(), TrickCommentsFragment.this, trickId);
			}
		});
		return result;
	}

	/**
	 * Starts with no records and "ID" as both page keys, which loadPage later turns into the first
	 * comments URL.
	 */
	private void showEmptyList() {
		ExplorerView explorer = (ExplorerView)getActivity();
		commentList = new ListDataController<Comment>(this, new ArrayList<Comment>(), getString(R.string.noData),"ID","ID", getActivity(), new CommentsStore(), false,false, explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
	}

	/**
	 * After a post or delete, removes trickId from the activity's id list and reloads the list.
	 * Any other reply is parsed as a page. For example, {"next":"","results":[]} gives endReached
	 * true and one placeholder row.
	 */
	private void handleCommentsResponse(String url,String text) {
		if("TRICK_POST_COMMENT".equals(url)||"DELETE_COMMENT".equals(url))
		{
			ExplorerView explorer = (ExplorerView)getActivity();
			explorer.removeById(trickId);
			refreshCommentList();
		}
		else
		{
			try{
				ListDataController.PageResult<Comment> pager = new ListDataController.PageResult<Comment>();
				JsonObjectWrapper jo = new JsonObjectWrapper(text);
				pager.forwardKey = jo.getText("next");
				// A backward load with "ID" maps to the first page in loadPage.
				pager.backwardKey = "ID";
				pager.endReached = "".equals(pager.forwardKey);
				JsonArrayWrapper comments = jo.optJSONArray("results");
				List<Comment> list = new ArrayList<Comment>();
				if (comments != null){
					for(int i=0;i<comments.length();i++)
						list.add(Comment.fromJson(comments.getJSONObject(i)));
					// placeholder row shown when the trick has no comments yet
					if (comments.length() == 0)
					{
						list.add(new Comment(-1, null, null, null, false, 0, 0, false));
					}
					adapter.notifyDataSetChanged();
					getListView().invalidateViews();
				}
				pager.items = list;
				commentList.applyPage(pager);
			}
			catch(JSONException ex){
				Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
				if ("TRICK_GET_COMMENTS".equals(url))
					commentList.setError(getString(R.string.networkError));
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Hands the controller an empty page whose keys are both "ID" and whose end flags are false.
	 * Neither direction is marked finished, and loads start again from the first comments URL.
	 */
	private void refreshCommentList() {
		adapter.notifyDataSetChanged();
		ListDataController.PageResult<Comment> d = new ListDataController.PageResult<Comment>();
		d.forwardKey = "ID";
		d.backwardKey = "ID";
		d.endReached = false;
		d.topReached = false;
		commentList.onPageLoaded(d);
	}

	/**
	 * Opens the add-question screen as the footer does, but tracks the analytics label "option"
	 * instead of "big button".
	 */
	@Override
	public void dismiss()
	{
		Analytics.trackEvent(AnalyticsCategory.TRICKS, "Add question : Type", "option");
		Navigator.openAddQuestion(getActivity(), TrickCommentsFragment.this, trickId);
	}

	/**
	 * The loading state applies to every request except posting and deleting.
	 */
	@Override
	public boolean isLoadingEnabled(String url)
	{
		return !"TRICK_POST_COMMENT".equals(url)&&!"DELETE_COMMENT".equals(url);
	}

	@Override
	public boolean isAllowed(String url)
	{
		return "TRICK_POST_COMMENT".equals(url) || "DELETE_COMMENT".equals(url);
	}

	/**
	 * A null key requests nothing. "ID" or an empty key becomes base/tricks/<trickId>/comments, so
	 * trickId 42 gives .../tricks/42/comments. Any other key, such as a "next" value, is requested
	 * as given.
	 */
	@Override
	public void loadPage(String key, boolean isForward) {
		if (key != null)
		{
			if ("ID".equals(key) || "".equals(key))
				key = ApiUrls.baseUriBuilder().appendPath("tricks").appendPath(Long.toString(trickId)).appendPath("comments").toString();
			getPresenter().requestGet("TRICK_GET_COMMENTS", key);
		}
	}

	@Override
	protected ScreenName createTracker()
	{
		return ScreenName.TRICK_QUESTION_LIST;
	}

	@Override
	public void onEmpty() {

	}

	/**
	 * For the GET request, the controller shows a fixed network-error text rather than the text
	 * passed in.
	 */
	public void showError(String text,String url) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		if ("TRICK_GET_COMMENTS".equals(url))
			commentList.setError(getString(R.string.networkError));
	}

	@Override
	public void setData(List<Comment> data) {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		setListAdapter(adapter);
	}

	/**
	 * True only while the presenter's current handler is the comments GET.
	 */
	@Override
	public boolean isLoading() {
		return "TRICK_GET_COMMENTS".equals(getPresenter().getHandlerId());
	}

	/**
	 * The adapter and the controller are each created only when absent, so an instance that
	 * already has them keeps its data.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (adapter == null)
			adapter = new CommentAdapter();

		if (commentList == null)
			restoreComments();
	}

	/**
	 * The arguments must carry a long under "trickID". The saved bundle is kept until
	 * restoreComments uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		trickId = getArguments().getLong("trickID");
	}

	/**
	 * Detaches the controller and unregisters the receiver registered in onResume.
	 */
	@Override
	public void onPause() {
		if (commentList != null)
			commentList.detach();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentCountReceiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ExplorerView explorer = (ExplorerView)getActivity();
		if (commentList != null)
			commentList.restore(this, getActivity(), explorer.getContentView(), explorer.getFooterView(), explorer.getHeaderView());
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
                // The clicked position indexes the controller's records directly.
                LikeTracker.track(commentList.getRecords().get(position), (BaseActivity)getActivity(), LikeTracker.MediaKind.TRICKS, trickId, getPresenter(), 0L);
            }
		});
		// reload the list when the activity has this trick's id listed
		boolean refreshComment = false;
		for(long eid:explorer.getIds())
			if (trickId == eid)
			{
				refreshComment = true;
				break;
			}
		if (refreshComment)
		{
			// Pending presenter requests are cancelled before the forced reload.
			getPresenter().cancel();
			refreshCommentList();
		}
		// The receiver is built in onViewCreated and unregistered in onPause.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentCountReceiver, new IntentFilter("com.obretia.ride_allinone.comment-trick-count"));
		TrickDetailFragment.startTrickInfoService(getActivity(), trickId);
	}

	/**
	 * Reads records from the controller on each call, so it shows whatever page was last applied.
	 * getCount is 0 while the controller is null, so getView only runs once the controller exists.
	 */
	private class CommentAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return commentList == null ? 0 : commentList.getRecords().size();
		}

		@Override
		public Object getItem(int position) {
			return commentList == null ? null : commentList.getRecords().get(position);
		}

		@Override
		public long getItemId(int position) {
			return commentList == null ? 0 : commentList.getRecords().get(position).id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Comment comment = commentList.getRecords().get(position);
			return TrickFragment.createQuestionView(comment, parent, view,TrickCommentsFragment.this,trickId,true);
		}
	}

	/**
	 * The controller writes its records into the bundle that restoreComments later reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (commentList != null)
			commentList.saveState(outState);
	}

	/**
	 * The footer is added here, before onActivityCreated builds the controller.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ListView lv = getListView();
		lv.addFooterView(createFooterView(lv));
		lv.setDividerHeight(0);
		lv.setCacheColorHint(0);
		lv.setFooterDividersEnabled(false);

		commentCountReceiver = TrickDetailFragment.createStatsReceiver(view, trickId, this);
	}

	/**
	 * An ERROR reply shows the error and then still parses its text. Other non-STRING types are
	 * ignored, and so is text that is not JSON. The reply carries RESPONSE_STATUS and
	 * RESPONSE_TEXT, and RESPONSE_TEXT replaces text before dispatch by url.
	 */
	@Override
	public void showResult(ResponseType type, String url, String text) {
		if (type == ResponseType.ERROR)
			showError(text,url);
		else if (type != ResponseType.STRING)
			return;
		if (text == null) return;
		JsonObjectWrapper jo;
		try
		{
			jo = new JsonObjectWrapper(text);
		}
		catch (JSONException e1)
		{
			return;
		}
		try
		{
			int resCode = jo.getInt("RESPONSE_STATUS");
			text = jo.getText("RESPONSE_TEXT");
			if ("TRICK_GET_COMMENTS".equals(url))
			{
				if (resCode == 200)
					handleCommentsResponse(url,text);
				else
					showError(getString(R.string.networkError), url);
				return;
			}
			else if ("TRICK_POST_COMMENT".equals(url))
			{
				EditText e = (EditText)getView().findViewById(R.id.commentEt);
				e.setText("");
				// A post clears the comment field and accepts status 200 or 201. Any other status
				// shows the network-error text with the code appended, for example followed by "
				// 500".
				if (resCode != 200 && resCode != 201)
					Toast.makeText(getActivity(), new StringBuilder(getString(R.string.networkError)).append(' ').append(resCode).toString(), Toast.LENGTH_LONG).show();
				else
				{
					Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
					handleCommentsResponse(url,text);
				}
			}
			else if ("DELETE_COMMENT".equals(url))
			{
				// A delete succeeds only on status 204. Any other status shows nothing.
				if (resCode == 204)
				{
					Analytics.trackEvent(AnalyticsCategory.TRICKS, "Delete comment", "");
					Toast.makeText(getActivity(), new StringBuilder(getString(R.string.done)), Toast.LENGTH_LONG).show();
					handleCommentsResponse(url,text);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			Toast.makeText(getActivity(), R.string.networkError, Toast.LENGTH_SHORT).show();
			if ("TRICK_GET_COMMENTS".equals(url))
				commentList.setError(getString(R.string.networkError));
			getActivity().onBackPressed();
		}
	}

	/**
	 * Each call builds a new ListTargets pairing the list view with the adapter.
	 */
	@Override
	public ListDataController.ListTargets getTargets() {
		return new ListDataController.ListTargets(getListView(), adapter);
	}

	/**
	 * Updates the activity's title area using only the question count. Returns early when the
	 * fragment has no view, or when a title view or the add button is missing. With count 3, the
	 * small title shows the plural text, the large title is 16sp and not centered, the add button
	 * shows and fakeQuesionsButton turns invisible. With 0, the small title and both buttons are
	 * gone, and the large title is 18sp and centered.
	 */
	@Override
	public void onTipsReceived(int id, String name, int count, String intro, int background, String video, Tip[] tips, int commentsCount, String trickShares, String questionsCount)
	{
		if (getView() == null)
			return;
		TextView smallT = (TextView)getActivity().findViewById(R.id.abTitleSmallText);
		TextView largeT = (TextView)getActivity().findViewById(R.id.abTitleLargeText);
		View addButton = getActivity().findViewById(R.id.abTrickQuestionAddButton);
		View fake = getActivity().findViewById(R.id.fakeQuesionsButton);
		if (smallT == null || largeT == null || addButton == null)
			return;
		RelativeLayout.LayoutParams largeTitleLayout = (RelativeLayout.LayoutParams)largeT.getLayoutParams();
		if (count != 0)
		{
			smallT.setVisibility(View.VISIBLE);
			largeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			largeTitleLayout.addRule(RelativeLayout.CENTER_VERTICAL, 0);
			largeT.setLayoutParams(largeTitleLayout);
			addButton.setVisibility(View.VISIBLE);
			fake.setVisibility(View.INVISIBLE);
			smallT.setText(getActivity().getResources().getQuantityString(R.plurals.questionPlurals, count, count));
		}
		else
		{
			smallT.setVisibility(View.GONE);
			largeT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			largeTitleLayout.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			largeT.setLayoutParams(largeTitleLayout);
			addButton.setVisibility(View.GONE);
			fake.setVisibility(View.GONE);
		}
	}
}
