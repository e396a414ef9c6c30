/*
 * Sends a message to a coach by building the request path from the coach's user id and handing a
 * "POST_COACH_MESSAGE" task to the activity's request helper. createCoachMessageRequest supplies
 * the request object, whose callback shows a sent toast on success or a network error toast on
 * failure.
 */
package com.obretia.ride_allinone.controller.fragments.find;

import android.widget.Toast;

import app.request.Callback;
import app.request.CoachMessageRequest;
import app.request.Request;

import com.obretia.ride_allinone.R;
import com.obretia.ride_allinone.presenter.response.Coach;
import com.obretia.ride_allinone.presenter.response.CoachMessageResponse;

import requests.ApiUrls;

public class CoachMessageHelper {

    public static void sendCoachMessage(Coach coach, FindRidersContactEmailActivity activity) {
        // The path is the base URI plus users/{userId}/message, so user id 42 gives
        // .../users/42/message; concatenating with "" turns the id into a path segment.
        String uri = ApiUrls.baseUriBuilder().appendPath("users")
                .appendPath(coach.getUser().getUserId() + "")
                .appendPath("message")
                .toString();
        activity.getRequestHelper().attachTask(activity.createTask("POST_COACH_MESSAGE", uri), false, false);
    }


    public static Request createCoachMessageRequest(String track, String uri, final FindRidersContactEmailActivity activity, String message, String email) {
        return new CoachMessageRequest<>(new Callback<CoachMessageResponse>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(CoachMessageResponse response) {
                activity.presenter.showSentToast();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(activity, R.string.networkError, Toast.LENGTH_SHORT).show();
            }
        }, uri, track, message, email);
    }
}
