/*
 * Click handler that toggles the user's upvote on a question or an answer. It starts the like
 * service, logs analytics events, then flips the local like flag and count and redraws the upvote
 * view. The host is cast to Context, so it must be one at runtime.
 */
package app.trick;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import app.progress.ExplorerView;
import app.analytics.Analytics;
import app.analytics.AnalyticsCategory;
import app.prefs.DebouncedClickListener;

import com.obretia.ride_allinone.model.Question;

public class UpvoteClickListener extends DebouncedClickListener {
    private final Question question;
    private final ExplorerView host;
    private final BaseAdapter adapter;
    private final boolean isAnswer;
    private final String screenName;
    private final long questionId;

    public UpvoteClickListener(Question question, ExplorerView host, BaseAdapter adapter, boolean isAnswer, String screenName, long questionId) {
        this.question = question;
        this.host = host;
        this.adapter = adapter;
        this.isAnswer = isAnswer;
        this.screenName = screenName;
        this.questionId = questionId;
    }

    @Override
    public void onClicked(View v) {
        TrickAnswersFragment.startLikeService(question, (Context) host, questionId);
        // isLiked is the state after this click, read before the flip below; a liked item gives
        // false and logs Remove upvote.
        boolean isLiked = !question.isUserLiked();
        Analytics.trackEvent(AnalyticsCategory.TRICKS, (isAnswer ? "Answer" : "Question") + (isLiked ? "Add upvote" : "Remove upvote"), Long.toString(question.id));
        if (!isAnswer) {
            Analytics.trackEvent(AnalyticsCategory.TRICKS, "Question : " + (isLiked ? "Add upvote" : "Remove upvote") + " : Screen", screenName);
        }
        // The count changes before the flag: liked with 10 becomes 9 and unliked, and unliked with
        // 10 becomes 11 and liked.
        question.setLikeCount(question.getLikeCount() + (question.isUserLiked() ? -1 : 1));
        question.setUserLiked(!question.isUserLiked());
        TrickAnswersFragment.bindUpvotes(question.isUserLiked(), v, question.getLikeCount());
        // The adapter may be null, which only skips refreshing the list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
